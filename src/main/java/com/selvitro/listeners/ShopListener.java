package com.selvitro.listeners;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.commands.ShopCommand;
import com.selvitro.constructors.shop.ShopScreen;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Cancels every click while a shop screen is open and hands clicks on the screen's own slots to
 * ShopCommand.
 */
public class ShopListener implements Listener {

    private final SelviTro plugin;
    private final ConfigManager config;

    public ShopListener(SelviTro plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    @EventHandler
    public void onShopClick(InventoryClickEvent event) {
        // Shop screens are known by their holder. Clicks in the player's own inventory below are
        // cancelled too, so nothing is taken out or put in.
        if(!(event.getInventory().getHolder() instanceof ShopScreen screen)) return;
        event.setCancelled(true);
        if(!(event.getWhoClicked() instanceof Player player)) return;
        // Raw slots from the screen's size on belong to the player's inventory; outside clicks are
        // negative.
        if(event.getRawSlot() < 0 || event.getRawSlot() >= event.getInventory().getSize()) return;
        new ShopCommand(plugin, config, player).click(screen, event);
    }
}
