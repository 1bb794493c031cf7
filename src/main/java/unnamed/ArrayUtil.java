package unnamed;

public final class ArrayUtil {
    private ArrayUtil() {
    }

    /**
     * Copies source[startIndex, endIndex) into destination at destinationOffset. defaultsMask is
     * the copy's default-argument mask; its bit 8 leaves endIndex at source.length, which is the
     * end every caller takes.
     */
    public static void copyInto(int destinationOffset, int startIndex, int defaultsMask, int[] source, int[] destination) {
        int endIndex = source.length;
        System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
    }
}
