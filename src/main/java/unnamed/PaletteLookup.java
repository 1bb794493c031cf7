package unnamed;

import java.util.Arrays;

/** A palette and, for each 15-bit colour, the index of its nearest palette entry (-1 until computed). */
public final class PaletteLookup {
    public final int[] colors;
    public final int[] cache = new int[32768];

    public PaletteLookup(int[] palette) {
        this.colors = palette;
        Arrays.fill(this.cache, -1);
    }
}
