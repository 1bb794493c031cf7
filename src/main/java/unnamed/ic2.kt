package unnamed

/** A subtitle parser: turns one packet of data into timed cue lists handed to the consumer. */
interface ic2 {
    fun q(
        data: ByteArray,
        offset: Int,
        dataLength: Int,
        outputOptions: hc2,
        output: uv,
    )
}
