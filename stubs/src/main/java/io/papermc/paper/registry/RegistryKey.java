// Stand-in for the Paper API (not the real Paper).
package io.papermc.paper.registry;

import org.bukkit.Keyed;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;

/**
 * Only two keys exist here; Paper defines one per registry.
 */
public final class RegistryKey<T extends Keyed> {
    public static final RegistryKey<Enchantment> ENCHANTMENT = new RegistryKey<>(Registry.ENCHANTMENT);
    public static final RegistryKey<Sound> SOUND_EVENT = new RegistryKey<>(Registry.SOUNDS);

    final Registry<T> registry;

    private RegistryKey(Registry<T> registry) {
        this.registry = registry;
    }
}
