package unnamed

/** A track added to the output muxer: its muxer index, and whether it is the video track. */
data class OutputTrack(val index: Int, val isVideo: Boolean)
