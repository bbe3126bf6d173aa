// Stand-in for the Paper API (not the real Paper): the snapshot of a spawner's state, taken from a block or held
// in an item's BlockStateMeta (then with no block).
package org.bukkit.block;

import java.util.HashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;

public class StandInSpawnerState implements CreatureSpawner {
    private final Block block;
    private EntityType spawnedType;
    private PersistentDataContainer container;

    StandInSpawnerState(Block block) {
        this.block = block;
        this.spawnedType = block.spawnedType;
        this.container = new PersistentDataContainer(new HashMap<>(block.data));
    }

    /** A state with no block, as an item holds it. */
    public StandInSpawnerState(EntityType spawnedType, PersistentDataContainer container) {
        this.block = null;
        this.spawnedType = spawnedType;
        this.container = container.copy();
    }

    public StandInSpawnerState copy() {
        return new StandInSpawnerState(spawnedType, container);
    }

    @Override
    public EntityType getSpawnedType() {
        return spawnedType;
    }

    @Override
    public void setSpawnedType(EntityType type) {
        this.spawnedType = type;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public Material getType() {
        return Material.SPAWNER;
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public Location getLocation() {
        return block == null ? null : block.getLocation();
    }

    /**
     * applyPhysics is ignored here; in Bukkit it decides whether neighbouring blocks get a physics
     * update after the change.
     */
    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        if (block == null) return false;
        if (block.getType() != Material.SPAWNER) {
            if (!force) return false;
            block.setType(Material.SPAWNER);
        }
        block.spawnedType = spawnedType;
        block.data = new HashMap<>(container.copy().values());
        return true;
    }

    /** The state of a block that is no spawner. */
    static final class Plain implements BlockState {
        private final Block block;
        private final Material type;

        Plain(Block block) {
            this.block = block;
            this.type = block.getType();
        }

        @Override
        public Material getType() {
            return type;
        }

        @Override
        public Block getBlock() {
            return block;
        }

        @Override
        public Location getLocation() {
            return block.getLocation();
        }

        @Override
        public boolean update(boolean force, boolean applyPhysics) {
            if (block.getType() != type && !force) return false;
            block.setType(type);
            return true;
        }
    }
}
