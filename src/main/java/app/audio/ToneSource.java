/*
 * Supplies the lazy values in ToneFactory: index 0 builds the rising 880 to 1175 Hz start beep,
 * and any other index builds the falling 1175 to 784 Hz stop beep.
 */
package app.audio;

import kotlin.jvm.functions.Function0;

/**
 * Провайдер данных для сигналов
 */
public final class ToneSource implements Function0 {
    public final int index;

    public ToneSource(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        return switch (index) {
            case 0 -> ToneFactory.generateTone(880.0, 1175.0);
            default -> ToneFactory.generateTone(1175.0, 784.0);
        };
    }
}
