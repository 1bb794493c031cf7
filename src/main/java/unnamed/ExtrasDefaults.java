/*
 * A shared empty ExtrasMap whose get returns null for every key, whatever its map holds.
 */
package unnamed;

/** Extras with no entry. */
public final class ExtrasDefaults extends ExtrasMap {
    public static final ExtrasDefaults EMPTY = new ExtrasDefaults();

    private ExtrasDefaults() {}

    @Override
    public Object get(ExtrasKey key) {
        return null;
    }
}
