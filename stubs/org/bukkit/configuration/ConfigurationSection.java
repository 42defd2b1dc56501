// Stand-in for the Paper server API (not served here): a map of settings read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {

    protected Map<String, Object> values;

    protected ConfigurationSection(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String path) {
        Object value = values;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) return null;
            value = map.get(part);
        }
        return value;
    }

    /** Sets the value at the path, making the sections on the way; null removes the key. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> section = values;
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(section.get(parts[i]) instanceof Map)) {
                if (value == null) return;
                section.put(parts[i], new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) section.get(parts[i]);
        }
        if (value == null) {
            section.remove(parts[parts.length - 1]);
        } else {
            section.put(parts[parts.length - 1], value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : String.valueOf(value);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            values.forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof Map;
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection((Map<String, Object>) map) : null;
    }

    /** The keys of this section; only the top level is offered, as nothing asks for a deep listing. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }
}
