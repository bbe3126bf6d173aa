/*
 * Reshapes the preview result of a spawner recipe before the player takes it. It clears the result
 * when crafting is off, when the world is disabled for a non-operator, or when the license is not
 * premium. Otherwise it sets the spawner's mob from the spawn egg in the grid, adds price lore,
 * and sets a display name. Prices come from the same config and Utilities calls that
 * CraftingListener uses, keyed by the same lower-case mob key. Any error inside is caught and
 * logged as a warning.
 */
package com.selvitro.listeners;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.constructors.SpawnerDisplayData;
import com.selvitro.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class PrepareListener implements Listener {
    private final SelviTro plugin;
    private final ConfigManager config;

    public PrepareListener(SelviTro plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;

    }

    @EventHandler
    public void onPrepare(PrepareItemCraftEvent event) {
        try {
            ItemStack craftingResult = event.getInventory().getResult();
            if (craftingResult == null || craftingResult.getType() != Material.SPAWNER)
                return;
            // The viewer is cast to Player directly, and the null check returns when there is no
            // viewer.
            Player player = (Player) event.getView().getPlayer();
            if (player == null)
                return;
            String worldName = player.getWorld().getName();
            // When crafting is disabled, the result is cleared for everyone, including operators.
            if (!config.settings.craftingEnabled) {
                Utilities.debug(plugin, player,
                        "Craft: &c❌ Prepare: Crafting disabled; suppressing spawner output in world \""
                        + worldName + "\"");
                event.getInventory().setResult(null);
                return;
            }
            boolean isOperator = player.isOp();
            if (isOperator) {
                Utilities.debug(plugin, player,
                        "Permission: ⚠️ Prepare: Player is operator; bypassing crafting restrictions, including world restrictions.");
            }
            // Operators see the result even in a disabled world.
            if (config.isWorldDisabled(worldName) && !isOperator) {
                Utilities.debug(plugin, player, "Craft: ❌ Prepare: world '" + worldName + "' is disabled");
                event.getInventory().setResult(null);
                return;
            }
            // Non-premium players see an empty result slot, so they cannot start the craft from
            // this preview.
            boolean isPremiumUser = plugin.getLicenseRecord().isPremiumUser();
            if (!isPremiumUser) {

                Utilities.debug(plugin, player, "Craft: &enon-premium user detected -> skipping plugin logic");
                event.getInventory().setResult(null);
                return;
            }
            EntityType typeFromEgg = null;
            CraftingInventory inv = event.getInventory();
            ItemStack[] matrix = inv.getMatrix();
            // Every slot is scanned and the last spawn egg found decides the type. The suffix is
            // stripped before the lookup, so ZOMBIE_SPAWN_EGG is looked up as ZOMBIE. With no egg,
            // typeFromEgg stays null and the spawner counts as empty.
            for (ItemStack item : matrix) {
                if (item != null && item.getType().name().endsWith("SPAWN_EGG")) {
                    typeFromEgg = EntityType.fromName(item.getType().name().replace("_SPAWN_EGG", ""));
                }
            }
            ItemMeta itemMeta = craftingResult.getItemMeta();
            BlockStateMeta blockStateMeta = (BlockStateMeta) itemMeta;
            CreatureSpawner spawner = (CreatureSpawner) blockStateMeta.getBlockState();
            // The egg's type is written into the block state, which is put back into the meta at
            // the end.
            spawner.setSpawnedType(typeFromEgg);

            // The key is built exactly as in CraftingListener, so the same price modifier and node
            // naming apply.
            String mobKey = (typeFromEgg == null) ? "empty-spawner"
                    : typeFromEgg.name().toLowerCase(Locale.ROOT);
            double basePrice = config.getBaseCraftPriceFor(typeFromEgg);
            double priceModifier = config.getCraftPriceModifier(player, mobKey);
            double unitPrice = basePrice + priceModifier;
            int posibleCrafts = Utilities.getPossibleCraftCount(inv, player, typeFromEgg);
            List<Component> lore = new ArrayList<>();

            List<String> loreStrings = new ArrayList<>();
            // The label reads "Unit price" when more than one craft is possible, otherwise
            // "Price".
            String priceTitle = posibleCrafts > 1
                    ? "<gradient:#6dd5fa:#2980b9>Unit price:</gradient> <yellow>"
                    : "<gradient:#6dd5fa:#2980b9>Price:</gradient> <yellow>";

            // Real prices appear only when a provider exists and economy is enabled. For example,
            // a unitPrice of 1250 with 3 possible crafts shows a unit line of 1250 and a Total
            // line of 3750.
            if (Utilities.getEconomy() != null && config.settings.economyEnabled) {
                loreStrings.add(priceTitle + config.formatCraftPriceLore(unitPrice));
                if (posibleCrafts > 1) {
                    String bulkPriceString = "<gradient:#6dd5fa:#2980b9>Total:</gradient> <yellow>"
                            + config.formatCraftPriceLore(unitPrice * posibleCrafts);
                    loreStrings.add(bulkPriceString);
                }

            } else {
                // Without an active economy, both lines show the currency symbol followed by 0.
                loreStrings.add(priceTitle + config.settings.currency_symbol + "0");
                if (posibleCrafts > 1) {
                    String bulkPriceString = "<gradient:#6dd5fa:#2980b9>Total:</gradient> <yellow>"
                            + config.settings.currency_symbol + "0";
                    loreStrings.add(bulkPriceString);
                }
            }
            for (String line : loreStrings) {
                // Italic is switched off because Minecraft shows custom item lore in italics by
                // default.
                lore.add(Utilities.buildComponent(line).decoration(TextDecoration.ITALIC, false));
            }
            blockStateMeta.lore(lore);

            // Display data is looked up by entity type, so a null type looks up the empty-spawner
            // entry, if there is one.
            SpawnerDisplayData spawnerDisplayData = config.getSpawnerNames().get(typeFromEgg);
            if (spawnerDisplayData != null && spawnerDisplayData.getName() != null) {
                String name = spawnerDisplayData.getName();
                // Names longer than 70 characters are cut to 70, counting the raw string with any
                // markup, before it is parsed.
                if (name.length() > 70)
                    name = name.substring(0, 70);

                Component spawnerNameComponent = Utilities.buildComponent(name).decoration(TextDecoration.ITALIC,
                        false);
                blockStateMeta.displayName(spawnerNameComponent);
            } else {
                // Fallback: use formatted mob display
                String spawnerName = config.formatMobDisplay(typeFromEgg, true) + " Spawner";
                Component spawnerNameComponent = Utilities.buildComponent(spawnerName)
                        .decoration(TextDecoration.ITALIC, false);
                blockStateMeta.displayName(spawnerNameComponent);
            }
            // Write the modified spawner state back into the item meta
            blockStateMeta.setBlockState(spawner);
            // Setting the meta on the result applies the lore, name and spawner type to the item
            // shown in the result slot.
            craftingResult.setItemMeta(blockStateMeta);
        } catch (Throwable t) {
            // Only the exception message is logged, not its stack trace.
            plugin.getLogger().warning("Error in prepare typed spawner: " + t.getMessage());
        }
    }
}
