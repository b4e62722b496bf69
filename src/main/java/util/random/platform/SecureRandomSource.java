package util.random.platform;

import java.security.SecureRandom;
import java.util.Random;

import util.random.RandomSource;

/** One SecureRandom for the process; it is thread-safe. */
public final class SecureRandomSource extends RandomSource {
  private final SecureRandom random = new SecureRandom();

  @Override
  public Random getRandom() {
    return random;
  }
}
