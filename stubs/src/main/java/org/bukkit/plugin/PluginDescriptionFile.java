// Stand-in for the Paper/Bukkit server API: only what BriveLin calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** plugin.yml as read by the server. */
public final class PluginDescriptionFile {

    private final Map<String, Object> values;

    public PluginDescriptionFile(InputStream stream) {
        // Checks no keys; Bukkit throws InvalidDescriptionException without name, main or version.
        this.values = new Yaml().load(stream);
    }

    private String value(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public String getName() {
        return value("name");
    }

    public String getMain() {
        return value("main");
    }

    public String getVersion() {
        return value("version");
    }

    public String getAPIVersion() {
        return value("api-version");
    }

    public String getDescription() {
        return value("description");
    }

    public List<String> getAuthors() {
        // Reads only authors; Bukkit also adds the single author key.
        return values.get("authors") instanceof List<?> authors ? authors.stream().map(String::valueOf).toList() : List.of();
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        return (Map<String, Map<String, Object>>) values.getOrDefault("commands", Map.of());
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getPermissions() {
        return (Map<String, Map<String, Object>>) values.getOrDefault("permissions", Map.of());
    }
}
