// Stand-in for the Paper API (not the real Paper): what plugin.yml declares.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile implements PluginMeta {
    private final String name;
    private final String version;
    private final String main;
    private final String description;
    private final List<String> authors;
    private final Map<String, ConfigurationSection> commands = new LinkedHashMap<>();

    public PluginDescriptionFile(String name, String version, String main) {
        this(name, version, main, null, List.of());
    }

    public PluginDescriptionFile(String name, String version, String main, String description, List<String> authors) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.description = description;
        this.authors = authors;
    }

    /** Reads plugin.yml: name, version, main, description, author(s) and commands. */
    public static PluginDescriptionFile load(Reader reader) {
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(reader);
        List<String> authors = yml.getStringList("authors");
        if (yml.getString("author") != null) authors.add(0, yml.getString("author"));
        // Missing name, version or main become null here, where Paper throws
        // InvalidDescriptionException; spaces in the name are also kept, where Paper turns them
        // into underscores.
        PluginDescriptionFile file = new PluginDescriptionFile(yml.getString("name"), yml.getString("version"),
                yml.getString("main"), yml.getString("description"), authors);
        ConfigurationSection commands = yml.getConfigurationSection("commands");
        if (commands != null) {
            for (String command : commands.getKeys(false)) {
                ConfigurationSection section = commands.getConfigurationSection(command);
                file.commands.put(command, section != null ? section : commands.createSection(command));
            }
        }
        return file;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getMainClass() {
        return main;
    }

    public String getMain() {
        return main;
    }

    @Override
    public List<String> getAuthors() {
        return authors;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public Map<String, ConfigurationSection> getCommands() {
        return commands;
    }
}
