package unnamed

/** A subtitle parser: turns one packet of data into timed cue lists handed to the consumer. */
interface ic2 {
    fun q(
        data: ByteArray,
        start: Int,
        limit: Int,
        foregroundColorSpan: hc2,
        w: uv,
    )
}
