package unnamed;

/** One entry of a media metadata set (location, orientation, timestamps, extra key/value...). */
public interface MetadataEntry {
}
