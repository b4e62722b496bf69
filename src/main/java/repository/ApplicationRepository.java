package repository;

import platform.PlatformWrapper;

/** The application, wrapped. */
public final class ApplicationRepository {
    public final PlatformWrapper application;

    public ApplicationRepository(PlatformWrapper application) {
        this.application = application;
    }
}
