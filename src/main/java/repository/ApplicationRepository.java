/*
 * Repository built from the wrapped application; it keeps no fields.
 */
package repository;

import platform.PlatformWrapper;

/** The application, wrapped. */
public final class ApplicationRepository {
    public ApplicationRepository(PlatformWrapper application) {
    }
}
