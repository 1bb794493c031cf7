package unnamed

/** MP4 creation and modification times, in seconds since 1904-01-01 (the MP4 epoch). */
class va1(
    @JvmField val creationTime: Long,
    @JvmField val modificationTime: Long,
) : MetadataEntry
