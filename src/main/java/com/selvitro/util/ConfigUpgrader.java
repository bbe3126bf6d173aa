package com.selvitro.util;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;

import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigUpgrader {

    /**
     * Returns true when no upgrade is needed or when the merged file was written. Returns false on
     * any exception, after logging it.
     */
    public static boolean runConfigUpgrader(SelviTro plugin, ConfigManager configManager) {
        try {
            plugin.getLogger().info("🔵 [SelviTro] Checking config version for potential upgrade...");

            // 1. Embedded config.yml from JAR (returns a YamlConfiguration)
            InputStreamReader inputStreamReader = new InputStreamReader(plugin.getResource("config.yml"));
            YamlConfiguration jarConfig = YamlConfiguration.loadConfiguration(inputStreamReader);
            inputStreamReader.close();
            // A jar config without "config-version" reads as 0, so any non-negative disk version
            // skips the upgrade.
            double jarConfigVersion = jarConfig.getDouble("config-version", 0);

            // 2. Installed config.yml in plugin folder
            double diskConfigVersion = configManager.settings.configVersion;

            plugin.getLogger().info("📃 Disk config version: " + diskConfigVersion + " | 📃 Jar Version: " + jarConfigVersion);

            // 3. If disk config is newer or same, skip upgrading
            if (diskConfigVersion >= jarConfigVersion) {
                plugin.getLogger().info("✅ Config version is up to date (disk: " + diskConfigVersion + ", jar: " + jarConfigVersion + "). No upgrade needed.");
                return true;
            }

            // ----------------------------
            // === Section 1: Upgrade ==
            // ----------------------------

            // Copy the current (disk) config in memory
            FileConfiguration diskConfig = plugin.getConfig(); // Already loaded disk config
            // getKeys(true) yields both section paths and leaf paths, so the copy holds every
            // level.
            YamlConfiguration oldConfCopy = new YamlConfiguration();
            for (String key : diskConfig.getKeys(true)) {
                oldConfCopy.set(key, diskConfig.get(key));
            }

            // Carry over user values to the new jar config with content-aware checks
            for (String key : jarConfig.getKeys(true)) {
                // The jar's version is kept so the saved file records the new version.
                if ("config-version".equals(key)) continue;
                // Only keys present in the jar template are written. Disk keys absent from it are
                // not carried into the saved file.
                if (!oldConfCopy.contains(key)) continue;

                Object oldVal = oldConfCopy.get(key);

                // Skip if oldVal is "empty" (null, empty map/list, empty section)
                if (oldVal == null) continue;
                if (oldVal instanceof Map<?,?> m && m.isEmpty()) continue;
                if (oldVal instanceof List<?> l && l.isEmpty()) continue;
                // Empty values are skipped so the jar's defaults for that key survive instead of
                // being blanked.
                if (oldVal instanceof ConfigurationSection configurationSection && configurationSection.getKeys(false).isEmpty()) continue;
                // A section whose keys the jar's section all holds is merged key by key, so the
                // jar's new keys in it stay. One with keys of its own (a per-mob map) is kept whole.
                if (oldVal instanceof ConfigurationSection section && jarConfig.isConfigurationSection(key)
                        && jarConfig.getConfigurationSection(key).getKeys(false).containsAll(section.getKeys(false))) continue;

                // Otherwise, always override:
                jarConfig.set(key, oldVal);
            }

            // ----------------------
            // === Section 2: Save ==
            // ----------------------
            // Carries over only real user settings,
            // always taking the updated config-version from the jar
            File file = new File(plugin.getDataFolder(), "config.yml");
            // Overwrites the disk file with the merged jar config. The reload then rebuilds the
            // loaded settings from the merged values.
            jarConfig.save(file);
            configManager.reload(); // Reload in memory
            plugin.getLogger().info("✅ Config upgrade successful! Updated from version " + diskConfigVersion + " to " + jarConfigVersion);

            return true;
        } catch (Exception e) {
            String headerMessage = "&c[SelviTro] ⚠️ Fatal error during config upgrade.&f";
            String reasonMessage = "&eReason: &f" + e.getMessage() + "&f";
            String corruptionHint = "&6Your config.yml may be corrupted or unreadable.&f";
            String recoveryInstruction = "&bPlease delete it and let the plugin regenerate a fresh one.&f";
            String finalMessage = String.join("\n", headerMessage, reasonMessage, corruptionHint, recoveryInstruction);
            plugin.getComponentLogger().info(Utilities.buildComponent(finalMessage));
            e.printStackTrace();
            return false;
        }
    }


}
