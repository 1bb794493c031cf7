package unnamed

/** Receives one decoded frame and the number of consecutive output slots it stands for. */
fun interface FrameSink {
    fun accept(frame: FrameImage, count: Int)
}
