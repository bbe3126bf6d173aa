// Stand-in for ShopGUI+'s API (not the real ShopGUI+): keeps the registered spawner providers by name.
package net.brcdev.shopgui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.brcdev.shopgui.exception.api.ExternalSpawnerProviderNameConflictException;
import net.brcdev.shopgui.spawner.external.provider.ExternalSpawnerProvider;

public final class ShopGuiPlusApi {
    private static final Map<String, ExternalSpawnerProvider> PROVIDERS = new LinkedHashMap<>();

    private ShopGuiPlusApi() {
    }

    public static synchronized void registerSpawnerProvider(ExternalSpawnerProvider provider)
            throws ExternalSpawnerProviderNameConflictException {
        if (PROVIDERS.containsKey(provider.getName())) {
            throw new ExternalSpawnerProviderNameConflictException(provider.getName());
        }
        PROVIDERS.put(provider.getName(), provider);
    }

    public static synchronized Map<String, ExternalSpawnerProvider> getSpawnerProviders() {
        return new LinkedHashMap<>(PROVIDERS);
    }

    public static synchronized void clearSpawnerProviders() {
        PROVIDERS.clear();
    }
}
