/*
 * Static bounds checks for list positions that throw IndexOutOfBoundsException, with the offending
 * indices and the list size in the message.
 */
package unnamed;

import java.util.List;

public final class SubListChecks {
    private SubListChecks() {
    }

    public static void checkIndex(int index, List list) {
        if (index < 0 || index >= list.size()) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + list.size());
        }
    }

    /**
     * The range is half-open, so toIndex may equal size and fromIndex may equal toIndex: an empty
     * range such as 3..3 of a 3-element list passes.
     */
    public static void checkRange(int fromIndex, int toIndex, List list) {
        if (fromIndex < 0 || toIndex > list.size() || fromIndex > toIndex) {
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex + ", size: " + list.size());
        }
    }
}
