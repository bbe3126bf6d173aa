// Stand-in for the Paper API (not the real Paper).
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
