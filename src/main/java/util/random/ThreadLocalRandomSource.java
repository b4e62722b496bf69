/*
 * RandomSource backed by the Random held in a RandomThreadLocal field; getRandom throws
 * NullPointerException if the holder yields null.
 */
package util.random;

import java.util.Random;

public final class ThreadLocalRandomSource extends RandomSource {
  public final RandomThreadLocal randomHolder = new RandomThreadLocal();

  @Override
  public final Random getRandom() {
    Object obj = this.randomHolder.get();
    obj.getClass();
    return (Random) obj;
  }
}
