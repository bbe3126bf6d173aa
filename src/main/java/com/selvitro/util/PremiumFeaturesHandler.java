/*
 * Registers two shaped spawner recipes for premium licenses and unlocks them for the players
 * online at that moment. The license is read on an async task. Only when it is premium is the
 * recipe work handed back to the main thread, where the lookups, registration and discovery run.
 * Each recipe is registered only if its key is not already known to the server, so calling
 * handlePremiumFeatures again, such as after a reload, does not add it twice.
 */
package com.selvitro.util;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.internal.LicenseRecord;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;

public class PremiumFeaturesHandler {

    public static void handlePremiumFeatures(SelviTro plugin, ConfigManager configManager, LicenseRecord licenseRecord) {
        // Check the license off the main thread
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            if (!licenseRecord.isPremiumUser()) return;

            // Schedule the recipe registration on the main thread
            Bukkit.getScheduler().runTask(plugin, () -> {
                // These keys must match the ones built in the two register methods, or the lookups
                // after registration find nothing.
                final NamespacedKey EGGED_RECIPE_KEY = new NamespacedKey(plugin, "spawner_from_egg");
                final NamespacedKey EMPTY_RECIPE_KEY = new NamespacedKey(plugin, "spawner_empty");

                Recipe eggedSpawnerRecipe = Bukkit.getRecipe(EGGED_RECIPE_KEY);
                Recipe emptySpawnerRecipe = Bukkit.getRecipe(EMPTY_RECIPE_KEY);

                if(eggedSpawnerRecipe == null) {
                    registerGenericSpawnerRecipe(plugin);
                    // Looked up again to learn whether registration worked; after a failed
                    // addRecipe it stays null and its discovery is skipped below.
                    eggedSpawnerRecipe = Bukkit.getRecipe(EGGED_RECIPE_KEY);
                }

                if(emptySpawnerRecipe == null) {
                    registerEmptySpawnerRecipe(plugin);
                    emptySpawnerRecipe = Bukkit.getRecipe(EMPTY_RECIPE_KEY);
                }

                // Enable recipe discovery (safe, since recipes may be null)
                try {
                    // Only players online now get the recipes; anyone who joins later is not
                    // handled here.
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        if (eggedSpawnerRecipe != null) p.discoverRecipe(EGGED_RECIPE_KEY);
                        if (emptySpawnerRecipe != null) p.discoverRecipe(EMPTY_RECIPE_KEY);
                    }
                } catch (Exception ignore) {
                }
            });
        });
    }

    // Registers a shaped recipe for crafting spawners using iron bars and spawn eggs.
    private static void registerGenericSpawnerRecipe(SelviTro plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "spawner_from_egg");
        ShapedRecipe recipe = new ShapedRecipe(key, new ItemStack(Material.SPAWNER));

        recipe.shape(
                "III",
                "IEI",
                "III"
        );
        recipe.setIngredient('I', Material.IRON_BARS);

        // Every material whose name ends in _SPAWN_EGG is accepted in the centre, so any egg gives
        // the same result: a plain SPAWNER item with no mob type set.
        List<Material> eggs = Arrays.stream(Material.values())
                .filter(m -> m.name().endsWith("_SPAWN_EGG"))
                .toList();
        recipe.setIngredient('E', new RecipeChoice.MaterialChoice(eggs));
        try {
            Bukkit.addRecipe(recipe);
        } catch(IllegalStateException e) {
            String line1 = "Failed to register crafting recipe for spawners with spawn eggs. Crafting will not work.\n";
            String line2 = "Please try reloading the plugin again.\n";
            String line3 = "Error: " + e.getMessage();
            plugin.getLogger().warning(line1 + line2 + line3);
        }

    }

    // Registers a shaped recipe for crafting empty spawners.
    private static void registerEmptySpawnerRecipe(SelviTro plugin) {
        NamespacedKey key = new NamespacedKey(plugin, "spawner_empty");
        ShapedRecipe recipe = new ShapedRecipe(key, new ItemStack(Material.SPAWNER));

        // Eight iron bars around an empty centre; the blank in the middle row is what tells this
        // recipe apart from the egg recipe.
        recipe.shape(
                "III",
                "I I",
                "III"
        );
        recipe.setIngredient('I', Material.IRON_BARS);
        try {
            Bukkit.addRecipe(recipe);
        } catch(IllegalStateException e) {
            String line1 = "Failed to register crafting recipe for empty spawners. Crafting will not work.\n";
            String line2 = "Please try reloading the plugin again.\n";
            String line3 = "Error: " + e.getMessage();
            plugin.getLogger().warning(line1 + line2 + line3);
        }
    }
}
