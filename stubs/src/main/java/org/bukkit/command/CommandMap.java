// Stand-in for the Paper API (not the real Paper): commands by label, alias and "prefix:label".
package org.bukkit.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommandMap {
    private final Map<String, Command> knownCommands = new HashMap<>();

    /**
     * Bukkit drops from the command's aliases each alias already in the map; this stub keeps every
     * alias.
     */
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        String label = command.getName().toLowerCase(Locale.ROOT);
        knownCommands.put(prefix + ":" + label, command);
        boolean registered = knownCommands.putIfAbsent(label, command) == null || knownCommands.get(label) == command;
        for (String alias : command.getAliases()) {
            String lower = alias.toLowerCase(Locale.ROOT);
            knownCommands.putIfAbsent(lower, command);
            knownCommands.put(prefix + ":" + lower, command);
        }
        command.register(this);
        return registered;
    }

    public Command getCommand(String label) {
        return knownCommands.get(label.toLowerCase(Locale.ROOT));
    }

    public Map<String, Command> getKnownCommands() {
        return knownCommands;
    }
}
