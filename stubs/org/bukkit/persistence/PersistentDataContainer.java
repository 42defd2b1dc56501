// Stand-in for the Paper server API (not served here): values stored on a block under namespaced keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    public PersistentDataContainer copy() {
        PersistentDataContainer copy = new PersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }
}
