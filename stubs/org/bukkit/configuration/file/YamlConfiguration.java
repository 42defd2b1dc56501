// Stand-in for the Paper server API (not served here): settings in a YAML file, through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** Reads the file; one that can't be read gives an empty configuration and a logged error. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.loadFromString(Files.readString(file.toPath()));
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Server").severe("Cannot load " + file + ": " + e);
        }
        return config;
    }

    public void loadFromString(String contents) {
        Object root = new Yaml().load(contents);
        values = root instanceof Map<?, ?> map ? withStringKeys(map) : new LinkedHashMap<>();
    }

    private static Map<String, Object> withStringKeys(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        map.forEach((key, value) -> result.put(String.valueOf(key),
                value instanceof Map<?, ?> section ? withStringKeys(section) : value));
        return result;
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return values.isEmpty() ? "" : new Yaml(options).dump(values);
    }
}
