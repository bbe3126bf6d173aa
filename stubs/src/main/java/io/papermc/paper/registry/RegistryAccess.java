// Stand-in for the Paper API (not the real Paper).
package io.papermc.paper.registry;

import org.bukkit.Keyed;
import org.bukkit.Registry;

public final class RegistryAccess {
    private static final RegistryAccess ACCESS = new RegistryAccess();

    private RegistryAccess() {
    }

    public static RegistryAccess registryAccess() {
        return ACCESS;
    }

    public <T extends Keyed> Registry<T> getRegistry(RegistryKey<T> key) {
        return key.registry;
    }
}
