/*
 * java.util.Random whose draws all go to RandomHolder.source, so every instance shares one backend
 * and keeps no seed state of its own. Seeding after construction is refused.
 */
package util.random;

import java.util.Random;

public final class SharedRandom extends Random {
  public final SerializableRandomGuard guard;
  /**
   * False until the constructor's own setSeed call sets it.
   */
  public boolean seeded;

  public SharedRandom() {
    this.guard = RandomHolder.guard;
  }

  @Override
  public final int nextInt() {
    this.guard.getClass();
    RandomSource randomSource = RandomHolder.source;
    return randomSource.nextInt2();
  }

  @Override
  public final int nextInt(int i) {
    this.guard.getClass();
    RandomSource randomSource = RandomHolder.source;
    // Any rejection of a non-positive bound comes from the backend Random's nextInt(int).
    return randomSource.getRandom().nextInt(i);
  }

  @Override
  public final boolean nextBoolean() {
    this.guard.getClass();
    RandomSource randomSource = RandomHolder.source;
    return randomSource.getRandom().nextBoolean();
  }

  @Override
  public final double nextDouble() {
    this.guard.getClass();
    RandomSource randomSource = RandomHolder.source;
    return randomSource.getRandom().nextDouble();
  }

  @Override
  public final float nextFloat() {
    this.guard.getClass();
    RandomSource randomSource = RandomHolder.source;
    return randomSource.getRandom().nextFloat();
  }

  @Override
  public final long nextLong() {
    this.guard.getClass();
    RandomSource randomSource = RandomHolder.source;
    return randomSource.nextLong2();
  }

  @Override
  public final void nextBytes(byte[] bArr) {
    // A null array throws before any random value is drawn.
    bArr.getClass();
    this.guard.getClass();
    RandomSource randomSource = RandomHolder.source;
    randomSource.getClass();
    randomSource.getRandom().nextBytes(bArr);
  }

  // The Random constructor calls setSeed once; any later call is rejected.
  @Override
  public final void setSeed(long j) {
    if (!this.seeded) {
      this.seeded = true;
      return;
    }
    throw new UnsupportedOperationException("Setting seed is not supported.");
  }

  @Override
  public final int next(int i) {
    this.guard.getClass();
    // Keeps the top i bits of a fresh int. For i = 8 the shift is 24, giving 0 to 255. The mask -i
    // >> 31 is all ones for i from 1 to 32 and zero for i = 0, so next(0) returns 0.
    return (RandomHolder.source.getRandom().nextInt() >>> (32 - i)) & (-i >> 31);
  }
}
