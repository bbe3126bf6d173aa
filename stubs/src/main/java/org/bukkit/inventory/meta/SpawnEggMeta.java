// Stand-in for the Paper API (not the real Paper).
package org.bukkit.inventory.meta;

import java.util.Objects;

import org.bukkit.entity.EntityType;

public class SpawnEggMeta extends ItemMeta {
    private EntityType customSpawnedType;

    /** Null unless a type other than the egg material's own was set. */
    public EntityType getCustomSpawnedType() {
        return customSpawnedType;
    }

    public void setCustomSpawnedType(EntityType type) {
        this.customSpawnedType = type;
    }

    @Override
    public boolean equals(Object other) {
        return super.equals(other) && ((SpawnEggMeta) other).customSpawnedType == customSpawnedType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), customSpawnedType);
    }
}
