package unnamed;

public final class ChangeFlags {
    private static final int LOW_BITS = 0b001_001_001_001_001_001_001_001_001_001_0;
    private static final int HIGH_BITS = LOW_BITS << 1;

    private ChangeFlags() {
    }

    /**
     * Flags for re-running a block: each parameter's two change bits (01 same, 10 different,
     * 11 static) become "same" unless static; the other bits stay.
     */
    public static int update(int flags) {
        int low = flags & LOW_BITS;
        int high = flags & HIGH_BITS;
        return (flags & ~(LOW_BITS | HIGH_BITS)) | low | (high >> 1) | ((low << 1) & high);
    }
}
