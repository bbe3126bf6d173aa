/*
 * Takes over crafts whose result is a spawner and performs them itself. It checks world, config,
 * license, creative mode, empty-spawner and permission rules and the ingredient count, then prices
 * the order and charges through the economy when one is active. On success it uses up the grid and
 * delivers the built spawner. A CraftListenerContext filled in by onCraft carries every value
 * along the way. fireCraftEvent turns that context into a delayed SpawnerCraftEvent for the
 * creative, permission, ingredient, funds and success outcomes. consumeIngredients and giveOrDrop
 * run only once a branch has chosen to complete the craft, always after the result slot is set to
 * air.
 */
package com.selvitro.listeners;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.api.event.SpawnerCraftEvent;
import com.selvitro.constructors.CraftListenerContext;
import com.selvitro.util.SpawnerBuilder;
import com.selvitro.util.Utilities;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

public class CraftingListener implements Listener {
    private final SelviTro plugin;
    private final ConfigManager config;

    public CraftingListener(SelviTro plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;

    }

    /**
     * Because of ignoreCancelled, this handler does not run when another listener has already
     * cancelled the craft.
     */
    @EventHandler(ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        CraftingInventory craftingInventory = event.getInventory();
        ItemStack craftingResult = craftingInventory.getResult();
        // Any result other than a spawner returns at once, so crafting of every other item is left
        // to vanilla.
        if (craftingResult == null || craftingResult.getType() != Material.SPAWNER)
            return;
        CraftListenerContext context = new CraftListenerContext();

        // The pattern match yields null for a non-player clicker, and the next check then returns.
        context.player = (event.getWhoClicked() instanceof Player p) ? p : null;
        if (context.player == null)
            return;

        context.world = context.player.getWorld();
        context.worldName = context.world.getName();
        // Unlike the later gates, this early return does not cancel the event.
        if (config.isWorldDisabled(context.worldName)) {
            Utilities.debug(plugin, context.player, "Craft: &c❌ World  \"" + context.worldName + "\" is disabled");
            return;
        }
        // The operator flag lets the player pass the crafting-disabled, creative, empty-spawner
        // and permission gates below.
        context.isOperator = context.player.isOp();
        context.isCreative = context.player.getGameMode() == GameMode.CREATIVE;
        // The clone fixes the position at craft time, because the SpawnerCraftEvent is built 40
        // ticks later, when the player may have moved.
        context.clonedLocation = context.player.getLocation().clone();

        if (context.isOperator) {
            String msg = "Craft: &e⚠️ Warning! &fYou are either an OP or have the OWNER rank, and these 2 override plugin restrictions! Please be mindful when debugging!";
            Utilities.debug(plugin, context.player, msg);
        }
        // Only non-operators are stopped here; they get the craft cancelled.
        if (!config.settings.craftingEnabled && !context.isOperator) {
            Utilities.debug(plugin, context.player, "Craft: &c❌ Crafting disabled by config, returning.");
            event.setCancelled(true);
            return;
        }

        // -------------------
        // premium/license gate
        // -------------------
        boolean isPremiumUser = plugin.getLicenseRecord().isPremiumUser();
        // Non-premium players get the craft cancelled and a message, before any pricing or
        // building takes place.
        if (!isPremiumUser) {

            Utilities.debug(plugin, context.player,
                    "Craft: &rnon-premium user detected -> skipping plugin logic");
            context.player.sendMessage(
                    Utilities.buildComponent("&4Sorry but this feature is reserved for premium users only."));
            event.setCancelled(true);

            return;
        }
        // Cancelling here stops the vanilla craft on every remaining path, so each branch below
        // must hand out the spawner itself or give nothing.
        event.setCancelled(true);
        // spawnerType stays null when the meta is not a spawner block state; from then on null
        // means an empty spawner.
        if (craftingResult.getItemMeta() instanceof BlockStateMeta meta
                && meta.getBlockState() instanceof CreatureSpawner creatureSpawner) {
            context.spawnerType = creatureSpawner.getSpawnedType();

        }

        // The provider may be null. That case is handled later as a free craft and is also passed
        // to getPlayerBalance.
        Object economyProvider = Utilities.getEconomy();

        // mobKey drives both the price modifier lookup and the permission node. For example,
        // ZOMBIE becomes "zombie", checked as selvitro.craft.zombie.
        context.mobKey = (context.spawnerType == null) ? "empty-spawner"
                : context.spawnerType.name().toLowerCase(Locale.ROOT);
        context.spawnerMobName = config.formatMobDisplay(context.spawnerType, true);
        context.basePrice = config.getBaseCraftPriceFor(context.spawnerType);
        context.priceModifier = config.getCraftPriceModifier(context.player, context.mobKey);
        // Unit price is base plus modifier; for example, base 1000 and modifier 250 give 1250.
        context.unitPrice = context.basePrice + context.priceModifier;
        int possibleCraftCount = Utilities.getPossibleCraftCount(craftingInventory, context.player,
                context.spawnerType);
        // A shift-click orders every craft the grid allows, otherwise one. For example, a
        // possibleCraftCount of 3 with unitPrice 1250 gives orderAmount 3 and finalPrice 3750.
        context.orderAmount = event.isShiftClick() ? possibleCraftCount : 1;

        context.finalPrice = context.orderAmount * context.unitPrice;
        context.formatedFinalPrice = config.formatCraftPriceLore(context.finalPrice);
        // The balance is read before any charge and read again after a successful charge.
        context.playerBalance = Utilities.getPlayerBalance(context.player, economyProvider);
        // The affordability check is worked out here but only consulted after the three free
        // branches have had their chance.
        boolean canPlayerAfford = context.playerBalance >= context.finalPrice;
        // The spawner is built once, before the gates, so every success branch delivers the same
        // item, requested with orderAmount as its count.
        ItemStack newSpawnerItem = SpawnerBuilder.buildSpawner(context.player, context.spawnerType, context.orderAmount,
                false, isPremiumUser);

        // In creative mode with creative crafting off, non-operators get a message and a FAILURE
        // event with charged false.
        if (context.isCreative && !config.settings.canCreativePlayersCraft) {
            if (!context.isOperator) {

                Utilities.debug(plugin, context.player, "&5Craft: &c❌ Action: Creative crafting is disabled, returning.");

                Component msg = Utilities.buildComponent(config.messages.cannot_craft_while_in_creative);
                context.player.sendMessage(msg);
                context.reason = "creative-crafting-disabled";
                fireCraftEvent(SpawnerCraftEvent.Result.FAILURE, context, false);
                return;
            }
        }

        // With empty spawners disallowed, a non-operator gets a message and the method returns
        // without firing an event.
        if (context.spawnerType == null && !config.settings.allowEmptySpawnerCraft) {
            if (!context.isOperator) {
                context.player
                        .sendMessage(Utilities.buildComponent(config.messages.cannot_craft_empty_spawner));

                Utilities.debug(plugin, context.player, "Craft: &c❌ Empty spawner: disallowed by config");
                return;
            }
        }

        // Permission checks
        context.hasCraftTypePermission = context.player
                .hasPermission("selvitro.craft." + context.mobKey);
        context.hasCraftWildPermission = context.player.hasPermission("selvitro.craft.*");

        context.hasCraftAnyPermission = context.player.hasPermission("selvitro.craft.any");
        // Any one of three nodes is enough. For a skeleton spawner that is
        // selvitro.craft.skeleton, selvitro.craft.* or selvitro.craft.any.
        boolean hasPerms = context.hasCraftTypePermission
                || context.hasCraftWildPermission || context.hasCraftAnyPermission;
        if (!hasPerms) {
            // Operators without any of these nodes fall through and continue the craft.
            if (!context.isOperator) {
                // The message fills {mob} with the display name and {order-amount} with the count
                // being attempted.
                String noPermMsg = config.messages.craft_no_permission.replace("{mob}",
                        context.spawnerMobName);

                noPermMsg = noPermMsg.replace("{order-amount}", String.valueOf(context.orderAmount));
                context.player.sendMessage(Utilities.buildComponent(noPermMsg));
                context.reason = "missing-permission";

                fireCraftEvent(SpawnerCraftEvent.Result.FAILURE, context, false);

                Utilities.debug(plugin, context.player,
                        "Craft: &c❌ missing permission for " + context.mobKey);
                return;
            }
        }
        // This catches a grid that cannot make even one spawner. A plain click still has
        // orderAmount 1 at this point, while a shift-click would have 0.
        if (possibleCraftCount <= 0) {

            Utilities.debug(plugin, context.player,
                    "Craft: &c❗ insufficient ingredients mob:" + context.spawnerMobName);
            context.reason = "insufficient-ingredients";

            fireCraftEvent(SpawnerCraftEvent.Result.FAILURE, context, false);
            return;
        }
        // Economy-disabled
        String successMsg = config.messages.craft_charged;
        // The placeholders shared by all success messages are filled once here. {price} is left
        // for each branch, because free branches show zero and the paid branch shows the formatted
        // total.
        successMsg = successMsg.replace("{spawner/s}", context.orderAmount == 1 ? "spawner" : "spawners");
        successMsg = successMsg.replace("{mob}", context.spawnerMobName);
        successMsg = successMsg.replace("{order-amount}", String.valueOf(context.orderAmount));
        // With economy off in config the craft is free, even when a provider is present.
        if (!config.settings.economyEnabled) {

            Utilities.debug(plugin, context.player,
                    "Craft: &c❗ economy disabled. Crafting for free.");
            successMsg = successMsg.replace("{price}", config.messages.currency_symbol + "0");
            context.player.sendMessage(Utilities.buildComponent(successMsg));
            // Each free branch repeats the paid path's delivery order: empty the result slot, take
            // the ingredients, hand over the item, then fire SUCCESS with charged false.
            craftingInventory.setResult(new ItemStack(Material.AIR));
            consumeIngredients(craftingInventory, context.orderAmount);
            giveOrDrop(event, context.player, newSpawnerItem);
            context.reason = "economy-disabled";
            fireCraftEvent(SpawnerCraftEvent.Result.SUCCESS, context, false);

            return;
        }

        // No economy provider
        if (economyProvider == null) {

            // Reached only when economy is enabled in config but no provider was returned; the
            // craft goes ahead for free.
            Utilities.debug(plugin, context.player,
                    "Craft: &c❗ no economy provider, crafting for free.");
            successMsg = successMsg.replace("{price}", config.messages.currency_symbol + "0");
            context.player.sendMessage(Utilities.buildComponent(successMsg));
            craftingInventory.setResult(new ItemStack(Material.AIR));
            consumeIngredients(craftingInventory, context.orderAmount);
            giveOrDrop(event, context.player, newSpawnerItem);
            context.reason = "no-economy-provider";

            fireCraftEvent(SpawnerCraftEvent.Result.SUCCESS, context, false);
            return;
        }

        // Zero/negative price
        if (context.finalPrice <= 0.00D) {

            // A total of zero or less, for example a modifier equal to minus the base price, is
            // never charged.
            Utilities.debug(plugin, context.player,
                    "Craft: &c❗ price 0; no charge mob for mob: " + context.spawnerMobName
                            + "\n&aCrafting for free.");
            successMsg = successMsg.replace("{price}", config.messages.currency_symbol + "0");
            context.player.sendMessage(Utilities.buildComponent(successMsg));
            craftingInventory.setResult(new ItemStack(Material.AIR));
            consumeIngredients(craftingInventory, context.orderAmount);
            giveOrDrop(event, context.player, newSpawnerItem);
            context.reason = "price-zero";

            fireCraftEvent(SpawnerCraftEvent.Result.SUCCESS, context, false);
            return;
        }

        // Insufficient funds: inform player + fire FAILURE event, cancel visual
        // (canceled earlier)
        if (!canPlayerAfford) {

            // For example, a balance of 3000 against a finalPrice of 3750 lands here. The message
            // shows the formatted total, and nothing is consumed or given.
            String affordMsg = config.messages.cant_afford_craft;
            affordMsg = affordMsg.replace("{spawner/s}", context.orderAmount == 1 ? "spawner" : "spawners");
            affordMsg = affordMsg.replace("{mob}", context.spawnerMobName);
            affordMsg = affordMsg.replace("{order-amount}", String.valueOf(context.orderAmount));
            affordMsg = affordMsg.replace("{price}", context.formatedFinalPrice);
            context.player
                    .sendMessage(Utilities.buildComponent(affordMsg));
            context.reason = "insufficient-funds";

            fireCraftEvent(SpawnerCraftEvent.Result.FAILURE, context, false);
            // The detailed debug string is only built when debug output is on.
            if (config.debugOn()) {
                String reqString = "Required=" + context.finalPrice + " balance=" + context.playerBalance
                        + " mob=" + context.spawnerMobName;
                Utilities.debug(plugin, context.player,
                        "Craft: &4❌ insufficient funds.\n&c" + reqString);
            }
            return;
        }

        // Try to charge player
        boolean wasPlayerCharged = Utilities.charge(context.player, context.finalPrice);
        // If the charge fails, the player is told and the method returns, leaving the grid as it
        // was and firing no event.
        if (!wasPlayerCharged) {
            String msg1 = "&c❌ Sorry but there was an error processing your payment.";
            String msg2 = "Your craft has been cancelled. Please contact an administrator.\nError: ";
            String errorMsg = "Error with the economy provider";
            context.player.sendMessage(Utilities.buildComponent(msg1 + msg2 + errorMsg));

            return;
        }
        // The grid is only changed after the charge has succeeded, so a failed or refused payment
        // costs no ingredients.
        craftingInventory.setResult(new ItemStack(Material.AIR));

        // Reading the balance again lets the event and the debug output report what the player
        // holds after the charge.
        context.playerBalance = Utilities.getPlayerBalance(context.player, economyProvider);

        consumeIngredients(craftingInventory, context.orderAmount);

        // Give item to cursor, fallback to inventory then drop
        giveOrDrop(event, context.player, newSpawnerItem);

        context.reason = "success";
        // This is the only call that passes charged as true; every other branch passes false.
        fireCraftEvent(SpawnerCraftEvent.Result.SUCCESS, context, wasPlayerCharged);

        if (config.debugOn()) {
            String mobInfo = "Craft: &a✅ Successful craft with charge for:\nmob:" + context.spawnerMobName;
            String priceInfo = "\n&eprice: " + context.formatedFinalPrice + "  orderAmount: "
                    + context.orderAmount;
            String balanceInfo = "\n&6remainingBalance:  " + context.playerBalance;
            Utilities.debug(plugin, context.player, mobInfo + priceInfo + balanceInfo);
        }
        successMsg = successMsg.replace("{price}", context.formatedFinalPrice);
        context.player.sendMessage(Utilities.buildComponent(successMsg));

    }

