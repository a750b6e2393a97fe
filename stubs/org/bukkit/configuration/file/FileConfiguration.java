// Stand-in for the Bukkit API: a YAML configuration read by dotted path, over defaults.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> values;
    private final Map<String, Object> defaults;
    private boolean copyDefaults;

    public FileConfiguration(Map<String, Object> values, Map<String, Object> defaults) {
        this.values = values == null ? new LinkedHashMap<>() : values;
        this.defaults = defaults;
    }

    public FileConfiguration options() {
        return this;
    }

    public FileConfiguration copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        // A set value that is not a boolean gives false here; Bukkit then falls back to the
        // default's boolean.
        return Boolean.TRUE.equals(get(path));
    }

    private Object get(String path) {
        Object value = get(values, path);
        return value != null ? value : get(defaults, path);
    }

    private static Object get(Object section, String path) {
        for (String key : path.split("\\.")) {
            section = section instanceof Map ? ((Map<?, ?>) section).get(key) : null;
        }
        return section;
    }

    /** Writes the values set; with copyDefaults on, the defaults' missing keys are written beside them. */
    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // No parent folders are made here, unlike Bukkit's save, which creates them before
        // writing.
        try (Writer writer = Files.newBufferedWriter(file.toPath())) {
            new Yaml(options).dump(copyDefaults ? merge(values, defaults) : values, writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> values, Map<String, Object> defaults) {
        Map<String, Object> merged = new LinkedHashMap<>(values);
        defaults.forEach((key, value) -> merged.merge(key, value, (set, fallback) -> set instanceof Map && fallback instanceof Map
                ? merge((Map<String, Object>) set, (Map<String, Object>) fallback) : set));
        return merged;
    }
}
