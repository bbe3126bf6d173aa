// Stand-in for the Paper API (not the real Paper): the vanilla enchantments the runs use, by key.
package org.bukkit.enchantments;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public final class Enchantment implements Keyed {
    public static final Enchantment SILK_TOUCH = new Enchantment("silk_touch");
    public static final Enchantment FORTUNE = new Enchantment("fortune");
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency");
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");
    public static final Enchantment MENDING = new Enchantment("mending");

    private final NamespacedKey key;

    private Enchantment(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    /**
     * Lists only these five, unlike Paper, where values() gives every registered enchantment.
     */
    public static Enchantment[] values() {
        return new Enchantment[] {SILK_TOUCH, FORTUNE, EFFICIENCY, UNBREAKING, MENDING};
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key.getKey();
    }
}
