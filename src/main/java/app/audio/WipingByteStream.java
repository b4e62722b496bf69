/*
 * A byte output stream that hands out its internal buffer without copying and can zero all of it
 * before reset.
 */
package app.audio;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class WipingByteStream extends ByteArrayOutputStream {

    public byte[] getBuffer() {
        return this.buf;
    }

    public void wipe() {
        byte[] buffer = this.buf;
        Arrays.fill(buffer, 0, buffer.length, (byte) 0);
        reset();
    }
}
