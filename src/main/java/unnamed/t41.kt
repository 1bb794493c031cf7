package unnamed

/** Extra MP4 'mdta' entry: a key and its value bytes, typeIndicator telling how they are encoded. */
class t41(
    @JvmField val key: String,
    @JvmField val value: ByteArray,
    @JvmField val typeIndicator: Int,
) : MetadataEntry {
    override fun equals(other: Any?) =
        other is t41 && key == other.key && value.contentEquals(other.value) && typeIndicator == other.typeIndicator

    override fun hashCode() = (key.hashCode() * 31 + value.contentHashCode()) * 31 + typeIndicator
}
