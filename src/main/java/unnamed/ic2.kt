package unnamed

import androidx.media3.common.util.Consumer

/** A subtitle parser: turns one packet of data into timed cue lists handed to the consumer. */
interface ic2 {
    fun q(
        data: ByteArray,
        offset: Int,
        dataLength: Int,
        outputOptions: hc2,
        output: Consumer<vx>,
    )
}
