// Stand-in for the Paper API (not the real Paper): one block of a world; a spawner block keeps its mob and its
// persistent data.
package org.bukkit.block;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.EntityType;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    EntityType spawnedType;
    Map<NamespacedKey, Object> data = new HashMap<>();

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    /** Setting a type clears the spawner state the block held. */
    public void setType(Material type) {
        this.type = type;
        this.spawnedType = null;
        this.data = new HashMap<>();
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /** A snapshot: a CreatureSpawner for a spawner, written back by update(). */
    public BlockState getState() {
        return type == Material.SPAWNER ? new StandInSpawnerState(this) : new StandInSpawnerState.Plain(this);
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + "," + y + "," + z + " " + type;
    }
}
