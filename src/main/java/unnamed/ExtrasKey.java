package unnamed;

/** Key of an entry in an ExtrasMap. */
public interface ExtrasKey {}
