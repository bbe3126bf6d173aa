// Stand-in for AdvancedEnchantments' API (not the real AdvancedEnchantments): custom enchantments are kept in the
// item's persistent data under the namespace "advancedenchantments", the level as an integer.
package net.advancedplugins.ae.api;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class AEAPI {
    public static final String NAMESPACE = "advancedenchantments";

    private AEAPI() {
    }

    public static Map<String, Integer> getEnchantmentsOnItem(ItemStack item) {
        Map<String, Integer> enchantments = new LinkedHashMap<>();
        ItemMeta meta = item == null ? null : item.getItemMeta();
        if (meta == null) return enchantments;
        PersistentDataContainer data = meta.getPersistentDataContainer();
        for (NamespacedKey key : data.getKeys()) {
            Integer level = data.get(key, PersistentDataType.INTEGER);
            if (key.getNamespace().equals(NAMESPACE) && level != null) enchantments.put(key.getKey(), level);
        }
        return enchantments;
    }

    public static boolean hasCustomEnchant(String enchantment, ItemStack item) {
        return getEnchantmentsOnItem(item).containsKey(enchantment.toLowerCase(Locale.ROOT));
    }

    /** Puts a custom enchantment on an item, as the enchanting plug-in does. */
    public static void applyEnchant(String enchantment, int level, ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey(NAMESPACE, enchantment.toLowerCase(Locale.ROOT)),
                PersistentDataType.INTEGER, level);
        item.setItemMeta(meta);
    }
}
