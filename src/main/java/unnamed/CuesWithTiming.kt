package unnamed

/** Cues shown together from startTimeUs for durationUs (C.TIME_UNSET when unknown). */
class CuesWithTiming(
    @JvmField val startTimeUs: Long,
    @JvmField val durationUs: Long,
    @JvmField val cues: List<SubtitleCue>,
)
