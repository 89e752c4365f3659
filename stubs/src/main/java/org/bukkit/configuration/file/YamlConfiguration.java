// Stand-in for the Paper server (stubs/): configuration kept in a YAML file, through SnakeYAML. Item
// stacks are written as maps tagged "==", as the server does.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {
    private static final String TYPE_KEY = "==";

    /** An empty configuration when the file is missing. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader r = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                if (new Yaml().load(r) instanceof Map<?, ?> data) read(config, data);
            } catch (IOException e) {
                // Bukkit logs a read failure at SEVERE and returns the configuration anyway; this
                // stub throws instead.
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return config;
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer w = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(write(this), w);
        }
    }

    @SuppressWarnings("unchecked")
    private static void read(ConfigurationSection into, Map<?, ?> data) {
        data.forEach((k, v) -> {
            // Any map with a "==" key becomes an ItemStack whatever class it names, whereas Bukkit
            // deserializes the class named under that key.
            if (v instanceof Map<?, ?> m && m.containsKey(TYPE_KEY)) {
                into.set(k.toString(), ItemStack.deserialize((Map<String, Object>) m));
            } else if (v instanceof Map<?, ?> m) {
                ConfigurationSection child = new ConfigurationSection();
                read(child, m);
                into.set(k.toString(), child);
            } else {
                into.set(k.toString(), v);
            }
        });
    }

    private static Map<String, Object> write(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object v = section.get(key);
            if (v instanceof ConfigurationSection s) {
                out.put(key, write(s));
            } else if (v instanceof ItemStack item) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put(TYPE_KEY, ItemStack.class.getName());
                m.putAll(item.serialize());
                out.put(key, m);
            } else {
                out.put(key, v);
            }
        }
        return out;
    }
}
