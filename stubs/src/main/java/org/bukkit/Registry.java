// Stand-in for the Paper API (not the real Paper): keyed lookups of sounds and enchantments.
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

public interface Registry<T extends Keyed> {
    Registry<Sound> SOUNDS = of(Sound.values());
    Registry<Enchantment> ENCHANTMENT = of(Enchantment.values());

    T get(NamespacedKey key);

    @SafeVarargs
    private static <T extends Keyed> Registry<T> of(T... entries) {
        Map<NamespacedKey, T> byKey = new HashMap<>();
        for (T entry : entries) byKey.put(entry.getKey(), entry);
        return byKey::get;
    }
}
