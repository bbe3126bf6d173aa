/*
 * Registers the given spawner provider with ShopGUI+ when that plugin fires its post-enable event,
 * and logs success or a name conflict through the owning plugin's logger.
 */
package com.selvitro.shopGUI;

import com.selvitro.SelviTro;

import net.brcdev.shopgui.ShopGuiPlusApi;
import net.brcdev.shopgui.event.ShopGUIPlusPostEnableEvent;
import net.brcdev.shopgui.exception.api.ExternalSpawnerProviderNameConflictException;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class ShopGUIPlusHook implements Listener {

    private SelviTro selviTro;
    private SpawnerProvider spawnerProvider;

    public ShopGUIPlusHook(SelviTro selviTro, SpawnerProvider spawnerProvider) {
        this.selviTro = selviTro;
        this.spawnerProvider = spawnerProvider;
    }

    /**
     * Runs only once this listener is registered with Bukkit, so the provider registration waits
     * for this event rather than happening at construction.
     */
    @EventHandler
    public void onShopGUIPlusPostEnable(ShopGUIPlusPostEnableEvent e) {
        try {
            ShopGuiPlusApi.registerSpawnerProvider(this.spawnerProvider);
            selviTro.getLogger().info("✅ Registered spawner provider in ShopGUI+!");
        } catch (ExternalSpawnerProviderNameConflictException exception) {
            // A name conflict is only logged, so the plugin keeps running without the hook.
            selviTro.getLogger().warning("⚠️ Failed to hook into ShopGUI+: " + exception.getMessage());
        }
    }

}
