package unnamed;

/** One decoded picture: ARGB pixels, row by row. */
public final class FrameImage {
    public final int[] pixels;
    public final int width;
    public final int height;

    public FrameImage(int[] pixels, int width, int height) {
        this.pixels = pixels;
        this.width = width;
        this.height = height;
    }
}
