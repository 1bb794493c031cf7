package unnamed;

import java.util.LinkedHashMap;

/** Extra values handed to a model factory, by key. */
public abstract class ExtrasMap {
    public final LinkedHashMap<ExtrasKey, Object> map = new LinkedHashMap<>();

    public abstract Object get(ExtrasKey key);
}
