package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/** Packs codes LSB first into GIF data sub-blocks of at most 255 bytes, each after its length. */
public final class GifBlockWriter {
    private final OutputStream out;
    private final byte[] block = new byte[255];
    private int blockLength;
    private int bits;
    private int bitCount;

    public GifBlockWriter(OutputStream out) {
        this.out = out;
    }

    public void write(int code, int width) throws IOException {
        bits |= code << bitCount;
        bitCount += width;
        while (bitCount >= 8) {
            writeByte(bits);
            bits >>>= 8;
            bitCount -= 8;
        }
    }

    /** Writes the remaining bits, the last sub-block and the block terminator. */
    public void finish() throws IOException {
        if (bitCount > 0) {
            writeByte(bits);
            bits = 0;
            bitCount = 0;
        }
        flushBlock();
        out.write(0);
    }

    private void writeByte(int value) throws IOException {
        block[blockLength++] = (byte) value;
        if (blockLength == 255) {
            flushBlock();
        }
    }

    private void flushBlock() throws IOException {
        if (blockLength > 0) {
            out.write(blockLength);
            out.write(block, 0, blockLength);
            blockLength = 0;
        }
    }
}
