// Stand-in for the Paper API (not the real Paper).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface BlockState {
    Material getType();

    Block getBlock();

    Location getLocation();

    boolean update(boolean force, boolean applyPhysics);

    default boolean update() {
        return update(false, true);
    }
}
