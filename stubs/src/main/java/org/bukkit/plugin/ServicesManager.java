// Stand-in for the Paper API (not the real Paper): one provider per service; the last registered wins.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        providers.put(service, new RegisteredServiceProvider<>(service, provider, plugin));
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) providers.get(service);
    }

    public void unregisterAll(Plugin plugin) {
        providers.values().removeIf(registration -> registration.getPlugin() == plugin);
    }
}
