// Stand-in for the Paper API (not the real Paper): the materials that the plug-in, its default files and the
// runs need. B marks a placeable block, T a tool (stacks to 1).
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(Kind.B), STONE(Kind.B), DIRT(Kind.B), GRASS_BLOCK(Kind.B), TNT(Kind.B), RESPAWN_ANCHOR(Kind.B),
    SPAWNER(Kind.B), IRON_BARS(Kind.B), CHEST(Kind.B), HOPPER(Kind.B), BARRIER(Kind.B), EMERALD_BLOCK(Kind.B),
    REDSTONE_BLOCK(Kind.B), GOLD_BLOCK(Kind.B), LIME_CONCRETE(Kind.B), RED_CONCRETE(Kind.B),
    LIME_STAINED_GLASS_PANE(Kind.B), RED_STAINED_GLASS_PANE(Kind.B), GRAY_STAINED_GLASS_PANE(Kind.B),
    WOODEN_PICKAXE(Kind.T), STONE_PICKAXE(Kind.T), IRON_PICKAXE(Kind.T), GOLDEN_PICKAXE(Kind.T),
    DIAMOND_PICKAXE(Kind.T), NETHERITE_PICKAXE(Kind.T), DIAMOND_SHOVEL(Kind.T), DIAMOND_SWORD(Kind.T),
    STICK(Kind.I), FEATHER(Kind.I), ARROW(Kind.I), EMERALD(Kind.I), GOLD_INGOT(Kind.I), DIAMOND(Kind.I),
    PAPER(Kind.I), BOOK(Kind.I),
    ZOMBIE_SPAWN_EGG(Kind.I), SKELETON_SPAWN_EGG(Kind.I), CREEPER_SPAWN_EGG(Kind.I), SPIDER_SPAWN_EGG(Kind.I),
    CAVE_SPIDER_SPAWN_EGG(Kind.I), BLAZE_SPAWN_EGG(Kind.I), ENDERMAN_SPAWN_EGG(Kind.I), WITCH_SPAWN_EGG(Kind.I),
    SLIME_SPAWN_EGG(Kind.I), SILVERFISH_SPAWN_EGG(Kind.I), MAGMA_CUBE_SPAWN_EGG(Kind.I),
    ZOMBIE_VILLAGER_SPAWN_EGG(Kind.I), IRON_GOLEM_SPAWN_EGG(Kind.I), PIG_SPAWN_EGG(Kind.I),
    COW_SPAWN_EGG(Kind.I), SHEEP_SPAWN_EGG(Kind.I), CHICKEN_SPAWN_EGG(Kind.I);

    private enum Kind { B, T, I }

    private final Kind kind;

    Material(Kind kind) {
        this.kind = kind;
    }

    public boolean isBlock() {
        return kind == Kind.B && this != AIR;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        return kind == Kind.T ? 1 : 64;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }

    /** Exact constant name, or null. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /** Accepts any case, spaces for underscores and the minecraft: prefix; null when nothing matches; a null name throws. */
    public static Material matchMaterial(String name) {
        if (name == null) throw new IllegalArgumentException("Name cannot be null");
        String normalized = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (normalized.startsWith("MINECRAFT:")) normalized = normalized.substring("MINECRAFT:".length());
        return getMaterial(normalized);
    }
}
