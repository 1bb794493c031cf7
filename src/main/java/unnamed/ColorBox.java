package unnamed;

/** A median-cut box: the 15-bit colours colors[start, end) and their pixel count in histogram. */
public final class ColorBox {
    public final MediaExporter histogram;
    public final int[] colors;
    public final int start;
    public final int end;
    public final long pixelCount;
    private final int axis;
    private final int extent;

    public ColorBox(MediaExporter histogram, int[] colors, int start, int end) {
        this.histogram = histogram;
        this.colors = colors;
        this.start = start;
        this.end = end;
        int[] counts = (int[]) histogram.primary;
        int[] min = {31, 31, 31};
        int[] max = {0, 0, 0};
        long total = 0;
        for (int index = start; index < end; index++) {
            int color = colors[index];
            total += counts[color];
            for (int channel = 0; channel < 3; channel++) {
                int component = (color >> (10 - 5 * channel)) & 31;
                min[channel] = Math.min(min[channel], component);
                max[channel] = Math.max(max[channel], component);
            }
        }
        this.pixelCount = total;
        int longest = 0;
        for (int channel = 1; channel < 3; channel++) {
            if (max[channel] - min[channel] > max[longest] - min[longest]) {
                longest = channel;
            }
        }
        this.axis = longest;
        this.extent = max[longest] - min[longest];
    }

    /** Boxes holding many pixels over a wide colour range are split first. */
    public long priority() {
        return pixelCount * extent;
    }

    /** 0 red, 1 green, 2 blue: the channel with the widest range in the box. */
    public int longestAxis() {
        return axis;
    }
}
