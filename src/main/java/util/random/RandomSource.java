/*
 * Base for random backends: subclasses supply getRandom, and the int and long helpers draw from
 * it.
 */
package util.random;

import java.util.Random;

public abstract class RandomSource extends RandomHolder {
  public abstract Random getRandom();

  public final int nextInt2() {
    return getRandom().nextInt();
  }

  public final long nextLong2() {
    return getRandom().nextLong();
  }

  public RandomSource() {
    super(0);
  }
}
