package unnamed

/** Layout coordinates; offsets are packed float pairs (x high, y low). */
fun interface qg1 {
    /** The given local offset in root coordinates. */
    fun Y0(offset: Long): Long
}
