package unnamed

/** Big-endian byte reader over a, from position b up to limit c. */
class ol1 {
    @JvmField var a = ByteArray(0)
    @JvmField var b = 0
    @JvmField var c = 0

    /** Reads data up to limit, from the start. */
    fun K(data: ByteArray, limit: Int) {
        a = data
        c = limit
        b = 0
    }

    /** Resets to limit bytes, reusing the array when it is large enough. */
    fun J(limit: Int) = K(if (a.size < limit) ByteArray(limit) else a, limit)

    fun M(position: Int) {
        b = position
    }

    fun N(count: Int) {
        b += count
    }

    fun a() = c - b

    fun j() = a[b].toInt() and 0xFF

    fun z() = a[b++].toInt() and 0xFF

    fun G() = (z() shl 8) or z()

    fun C() = (G() shl 8) or z()

    fun k(dest: ByteArray, offset: Int, count: Int) {
        System.arraycopy(a, b, dest, offset, count)
        b += count
    }
}
