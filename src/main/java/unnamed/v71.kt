package unnamed

import java.nio.ByteBuffer

/** A flat-buffer table: n holds the little-endian data, k is the table's position in it. */
class v71(
    @JvmField val n: ByteBuffer,
    @JvmField val k: Int,
) {
    /** Offset from k of the field at vtableOffset in the table's vtable, or 0 when absent. */
    fun a(vtableOffset: Int): Int {
        val vtable = k - n.getInt(k)
        return if (vtableOffset < n.getShort(vtable)) n.getShort(vtable + vtableOffset).toInt() else 0
    }
}
