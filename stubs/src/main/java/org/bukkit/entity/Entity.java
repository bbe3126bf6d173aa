// Stand-in for the Paper API (not the real Paper).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    String getName();

    Location getLocation();

    EntityType getType();

    default World getWorld() {
        return getLocation().getWorld();
    }
}
