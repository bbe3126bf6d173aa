package com.selvitro.commands;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;

import org.bukkit.entity.Player;

/**
 * Created once per shop request, after CommandHandler has checked permission, the economy setting
 * and that the sender is a player.
 */
public class ShopCommand {
    
    private SelviTro plugin;
    private ConfigManager config;
    private Player player;

    public ShopCommand(SelviTro plugin, ConfigManager config, Player player) {
        this.plugin = plugin;
        this.config = config;
        this.player = player;
    }

    public void executeShop() {
    }

}
