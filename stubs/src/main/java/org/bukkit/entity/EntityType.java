// Stand-in for the Paper API (not the real Paper): the entity types that the plug-in and the runs need.
package org.bukkit.entity;

import java.util.Locale;

public enum EntityType {
    ZOMBIE(true), SKELETON(true), CREEPER(true), SPIDER(true), CAVE_SPIDER(true), BLAZE(true), ENDERMAN(true),
    WITCH(true), SLIME(true), SILVERFISH(true), MAGMA_CUBE(true), ZOMBIE_VILLAGER(true), IRON_GOLEM(true),
    PIG(true), COW(true), SHEEP(true), CHICKEN(true), PLAYER(true),
    EXPERIENCE_ORB(false), ITEM(false), TNT(false), UNKNOWN(false);

    private final boolean alive;

    EntityType(boolean alive) {
        this.alive = alive;
    }

    public boolean isAlive() {
        return alive;
    }

    public String getName() {
        return this == UNKNOWN ? null : name().toLowerCase(Locale.ROOT);
    }

    /** Looks a type up by its lowercase name, any case given; null when none matches. */
    public static EntityType fromName(String name) {
        if (name == null) return null;
        for (EntityType type : values()) {
            if (type != UNKNOWN && type.getName().equals(name.toLowerCase(Locale.ROOT))) return type;
        }
        return null;
    }
}
