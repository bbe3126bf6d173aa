package com.selvitro.util;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.constructors.LegacyColors;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public class Utilities {

    /**
     * Builds a component from a string, handling MiniMessage and legacy color codes.
     *
     * @param string The string to build a component from.
     * @return A valid Adventure component.
     */
    public static Component buildComponent(String string) {
        // Check if the string contains MiniMessage tags
        if (string.contains("<") && string.contains(">")) {
            return MiniMessage.miniMessage().deserialize(string);
        }

        // Replace § character with & for compatibility
        string = string.replace("§", "&");

        // Deserialize legacy color codes
        return LegacyComponentSerializer.legacyAmpersand().deserialize(string);
    }


    /**
     * Drops bars and a spawn egg when a spawner is broken.
     * Only drops the egg if the spawner's mob type is known and has a spawn egg material.
     *
     * @param plugin          The main plugin instance.
     * @param configManager   The plugin's config.
     * @param player          The player breaking the spawner (can be null).
     * @param location        The location where the spawner was broken.
     * @param spawnerMobType  The mob type of the spawner being broken.
     */
    public static void dropBarsAndEgg(
            @NotNull final SelviTro plugin,
            @NotNull final ConfigManager configManager,
            final Player player,
            @NotNull final Location location,
            EntityType spawnerMobType
    ) {
        // Runs one tick later so the block state shows whether the break actually happened. The
        // spawner check below relies on this delay.
        Bukkit.getScheduler().runTask(plugin, () -> {
            final Block block = location.getBlock();
            String mobName = configManager.formatMobDisplay(spawnerMobType, true);

            // Skip if the block is still a spawner (the break did not go through)
            if (block.getType() == Material.SPAWNER) {
                return;
            }

            // Check if dropping bars and egg on spawner destroy is enabled
            if (!configManager.settings.dropIronBarsAndEggOnSpawnerDestroy) {
                debug(plugin, player, "Break:\n&cDrop bars and egg on spawner destroy is disabled in config.");
                return;
            }


            // Check if prevent-spawner-break-if-no-conditions-met is enabled
            if (configManager.settings.preventBreakIfNoConditionsMet) {
                String reason = "Drop bars and egg on spawner destroy was canceled due to setting \"prevent-spawner-break-if-no-conditions-met\".";
                debug(plugin, player, "Break:\n&c" + reason);
                return;
            }

            // Check if the player is in creative mode
            if (player != null && player.getGameMode() == GameMode.CREATIVE) {
                debug(plugin, player, "Break:\n&cPlayer is in creative mode; skipping drop bars and egg on spawner destroy.");
                return;
            }

            // Drop iron bars
            int barCount = 8;
            ItemStack bars = new ItemStack(Material.IRON_BARS, barCount);
            // Items drop two blocks above the broken block's location.
            block.getWorld().dropItemNaturally(block.getLocation().add(0, 2, 0), bars);
            debug(plugin, player, "Break:\n&aDropped " + barCount + " iron bars for " + mobName + " spawner.");

            // Only drop the egg if the mob type is known
            if (spawnerMobType == null) {
                return;
            }

            // Drop a single spawn egg of the correct type
            int eggCount = 1;
            // For example, ZOMBIE becomes "ZOMBIE_SPAWN_EGG". Entity types with no egg material
            // make getMaterial return null, which is handled below.
            String eggType = spawnerMobType.name().toUpperCase(Locale.ROOT) + "_SPAWN_EGG";
            Material eggMaterial = Material.getMaterial(eggType);
            if (eggMaterial == null) {
                debug(plugin, player, "Break:\n&cFailed to drop spawn egg for " + mobName + " spawner. Material not found for " + eggType);
                return;
            }

            ItemStack egg = new ItemStack(eggMaterial, eggCount);
            block.getWorld().dropItemNaturally(block.getLocation().add(0, 2, 0), egg);
            debug(plugin, player, "Break:\n&aDropped " + eggCount + " spawn eggs for " + mobName + " spawner.");
        });
    }

    /**
     * A utility method for debugging for SelviTro
     *
     * @param plugin        Main plugin instance.
     * @param player        The player to send the message to (null for console).
     * @param message       The message to send.
     */
    public static void debug(
            final SelviTro plugin,
            final Player player,
            String message
    ) {
        final ConfigManager config = plugin.getConfigManager();
        // Returns before any string work, so disabled debugging costs only this lookup.
        if (!config.settings.debug) {
            return;
        }

        // Styling some specific cases
        if (message.startsWith("General:")) {
            message = "&a⚙️ " + message;
        }
        if (message.startsWith("Craft:")) {
            message = "&5⚒️ " + message;
        }
        if (message.startsWith("Place:")) {
            message = "&9📦 " + message;
        }
        if (message.startsWith("Break:")) {
            message = "&2⛏️ " + message;
        }
        if (message.startsWith("Transform:")) {
            message = "&d🧬 " + message;
        }
        if (message.startsWith("Explosion:")) {
            message = "&6💥 " + message;
        }

        // The "&r" resets the debugger colour, so the category colour starts fresh on the next
        // line.
        String prefix = "&a🪲[Debugger]\n&r";
        message = prefix + message;

        // Build the component
        Component debugMsg = buildComponent(message);

        // Send to console
        plugin.getComponentLogger().info(debugMsg);

        // Send to player if applicable.
        if (player != null) {
            // The console gets the message right away, while the player gets it 10 ticks later,
            // about half a second at 20 ticks per second.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                player.sendMessage(debugMsg);
            }, 10L);
        }
    }


    /**
     * Helper method for sending a message to a command sender.
     *
     * @param plugin  The main plugin instance.
     * @param sender  Command sender to send message to, can be null.
     * @param message The message to send.
     */
    public static void sendMessage(SelviTro plugin, CommandSender sender, String message) {
        // A null sender falls through to the console logger.
        if (sender != null) {
            sender.sendMessage(buildComponent(message));
        } else {
            plugin.getComponentLogger().info(buildComponent(message));
        }
    }


    /**
     * A simple helper for sending player messages with MiniMessage support.
     *
     * @param player  The player to send the message to.
     * @param message The message to send.
     */
    public static void sendPlayerMsg(
            @NotNull final Player player,
            @NotNull final String message
    ) {
        // An empty message sends nothing instead of a blank chat line.
        if (message.length() <= 0) {
            return;
        }
        final Component msgComponent = Utilities.buildComponent(message);
        player.sendMessage(msgComponent);
    }

    /**
     * Constructs a string representation of the current plugin configuration.
     *
     * @param config    The ConfigManager instance.
     * @param isPremium Whether the premium status should be shown as enabled.
     * @return A formatted string snapshot of the configuration.
     */
    public static String buildConfigSnapshotString(ConfigManager config, boolean isPremium) {
        StringBuilder sb = new StringBuilder();

        // Line1 and line3 are the top and bottom of a frame around the title on line2. Keep their
        // lengths equal so the frame lines up.
        String line1 = LegacyColors.LIGHT_PURPLE + "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557";
        String line2 = LegacyColors.GOLD + "      SelviTro Configuration Snapshot";
        String line3 = LegacyColors.LIGHT_PURPLE + "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d";

        sb
                .append(line1).append('\n')
                .append(line2).append('\n')
                .append(line3).append('\n');

        sb.append(LegacyColors.GREEN).append("------------------------------------------------").append('\n');
        sb.append(LegacyColors.GRAY).append("Premium: ").append(isPremium ? (LegacyColors.GREEN + "✔️ Yes") : (LegacyColors.RED + "❌ No")).append('\n');
        sb.append(LegacyColors.GRAY).append("Config version: " + LegacyColors.WHITE).append(config.settings.configVersion).append('\n');
        sb.append(LegacyColors.GRAY).append("------------------------------------------------").append('\n');

        String prettyReqEnchantments = config.eligibleEnchantments.entrySet().stream()
                .map(e -> "[" + e.getKey() + " " + e.getValue() + "]")
                .collect(Collectors.joining(" "));

        String prettyReqTools = config.eligibleTools.stream()
                .map(t -> "[" + t.name().toLowerCase() + "]")
                .collect(Collectors.joining(" "));

        sb.append(LegacyColors.GRAY).append("Eligible tools: " + LegacyColors.WHITE).append(prettyReqTools).append('\n');
        sb.append(LegacyColors.GRAY).append("Eligible Enchantments: " + LegacyColors.WHITE).append(prettyReqEnchantments).append('\n');
        sb.append(LegacyColors.GRAY).append("------------------------------------------------").append('\n');
        sb.append(LegacyColors.GRAY).append("Disabled worlds: " + LegacyColors.WHITE).append(String.join(", ", config.settings.disabledWorlds)).append('\n');
        sb.append(LegacyColors.GRAY).append("Xp-on-success: " + LegacyColors.WHITE).append(config.settings.xpOnSuccess).append('\n');
        sb.append(LegacyColors.GRAY).append("Only-untagged-spawners-drop-xp: " + LegacyColors.WHITE).append(config.settings.onlyUntaggedSpawnersDropXp).append('\n');
        sb.append(LegacyColors.GRAY).append("------------------------------------------------").append('\n');
        sb.append(LegacyColors.GRAY).append("Global-drop-rate: " + LegacyColors.WHITE).append(config.settings.globalDropRate).append('\n');
        sb.append(LegacyColors.GRAY).append("------------------------------------------------").append('\n');
        sb.append(LegacyColors.GRAY).append("Global-explosion-drop-rate: " + LegacyColors.WHITE).append(config.settings.globalExplosionDropRate).append('\n');
        sb.append(LegacyColors.GRAY).append("------------------------------------------------").append('\n');
        sb.append(LegacyColors.GRAY).append("Economy-enabled: " + LegacyColors.WHITE).append(config.settings.economyEnabled).append('\n');
        sb.append(LegacyColors.GRAY).append("------------------------------------------------").append('\n');
        sb.append(LegacyColors.GRAY).append("Crafting-enabled: " + LegacyColors.WHITE).append(config.settings.craftingEnabled).append('\n');
        sb.append(LegacyColors.GRAY).append("Global-craft-price: " + LegacyColors.WHITE).append(config.settings.globalCraftPrice).append('\n');
        sb.append(LegacyColors.GRAY).append("Allow-crafting-empty-spawners: " + LegacyColors.WHITE).append(config.settings.allowEmptySpawnerCraft).append('\n');
        sb.append(LegacyColors.GRAY).append("------------------------------------------------").append('\n');
        sb.append(LegacyColors.GRAY).append("allow-spawn-egg-transform: " + LegacyColors.WHITE).append(config.settings.allowEggTransform).append('\n');
        sb.append(LegacyColors.GRAY).append("Global-transform-price: " + LegacyColors.WHITE).append(config.settings.globalTransformPrice).append('\n');
        sb.append(LegacyColors.GRAY).append("------------------------------------------------").append('\n');
        sb.append(LegacyColors.GRAY).append("Execute-commands-on-explosion-break: " + LegacyColors.WHITE).append(config.settings.executeCommandsOnExplosionBreak).append('\n');
        sb.append(LegacyColors.GRAY).append("Suppress-commands-on-tagged-spawners: " + LegacyColors.WHITE).append(config.settings.suppressCommandsOnTaggedSpawners).append('\n');
        sb.append(LegacyColors.GRAY).append("------------------------------------------------").append('\n');
        sb.append(LegacyColors.GRAY).append("Commands-on-successful-break-drop: " + LegacyColors.WHITE).append(String.join(";", config.commandsOnSuccessfulBreak)).append('\n');
        sb.append(LegacyColors.GRAY).append("Commands-on-fail-break-drop: " + LegacyColors.WHITE).append(String.join(";", config.commandsOnFailedBreak)).append('\n');
        sb.append(LegacyColors.GREEN).append("------------------------------------------------").append(LegacyColors.RESET).append('\n');

        // Remove MiniMessage tags from the final string.
        return sb.toString().replace("<", "").replace(">", "");
    }

    /** Ensures bundled resource files exist in the plugin data folder. */
    public static void provisionBundledResources(SelviTro plugin) {
        ensureResourceExists(plugin, "config.yml");
        ensureResourceExists(plugin, "messages.yml");
        ensureResourceExists(plugin, "patreon-license.yml");
        ensureResourceExists(plugin, "spawner-names.yml");
        ensureResourceExists(plugin, "documentation.md");
        ensureResourceExists(plugin, "shops.yml");
    }

    /** Saves a bundled resource to disk if it does not already exist. */
    private static void ensureResourceExists(SelviTro plugin, String resourceName) {
        File target = new File(plugin.getDataFolder(), resourceName);
        // Existing files are never overwritten, so user edits survive a reload. Skipping here also
        // avoids the warning saveResource logs when the file already exists.
        if (target.exists())
            return;
        plugin.saveResource(resourceName, false);
    }

    /**
     * Resolves and registers command aliases dynamically based on the config.
     * Aliases are lowercased, de-duplicated and limited to 5; "ssx" is used if none are configured.
     *
     * @param plugin The plugin instance.
     * @param config The plugin's config.
     */
    public static void resolveAliases(
            final SelviTro plugin,
            final FileConfiguration config
    ) {
        // Bukkit returns an empty list when the "aliases" key is missing, so the "ssx" default
        // also covers an absent key.
        List<String> configuredList = config.getStringList("aliases");
        Set<String> aliases = new HashSet<>();
        if (configuredList.isEmpty()) {
            configuredList.add("ssx");
        }

        // Lowercasing happens before the duplicate check, so "SSX" and "ssx" count as one alias.
        for (String alias : configuredList) {
            aliases.add(alias.toLowerCase(Locale.ROOT));
            // Stops once five distinct aliases are collected. Any configured entries after that
            // are ignored.
            if (aliases.size() >= 5) {
                break;
            }
        }

        // The list is rebuilt from a HashSet, so alias order does not follow the config order.
        configuredList = new ArrayList<>(aliases);
        PluginCommand cmd = plugin.getCommand("selvitro");
        cmd.setAliases(configuredList);

        boolean plural = aliases.size() > 1;
        String aliasesNames = aliases.size() > 0 ? String.join(", ", aliases) : "none";
        String successMsg = "&aSuccessfully loaded " + aliases.size() + (plural
                ? " aliases!\n&aConfigured aliases: &9"
                : " alias!\n&aConfigured alias: &9") +
                aliasesNames;
        String failMsg = "&eWarning, no aliases were found in the config.";
        String msg = aliases.size() > 0 ? successMsg : failMsg;
        // A null sender sends the result to the console logger.
        Utilities.sendMessage(plugin, null, msg);
    }

    /*
    *
    * SECTION - Vault integration without actual dependencies
    *
    * The following code is used to integrate the Vault API without actually having the Vault API as a dependency.
    * These methods are used to get the economy, charge players, and get the player's balance.
    * */

    /**
     * Gets the economy object from Vault using reflection.
     * This method checks if Vault is installed and retrieves the Economy provider.
     *
     * @return The economy object or null if not available
     */
    public static Object getEconomy() {
        // Check if Vault is installed
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) {
            return null;
        }

        // Everything goes through reflection so the plugin loads without Vault on the classpath.
        // Catching Throwable also covers a missing class, which raises ClassNotFoundException or
        // NoClassDefFoundError.
        try {
            // Get the Economy class
            Class<?> ecoClazz = Class.forName("net.milkbowl.vault.economy.Economy");

            // Get the service provider
            Object reg = Bukkit.getServicesManager().getRegistration(ecoClazz);
            // No registration means Vault is installed but no economy plugin has registered a
            // provider.
            if (reg == null)
                return null;

            // Get the provider from the registration
            Method getProvider = reg.getClass().getMethod("getProvider");
            return getProvider.invoke(reg);
        } catch (Throwable t) {
            // Economy not available; errors are not logged
            return null;
        }
    }

    /**
     * Withdraws money from a player using reflection.
     * This method safely calls Vault's withdrawPlayer method without requiring Vault as a dependency.
     *
     * @param player       The player to charge
     * @param chargeAmount The amount to charge
     * @return true if the transaction was successful, false otherwise
     */
    public static boolean charge(Player player, double chargeAmount) {
        return transact("withdrawPlayer", player, chargeAmount);
    }

    /**
     * Pays money to a player using reflection, the counterpart of charge.
     * This method safely calls Vault's depositPlayer method without requiring Vault as a dependency.
     *
     * @param player        The player to pay
     * @param depositAmount The amount to pay
     * @return true if the transaction was successful, false otherwise
     */
    public static boolean deposit(Player player, double depositAmount) {
        return transact("depositPlayer", player, depositAmount);
    }

    /**
     * Calls one of Vault's withdrawPlayer or depositPlayer by reflection and reads its response.
     */
    private static boolean transact(String methodName, Player player, double amount) {
        // Get the economy object
        Object eco = getEconomy();
        if (eco == null)
            return false;

        try {
            // Get the withdrawPlayer or depositPlayer method
            Method transaction = eco.getClass().getMethod(methodName, OfflinePlayer.class, double.class);

            // Call it
            Object response = transaction.invoke(eco, player, amount);

            // Get the transactionSuccess method
            Method transactionSuccess = response.getClass().getMethod("transactionSuccess");

            // Check if the transaction was successful
            Object success = transactionSuccess.invoke(response);
            // Only a Boolean true counts as success. A null or non-Boolean result gives false.
            return success instanceof Boolean b && b;
        } catch (Throwable e) {
            // Any reflection or transaction failure counts as an unsuccessful transaction
            return false;
        }
    }

    /**
     * Gets a player's balance using reflection.
     * This method safely calls Vault's getBalance method without requiring Vault as a dependency.
     *
     * @param player   The player to get the balance of
     * @param economy  The economy object from Vault
     * @return The player's balance, or 0 if an error occurs or Vault is not available
     */
    public static double getPlayerBalance(Player player, Object economy) {
        // The caller supplies the economy object, usually from getEconomy. A null economy means no
        // Vault provider.
        if (economy == null)
            return 0;

        try {
            // Get the getBalance method
            Method getBalance = economy.getClass().getMethod("getBalance", OfflinePlayer.class);

            // Call getBalance
            Object result = getBalance.invoke(economy, player);

            // A result that is not a Number, including null, is read as a zero balance.
            if (!(result instanceof Number n)) return 0;

            return n.doubleValue();
        } catch (Throwable ignored) {
            // Errors are not logged; fall back to a zero balance
            return 0;
        }
    }

    /**
     * Gets the number of times a player should be able to craft a spawner based on the crafting grid.
     *
     * @param craftingInventory The crafting inventory
     * @param player            The player
     * @param spawnerType       The type of spawner to craft, can be null
     * @return The number of possible crafts (0 if not enough ingredients)
     */
    public static int getPossibleCraftCount(CraftingInventory craftingInventory, Player player, EntityType spawnerType) {
        // Missing inventory or player means no craft is possible, rather than an error.
        if (craftingInventory == null || player == null) {
            return 0;
        }

        // Get the crafting matrix
        ItemStack[] matrixIngredients = craftingInventory.getMatrix();

        if (matrixIngredients == null) {
            return 0;
        }

        // Count bars and eggs in the crafting grid
        int totalIronBars = 0;
        int totalSpawnEggs = 0;

        for (ItemStack stack : matrixIngredients) {
            // Empty grid slots are null and are skipped.
            if (stack == null)
                continue;

            Material type = stack.getType();

            // Only iron bars and spawn eggs are counted. Every other item in the grid is ignored.
            if (type != Material.IRON_BARS && !type.name().endsWith("_SPAWN_EGG")) {
                continue;
            }

            if (type == Material.IRON_BARS) {
                totalIronBars += stack.getAmount();
                continue;
            }

            // Eggs of any mob are summed together. The result does not check that they match
            // spawnerType.
            if (type.name().endsWith("_SPAWN_EGG")) {
                totalSpawnEggs += stack.getAmount();
                continue;
            }
        }


        // Calculate how many empty spawners the player can create based on iron bars
        int possibleCraftsWithIronBars = totalIronBars / 8;

        // If no specific spawner type is given, return the crafts possible with iron bars
        if (spawnerType == null) {
            // With no spawner type given, eggs are not needed, so only the bar count limits empty
            // spawner crafts.
            return possibleCraftsWithIronBars;
        }

        // Otherwise, return the minimum of iron-based crafts and spawn egg count
        return Math.min(possibleCraftsWithIronBars, totalSpawnEggs);
    }
    // !SECTION
}
