/*
 * Builds the beep clips as 16-bit PCM at 16000 Hz: two 1120-sample (70 ms) sine tones at f1 then
 * f2, separated by 240 zero samples (15 ms), at half of full scale. startBeep and stopBeep compute
 * their clips through ToneSource on first getValue and reuse them after that.
 */
package app.audio;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

/**
 * звук уведомления.
 */
public abstract class ToneFactory {

    public static short[] generateTone(double f1, double f2) {
        final int origin = 0;
        final int toneSamples = 1120;
        final int gapSamples = 240;
        final int amplitude = 32767 / 2;

        final short[] beeps = new short[toneSamples + gapSamples + toneSamples];
        final Pair[] pairs = new Pair[] { new Pair(origin, f1), new Pair(toneSamples + gapSamples, f2) };
        for (Pair pair : (List<Pair>) CollectionsKt.listOf(pairs)) {
            final int offset = ((Number) pair.getFirst()).intValue();
            final double freq = ((Number) pair.getSecond()).doubleValue();
            for (int j = 0; j < toneSamples; j++) {
                // The envelope rises over the first 64 samples and falls over the last 160: j=32
                // gives 0.5 and j=1119 gives 0.
                final double volume = Math.min(
                        1.0,
                        Math.min(j / 64.0, (toneSamples - 1 - j) / 160.0)
                );
                beeps[offset + j] = (short) (Math.sin(2.0 * Math.PI * freq * j / 16000) * volume * amplitude);
            }

        }
        return beeps;
    }

    public static final Lazy startBeep = LazyKt.lazy(new ToneSource(0));
    public static final Lazy stopBeep = LazyKt.lazy(new ToneSource(1));
}