    /**
     * Delivers the crafted item. Drop-key clicks throw it at the player's feet. If the cursor
     * already holds something, the item goes into the inventory and any overflow is dropped.
     * Otherwise it is placed on the empty cursor. A null item is ignored.
     */
    private void giveOrDrop(CraftItemEvent event, Player player, ItemStack item) {
        if (item == null)
            return;
        if (event.getClick() == ClickType.DROP || event.getClick() == ClickType.CONTROL_DROP)
            player.getWorld().dropItemNaturally(player.getLocation(), item);
        else {
            ItemStack cursor = player.getItemOnCursor();
            if (cursor != null && cursor.getType() != Material.AIR) {
                // addItem returns the stacks that did not fit, keyed by argument index; an empty
                // map means everything was stored.
                HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item);
                if (leftover.isEmpty())
                    return;
                for (ItemStack stack : leftover.values())
                    player.getWorld().dropItemNaturally(player.getLocation(), stack);

            } else
                player.setItemOnCursor(item);
        }
    }

    /**
     * Takes one item per craft from every grid slot holding iron bars or a spawn egg and leaves
     * other slots alone. For example, with crafts 3, a slot of 8 bars drops to 5 and a slot of 2
     * eggs reaches -1 and is cleared to null.
     */
    private void consumeIngredients(CraftingInventory inv, int crafts) {
        ItemStack[] matrix = inv.getMatrix();
        for (int index = 0; index < matrix.length; index++) {
            if (matrix[index] != null) {
                ItemStack stack = matrix[index];
                if (stack.getType() == Material.IRON_BARS
                        || stack.getType().name().endsWith("_SPAWN_EGG")
                        || stack.getType() == Material.AIR) {
                    int stackAmount = stack.getAmount() - crafts;
                    stack.setAmount(stackAmount);
                    if (stackAmount <= 0) {
                        matrix[index] = null;
                    }
                }
            }
        }
        // Writing the array back applies the changed amounts and cleared slots to the crafting
        // grid.
        inv.setMatrix(matrix);
    }

    // helper to fire event
    private void fireCraftEvent(SpawnerCraftEvent.Result result, CraftListenerContext context,
            boolean charged) {
        // The detail map is filled now, so its values reflect the context at call time and use
        // hyphenated keys for listeners to read.
        Map<String, Object> ctx = new HashMap<>();
        ctx.put("reason", context.reason);
        ctx.put("world-name", context.worldName);
        ctx.put("unit-price", context.unitPrice);
        ctx.put("price-modifier", context.priceModifier);
        ctx.put("order-amount", context.orderAmount);
        ctx.put("formated-total-charge", context.formatedFinalPrice);
        ctx.put("remaining-balance", context.playerBalance);
        ctx.put("is-creative", context.isCreative);
        ctx.put("is-operator", context.isOperator);
        // The event fires 40 ticks later (about two seconds at 20 ticks per second) from an
        // asynchronous task. The constructor arguments are read from context when the task runs.
        Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {
            SpawnerCraftEvent event = new SpawnerCraftEvent(result, context.player, context.clonedLocation,
                    context.spawnerType, context.orderAmount,
                    context.finalPrice, charged, ctx);
            Bukkit.getPluginManager().callEvent(event);
        }, 40L);
    }
}
