package unnamed;

/** Marks the colour mapping a GifEncoder uses; the mapping itself lives in GifEncoder.writeFrame. */
public final class ColorMapper {
    public ColorMapper(int mode) {
    }
}
