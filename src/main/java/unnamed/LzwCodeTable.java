package unnamed;

import java.io.IOException;

/** Open-addressing table of LZW strings; a slot counts only when its stamp equals generation. */
public final class LzwCodeTable {
    public final int[] codes = new int[8192];
    public final int[] stamps = new int[8192];
    public final int[] keys = new int[8192];
    public int generation;

    public LzwCodeTable(int mode) {
    }

    /**
     * Writes code with currentBits bits. nextCode is the code about to be assigned: once it
     * reaches 1 << currentBits the decoder's table, one entry behind, needs a wider code next
     * time, up to GIF's 12 bits.
     */
    public static void emit(GifBlockWriter writer, IntBox currentBits, IntBox nextCode, int code) throws IOException {
        writer.write(code, currentBits.value);
        if (nextCode.value == 1 << currentBits.value && currentBits.value < 12) {
            currentBits.value++;
        }
    }
}
