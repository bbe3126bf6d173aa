/*
 * Reads gameplay, economy, crafting and transform settings from the plugin's main configuration
 * into public fields, once, when constructed. Each value has a fallback used when its key is
 * absent. Drop rates are clamped into 0 to 100, and the command delay is kept non-negative.
 * Several fields are not set by the constructor and keep their declared initial values until other
 * code assigns them.
 */
package com.selvitro.constructors;

import com.selvitro.SelviTro;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;

public class SettingsConstructor {
    public double configVersion;
    public boolean analyticsDataConsent;
    public boolean debug;
    /**
     * Backed by a HashSet, so a world listed twice in disabled-worlds is stored once, and
     * membership is by exact name.
     */
    public Set<String> disabledWorlds = new HashSet<>();
    public boolean dropIronBarsAndEggOnSpawnerDestroy;
    public boolean preventBreakIfNoConditionsMet;
    public int xpOnSuccess;
    public boolean onlyUntaggedSpawnersDropXp;
    public double globalDropRate;
    /**
     * Only the raw default-spawner-drop-type text is read here, with a fallback of "default"; the
     * EntityType field below is not assigned by this constructor and stays null.
     */
    public String defaultSpawnerDropTypeSetting;
    public EntityType defaultSpawnerDropType;
    public float soundVolume;
    public int soundRadiusOnExplosion;
    public boolean suppressSoundsOnAlreadyMinedSpawners;
    /**
     * Declared as a boxed Double, but the constructor always assigns it from getDouble, so it is
     * never null after construction.
     */
    public Double globalExplosionDropRate;
    /**
     * This field, the empty-spawner overrides, noToolRequiredFlag and patreonConfig are left at
     * their declared values by the constructor.
     */
    public Double explosionEmptySpawnerDropRate = null;
    public boolean executeCommandsOnExplosionBreak;
    public boolean suppressCommandsOnTaggedSpawners;
    public int delayBetweenCommandExecution;
    public boolean economyEnabled;
    public String currency_symbol;
    public int price_decimals;
    public boolean craftingEnabled;
    public boolean canCreativePlayersCraft;
    public boolean allowEmptySpawnerCraft;
    public double globalCraftPrice;
    public Double emptySpawnerCraftBaseOverride = null;
    public boolean allowEggTransform;
    public boolean allowTransformCommand;
    public double globalTransformPrice;
    public Double emptySpawnerTransformValue= null;
    public boolean noToolRequiredFlag = false;
    public Double emptySpawnerDropRate = null;

    public FileConfiguration patreonConfig;

    public SettingsConstructor(SelviTro plugin) {
        configVersion = plugin.getConfig().getDouble("config-version", 1);
        analyticsDataConsent = plugin.getConfig().getBoolean("analytics-data-consent", true);
        debug = plugin.getConfig().getBoolean("debug", false);
        disabledWorlds.addAll(plugin.getConfig().getStringList("disabled-worlds"));
        preventBreakIfNoConditionsMet = plugin.getConfig().getBoolean("prevent-spawner-break-if-no-conditions-met", false);
        dropIronBarsAndEggOnSpawnerDestroy = plugin.getConfig().getBoolean("drop-iron-bars-and-egg-on-spawner-destroy", false);
        xpOnSuccess = plugin.getConfig().getInt("xp-on-success", 0);
        onlyUntaggedSpawnersDropXp = plugin.getConfig().getBoolean("only-untagged-spawners-drop-xp", true);
        defaultSpawnerDropTypeSetting = plugin.getConfig().getString("default-spawner-drop-type", "default");
        // Clamp example: a configured 150 becomes 100 and -5 becomes 0, while 37.5 passes through
        // unchanged; the explosion rate below follows the same steps.
        globalDropRate = plugin.getConfig().getDouble("global-drop-rate", 100.0000);
        globalDropRate = Math.max(0, globalDropRate); //No less than 0%
        globalDropRate = Math.min(100, globalDropRate); //No more than 100%
        // Read as a double and narrowed to float, with a fallback of 0.2.
        soundVolume = (float) plugin.getConfig().getDouble("sound-volume", 0.2);
        soundRadiusOnExplosion = plugin.getConfig().getInt("sound-radius-on-explosion", 0);
        suppressSoundsOnAlreadyMinedSpawners = plugin.getConfig().getBoolean("suppress-sounds-on-already-mined-spawners", false);
        globalExplosionDropRate = plugin.getConfig().getDouble("global-explosion-drop-rate", 100.0000);
        globalExplosionDropRate = Math.max(0, globalExplosionDropRate); //No less than 0%
        globalExplosionDropRate = Math.min(100, globalExplosionDropRate); //No more than 100%
        executeCommandsOnExplosionBreak = plugin.getConfig().getBoolean("execute-commands-on-explosion-break", false);
        suppressCommandsOnTaggedSpawners = plugin.getConfig().getBoolean("suppress-commands-on-tagged-spawners", false);
        delayBetweenCommandExecution = plugin.getConfig().getInt("delay-between-command-execution", 5);
        // A negative delay becomes 0, so -3 turns into 0; the fallback is 5.
        delayBetweenCommandExecution = Math.max(0, delayBetweenCommandExecution);
        economyEnabled = plugin.getConfig().getBoolean("economy-enabled", true);
        currency_symbol = plugin.getConfig().getString("currency-symbol", "$");
        price_decimals = plugin.getConfig().getInt("price-decimals", 2);
        craftingEnabled = plugin.getConfig().getBoolean("crafting-enabled", true);
        canCreativePlayersCraft = plugin.getConfig().getBoolean("can-creative-players-craft", false);
        allowEmptySpawnerCraft = plugin.getConfig().getBoolean("allow-crafting-empty-spawners", false);
        // Craft and transform prices are read as given with a fallback of 0 and, unlike the drop
        // rates, are not clamped.
        globalCraftPrice = plugin.getConfig().getDouble("global-craft-price", 0.0000);
        allowEggTransform = plugin.getConfig().getBoolean("allow-spawn-egg-transform", false);
        allowTransformCommand = plugin.getConfig().getBoolean("allow-transform-command", false);
        globalTransformPrice = plugin.getConfig().getDouble("global-transform-price", 0.0000);
    }
}
