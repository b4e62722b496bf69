/*
 * Marker instance shared through RandomHolder.guard; SharedRandom null-checks it before each draw.
 */
package util.random;

import java.io.Serializable;

public final class SerializableRandomGuard extends RandomHolder implements Serializable {
  public SerializableRandomGuard() {
    super(0);
  }
}
