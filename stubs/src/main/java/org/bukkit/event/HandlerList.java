// Stand-in for the Paper API (not the real Paper): kept for the events' declarations; the PluginManager holds the
// registered handlers.
package org.bukkit.event;

public class HandlerList {
}
