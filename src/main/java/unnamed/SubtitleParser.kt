package unnamed

import androidx.media3.common.util.Consumer

/** A subtitle parser: turns one packet of data into timed cue lists handed to the consumer. */
interface SubtitleParser {
    fun q(
        data: ByteArray,
        offset: Int,
        dataLength: Int,
        outputOptions: SubtitleOutputOptions,
        output: Consumer<CuesWithTiming>,
    )
}
