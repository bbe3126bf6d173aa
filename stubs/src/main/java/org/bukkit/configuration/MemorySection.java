// Stand-in for the Paper API (not the real Paper): a section of a configuration, paths separated by '.'. A getter
// without a default falls back to the root's defaults (addDefault); one with a default returns that default.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    protected MemorySection defaults;
    private final MemorySection root;
    private final String path;

    protected MemorySection() {
        this.root = this;
        this.path = "";
    }

    protected MemorySection(MemorySection root, String path) {
        this.root = root;
        this.path = path;
    }

    public String getCurrentPath() {
        return path;
    }

    public void addDefault(String path, Object value) {
        if (root.defaults == null) root.defaults = new MemorySection();
        root.defaults.set(fullPath(path), value);
    }

    private String fullPath(String relative) {
        return path.isEmpty() ? relative : path + "." + relative;
    }

    protected boolean copyDefaults() {
        return false;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        collectKeys(this, "", deep, keys);
        if (root.copyDefaults() && root.defaults != null) {
            ConfigurationSection section = path.isEmpty() ? root.defaults : root.defaults.getConfigurationSection(path);
            if (section instanceof MemorySection memory) collectKeys(memory, "", deep, keys);
        }
        return keys;
    }

    private static void collectKeys(MemorySection section, String prefix, boolean deep, Set<String> keys) {
        for (Map.Entry<String, Object> entry : section.map.entrySet()) {
            keys.add(prefix + entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection child) {
                collectKeys(child, prefix + entry.getKey() + ".", true, keys);
            }
        }
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : getKeys(deep)) values.put(key, get(key));
        return values;
    }

    /** The value stored at the path itself, ignoring defaults. */
    private Object raw(String path) {
        MemorySection section = this;
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.map.get(parts[i]) instanceof MemorySection child)) return null;
            section = child;
        }
        return section.map.get(parts[parts.length - 1]);
    }

    private Object defaultFor(String path) {
        return root.defaults == null ? null : root.defaults.raw(fullPath(path));
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return raw(path) != null;
    }

    @Override
    public Object get(String path) {
        Object value = raw(path);
        return value != null ? value : defaultFor(path);
    }

    @Override
    public Object get(String path, Object def) {
        Object value = raw(path);
        return value != null ? value : def;
    }

    @Override
    public void set(String path, Object value) {
        String[] parts = path.split("\\.", -1);
        MemorySection section = this;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.map.get(parts[i]);
            if (!(child instanceof MemorySection)) {
                if (value == null) return;
                child = new MemorySection(root, section.fullPath(parts[i]));
                section.map.put(parts[i], child);
            }
            section = (MemorySection) child;
        }
        String key = parts[parts.length - 1];
        // Bukkit stores a map or section given to set as the value itself; this stub turns it into
        // a new section holding copies of its entries.
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map<?, ?> values) {
            ((MemorySection) section.createSection(key)).fill(values);
        } else if (value instanceof MemorySection other) {
            ((MemorySection) section.createSection(key)).fill(other.toMap());
        } else {
            section.map.put(key, value);
        }
    }

    /** Fills this section from a map, nested maps becoming sections and keys becoming strings. */
    public void fill(Map<?, ?> values) {
        for (Map.Entry<?, ?> entry : values.entrySet()) set(String.valueOf(entry.getKey()), entry.getValue());
    }

    /** This section as nested maps, as YAML writes it. */
    public Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            out.put(entry.getKey(), entry.getValue() instanceof MemorySection child ? child.toMap() : entry.getValue());
        }
        return out;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        String[] parts = path.split("\\.", -1);
        MemorySection section = this;
        for (String part : parts) {
            Object child = section.map.get(part);
            if (!(child instanceof MemorySection)) {
                child = new MemorySection(root, section.fullPath(part));
                section.map.put(part, child);
            }
            section = (MemorySection) child;
        }
        // Bukkit puts a new, empty section at the path; this stub empties the section already
        // there and returns it, so earlier references to it see it cleared.
        section.map.clear();
        return section;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return raw(path) instanceof ConfigurationSection section ? section : null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return raw(path) instanceof ConfigurationSection;
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    @Override
    public String getString(String path, String def) {
        Object value = raw(path);
        return value == null ? def : value.toString();
    }

    @Override
    public int getInt(String path) {
        return getInt(path, get(path) instanceof Number n ? n.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        return raw(path) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, get(path) instanceof Number n ? n.doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        return raw(path) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public long getLong(String path, long def) {
        return raw(path) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, get(path) instanceof Boolean b && b);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return raw(path) instanceof Boolean b ? b : def;
    }

    @Override
    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        return raw(path) instanceof List<?> list ? list : def;
    }

    /** A new, modifiable list of the string (and number or boolean) entries; empty when there is no list. */
    @Override
    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return strings;
        for (Object entry : list) {
            if (entry instanceof String || entry instanceof Number || entry instanceof Boolean || entry instanceof Character) {
                strings.add(String.valueOf(entry));
            }
        }
        return strings;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "']";
    }
}
