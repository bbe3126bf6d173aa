/*
 * Startup and reload entry point for a Bukkit spawner plugin. On enable it creates the data folder
 * and config, lets the config upgrader veto startup, then creates a fresh license record and runs
 * a license check. It then warns about one conflicting plugin, registers the listeners and the
 * command, and applies premium features, metrics and an optional shop hook. The listeners,
 * handlers and getters share the one config manager and the latest license record. The premium
 * handler must run after the license state exists, because it takes the record as input.
 */
package com.selvitro;

import com.selvitro.commands.CommandHandler;
import com.selvitro.internal.LicenseCheck;
import com.selvitro.internal.LicenseRecord;
import com.selvitro.listeners.CraftingListener;
import com.selvitro.listeners.PrepareListener;
import com.selvitro.listeners.ShopListener;
import com.selvitro.listeners.SpawnerBreakListener;
import com.selvitro.listeners.SpawnerExplosionListener;
import com.selvitro.listeners.SpawnerPlaceListener;
import com.selvitro.listeners.SpawnerTransformListener;
import com.selvitro.shopGUI.ShopGUIPlusHook;
import com.selvitro.shopGUI.SpawnerProvider;
import com.selvitro.util.ConfigUpgrader;
import com.selvitro.util.PremiumFeaturesHandler;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class SelviTro extends JavaPlugin {

    /**
     * Set at the start of onEnable and left unset before then, so getInstance returns null until
     * the plugin is enabled.
     */
    private static SelviTro instance;
    private ConfigManager configManager;
    private LicenseRecord   licenseRecord;
    private Metrics         metrics;

    public static SelviTro getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Assigned before any other step, so getInstance already returns this plugin during the
        // rest of startup.
        instance = this;
        // create folder
        if (!getDataFolder().exists()) {
            getDataFolder().mkdirs();
        }
        // initialize config
        configManager = new ConfigManager(this);
        // run configUpgrader
        if (!ConfigUpgrader.runConfigUpgrader(instance,configManager)) {
            // A false result from the upgrader disables the plugin, and the return skips every
            // registration below.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // license check
        handleLState();
        PluginManager pluginManager = Bukkit.getPluginManager();
        // conflict check
        Plugin conflict = pluginManager.getPlugin("SilkSpawners");
        // The conflicting plugin only causes a warning; startup continues either way.
        if (conflict != null) {
            getLogger().warning("⚠️ Detected SilkSpawners. It may conflict with SelviTro.\nPlease remove SilkSpawners to avoid duplicate/overlapping spawner logic.");
        }
        // register listeners
        pluginManager.registerEvents(new SpawnerBreakListener(this,configManager), this);
        pluginManager.registerEvents(new SpawnerPlaceListener(this,configManager), this);
        pluginManager.registerEvents(new CraftingListener(this, configManager), this);
        pluginManager.registerEvents(new PrepareListener(this, configManager), this);
        pluginManager.registerEvents(new SpawnerTransformListener(this, configManager), this);
        pluginManager.registerEvents(new SpawnerExplosionListener(this,configManager), this);
        pluginManager.registerEvents(new ShopListener(this, configManager), this);
        // register commands
        CommandHandler cmd = new CommandHandler(this);
        // The name must match a command declared in the plugin descriptor for Bukkit to return it
        // here.
        getCommand("selvitro").setExecutor(cmd);
        getCommand("selvitro").setTabCompleter(cmd);
        // handle premium features
        PremiumFeaturesHandler.handlePremiumFeatures(instance,configManager,licenseRecord);
        // handle bstats
        handleMetrics(false);
        // handle shopgui+ hook
        handleShopGUIPlusHook();
        // success msg!
        getLogger().info("✨ SelviTro is now loaded. Happy spawner hunting! ✨");
    }

    /**
     * Re-reads the config, rebuilds the license state, and reapplies premium features and metrics.
     * Listeners, the command and the shop hook are registered once in onEnable and are not
     * repeated here.
     */
    public void reloadPlugin() {
        configManager.reload();
        handleLState();
        PremiumFeaturesHandler.handlePremiumFeatures(instance,configManager,licenseRecord);
        handleMetrics(false);
    }

    /**
     * Any running Metrics is shut down before a new one is made, so a reload never leaves two
     * instances. With shutdown true, an existing instance is closed and no new one is made.
     */
    private void handleMetrics(boolean shutdown) {
        if (metrics != null) {
            metrics.shutdown();
            metrics = null;
        }
        if (shutdown) {
            return;
        }
        if (configManager.settings.analyticsDataConsent) {
            metrics = new Metrics(this, 28095);
        }
    }

    /**
     * Each call replaces licenseRecord with a new, empty record before the check runs, so earlier
     * license state is dropped.
     */
    private void handleLState() {
        licenseRecord = new LicenseRecord();
        LicenseCheck licenseCheck = new LicenseCheck(this,configManager);
        licenseCheck.patreonLicenseCheck(null);
    }

    private void handleShopGUIPlusHook() {
        // Checked once at enable, so a shop plugin loaded later is not hooked until the next
        // enable.
        if (Bukkit.getPluginManager().getPlugin("ShopGUIPlus") != null) {
            SpawnerProvider spawnerProvider = new SpawnerProvider(configManager);
            Bukkit.getPluginManager().registerEvents(new ShopGUIPlusHook(this,spawnerProvider), this);
            getLogger().info("🏪 Hooked into ShopGUI+ for spawner support!");
        }
    }

    /**
     * Returns the record made by the latest enable or reload.
     */
    public LicenseRecord getLicenseRecord() {
        return this.licenseRecord;
    }

    @Override
    public void onDisable() {
        // Passing true closes any running metrics without starting a new instance.
        handleMetrics(true);
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

}
