/*
 * ExtrasMap that starts as a copy of another map's entries, EMPTY by default, and reads keys from
 * its own map.
 */
package unnamed;

public final class DefaultMap extends ExtrasMap {
    public DefaultMap() {
        this(ExtrasDefaults.EMPTY);
    }

    public DefaultMap(ExtrasMap initial) {
        // getClass throws NullPointerException for a null map before any copying.
        initial.getClass();
        this.map.putAll(initial.map);
    }

    @Override // unnamed.ExtrasMap
    public final Object get(ExtrasKey key) {
        return this.map.get(key);
    }
}
