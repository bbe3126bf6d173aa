// Stand-in for the Paper API (not the real Paper).
package org.bukkit.block;

import org.bukkit.spawner.Spawner;

public interface CreatureSpawner extends TileState, Spawner {
}
