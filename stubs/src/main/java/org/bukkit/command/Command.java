// Stand-in for the Paper API (not the real Paper): a command with its aliases; unregister() only marks it
// unregistered, as the real server does, and leaves its labels in the map.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    private String usage = "";
    private String description = "";
    private CommandMap registeredMap;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return new ArrayList<>(aliases);
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Command setDescription(String description) {
        this.description = description;
        return this;
    }

    public boolean register(CommandMap map) {
        if (registeredMap != null && registeredMap != map) return false;
        registeredMap = map;
        return true;
    }

    public boolean unregister(CommandMap map) {
        if (registeredMap != map) return false;
        registeredMap = null;
        return true;
    }

    public boolean isRegistered() {
        return registeredMap != null;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);

    /**
     * Bukkit's default suggests the names of visible online players that start with the last
     * argument; this stub always returns an empty list.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return List.of();
    }
}
