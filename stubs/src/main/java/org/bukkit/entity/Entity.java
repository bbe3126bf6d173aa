// Stand-in for the Paper API (not the real Paper).
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    String getName();

    Location getLocation();

    EntityType getType();

    /** The name a name tag gave it; null when it has none. */
    default Component customName() {
        return null;
    }

    default World getWorld() {
        return getLocation().getWorld();
    }
}
