package unnamed

/** MP4 orientation entry: clockwise rotation in degrees (0, 90, 180 or 270). */
class ua1(@JvmField val orientation: Int) : MetadataEntry
