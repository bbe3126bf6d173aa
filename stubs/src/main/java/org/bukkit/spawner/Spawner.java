// Stand-in for the Paper API (not the real Paper).
package org.bukkit.spawner;

import org.bukkit.entity.EntityType;

public interface Spawner {
    EntityType getSpawnedType();

    void setSpawnedType(EntityType type);
}
