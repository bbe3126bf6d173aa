// Stand-in for the Paper API (not the real Paper): the meta of a spawner item, holding a spawner state.
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.block.BlockState;
import org.bukkit.block.StandInSpawnerState;
import org.bukkit.persistence.PersistentDataContainer;

public class BlockStateMeta extends ItemMeta {
    private StandInSpawnerState state = new StandInSpawnerState(null, new PersistentDataContainer());

    public boolean hasBlockState() {
        // Always true in this stub, even for a new spawner meta; Paper gives true only when
        // block-entity data is stored.
        return true;
    }

    public BlockState getBlockState() {
        return state.copy();
    }

    public void setBlockState(BlockState blockState) {
        this.state = ((StandInSpawnerState) blockState).copy();
    }

    @Override
    public BlockStateMeta clone() {
        BlockStateMeta copy = (BlockStateMeta) super.clone();
        copy.state = state.copy();
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && Objects.equals(((BlockStateMeta) other).state.getSpawnedType(), state.getSpawnedType())
                && ((BlockStateMeta) other).state.getPersistentDataContainer().equals(state.getPersistentDataContainer());
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), state.getSpawnedType());
    }
}
