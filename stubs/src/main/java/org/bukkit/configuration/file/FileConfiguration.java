// Stand-in for the Bukkit API: settings read from and written to a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public FileConfiguration(File file) throws IOException {
        Map<String, Object> loaded = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
        if (loaded != null) {
            values.putAll(loaded);
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(values));
    }

    /**
     * The path is one flat key here; Bukkit splits a dotted path into nested sections.
     */
    public void set(String path, Object value) {
        values.put(path, value);
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(values.get(path));
    }

    public int getInt(String path) {
        return values.get(path) instanceof Number number ? number.intValue() : 0;
    }
}
