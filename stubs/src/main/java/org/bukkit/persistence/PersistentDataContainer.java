// Stand-in for the Paper API (not the real Paper): typed values stored by key on items and spawner blocks.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values;

    public PersistentDataContainer() {
        this(new LinkedHashMap<>());
    }

    public PersistentDataContainer(Map<NamespacedKey, Object> values) {
        this.values = values;
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        if (!type.getComplexType().isInstance(value)) throw new IllegalArgumentException("Wrong type for " + key);
        values.put(key, value);
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    public boolean has(NamespacedKey key) {
        return values.containsKey(key);
    }

    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object value = values.get(key);
        // A stored value of another type gives null in this stub; Paper throws
        // IllegalArgumentException.
        return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
    }

    public void remove(NamespacedKey key) {
        values.remove(key);
    }

    public Set<NamespacedKey> getKeys() {
        // Gives the live key set, so removing a key from it removes the value; Paper returns a new
        // set.
        return values.keySet();
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public PersistentDataContainer copy() {
        return new PersistentDataContainer(new LinkedHashMap<>(values));
    }

    public Map<NamespacedKey, Object> values() {
        return new HashMap<>(values);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PersistentDataContainer c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        Map<String, Object> sorted = new TreeMap<>();
        values.forEach((k, v) -> sorted.put(k.toString(), v));
        return sorted.toString();
    }
}
