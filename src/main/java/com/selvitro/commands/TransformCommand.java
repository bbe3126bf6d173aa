/*
 * Converts the spawner stack in a player's main hand into spawners of a requested mob type,
 * charging the player through a Vault economy provider that is looked up by reflection.
 * executeTransform fills a TransformCommandContext step by step. It checks the world, the config
 * setting, the held item, permissions, whether the type is already the target, the amount and
 * finally the balance, and it stops at the first failing check with a message. On success,
 * handleSpawnerTransform shrinks the held stack and hands out new spawners. Permission, same-type,
 * insufficient-funds and success outcomes are reported through a SpawnerTransformCommandEvent
 * fired from a delayed async task.
 */
package com.selvitro.commands;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.api.event.SpawnerTransformCommandEvent;
import com.selvitro.constructors.TransformCommandContext;
import com.selvitro.util.SpawnerBuilder;
import com.selvitro.util.Utilities;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.BlockStateMeta;

public class TransformCommand {

    private final SelviTro plugin;
    private final ConfigManager config;
    /**
     * Per-invocation inputs, set once by the constructor and copied into the context at the start
     * of executeTransform.
     */
    private       Player         player;
    private       EntityType     requestedType;
    private       int            requestedAmount;

    public TransformCommand(SelviTro plugin, ConfigManager config, Player player, EntityType requestedType, int requestedAmount) {
        this.config = config;
        this.plugin = plugin;
        this.player = player;
        this.requestedType = requestedType;
        this.requestedAmount = requestedAmount;
    }

    public void executeTransform() {

        // The context is the single carrier of state for this run; placeholders, pricing, the
        // economy result and the event payload all read from it.
        var context = new TransformCommandContext();
        context.player = player;

        context.world = player.getWorld();
        context.worldName = context.world.getName();
        // The location is cloned now so that leftover spawners drop where the player stood when
        // the command began, even if they move afterwards.
        context.clonedLocation = player.getLocation().clone();

        // Returns silently to the player (debug output only), and no event is fired for disabled
        // worlds.
        if (config.isWorldDisabled(context.worldName)) {

            Utilities.debug(plugin, player, "Transform: " + "&4[❌World Disabled]: " +
                "&cTransform logic disabled for World: &f" + context.worldName);
            return;
        }

        if (!config.settings.allowTransformCommand) {

            player.sendMessage(Utilities.buildComponent(config.messages.command_transform_not_allowed));
            Utilities.debug(plugin, player, "Transform: &c[❌ Transform setting is disabled!]");
            return;
        }

        context.itemInHand = player.getInventory().getItemInMainHand();
        var itemInHandType = context.itemInHand.getType();

        // Everything below casts the item meta to BlockStateMeta and its state to CreatureSpawner,
        // so the material check must come first.
        if (itemInHandType != Material.SPAWNER) {

            var noSpawnerMsgContainer = Utilities.buildComponent(config.messages.command_transform_item_in_hand_is_not_a_spawner);
            player.sendMessage(noSpawnerMsgContainer);
            return;
        }

        context.requestedAmount = requestedAmount;
        context.isOperator = context.player.isOp();

        if (context.isOperator) {

            var msg = "&e⚠️ Warning, you are either an OP or have the OWNER rank," +
                " and these 2 override plugin restrictions! Please be mindful when debugging!";
            Utilities.debug(plugin, player, msg);
        }

        context.isCreative = context.player.getGameMode() == GameMode.CREATIVE;
        context.requestedType = requestedType;

        // A null requested type means an empty spawner, so the permission key becomes
        // "empty-spawner". A type such as ZOMBIE becomes "zombie" and is checked as
        // selvitro.command.transform.zombie.
        context.rawRequestMobKey = context.requestedType != null
            ? context.requestedType.toString().toLowerCase(Locale.ROOT) : "empty-spawner";
        context.formatedRequestedMobName = formatMobDisplay(context.requestedType);

        var heldSpawnerMeta = (BlockStateMeta) context.itemInHand.getItemMeta();
        context.spawnerInHand = (CreatureSpawner) heldSpawnerMeta.getBlockState();
        context.spawnerInHandType = context.spawnerInHand.getSpawnedType();

        context.formatedHeldSpawnerMobName = formatMobDisplay(context.spawnerInHandType);
        context.basePrice = config.getBaseTransformPriceFor(context.requestedType);
        context.priceModifier = config.getTransformModifier(context.player, context.requestedType);
        // Example: base 100, modifier -20 and 3 spawners gives (100 + -20) * 3 = 240. The modifier
        // is added per spawner before multiplying.
        context.finalPrice = (context.basePrice + context.priceModifier) * requestedAmount;
        context.isSpawnerTagged = config.isItemSpawnerTagged(context.itemInHand);

        var hasTypePerm = context.player.hasPermission("selvitro.command.transform." + context.rawRequestMobKey);
        var hasWildPerm = context.player.hasPermission("selvitro.command.transform.*");
        var hasAnyPerm = context.player.hasPermission("selvitro.command.transform.any");

        // Any one of the three nodes is enough: the exact mob node, the wildcard node or the
        // literal "any" node.
        var hasPerm = hasTypePerm || hasWildPerm || hasAnyPerm;

        if (config.debugOn()) {

            // Picks the first matching node in the same order as the OR above, so the debug line
            // shows which node granted access.
            var matchedNode = "No match";
            if (hasTypePerm) matchedNode = "selvitro.command.transform." + context.rawRequestMobKey;
            else if (hasWildPerm) matchedNode = "selvitro.command.transform.*";
            else if (hasAnyPerm) matchedNode = "selvitro.command.transform.any";

            Utilities.debug(plugin, context.player,
                "Transform " + "&e[Permission Evaluation]: " +
                    "&7Target: " + context.rawRequestMobKey + " &aallowed: " + hasPerm + "\n" +
                    "&6node: " + matchedNode);
        }

        if (!hasPerm) {

            var noPermMsg = replacePlaceHolders(context, config.messages.command_transform_no_permission);
            context.player.sendMessage(Utilities.buildComponent(noPermMsg));
            Utilities.debug(plugin, player, "Transform: [Denied]: Missing permission");
            context.reason = "missing-permission";
            fireTransformEvent(SpawnerTransformCommandEvent.Result.FAILURE, context);
            return;
        }

        // Compares enum identity, which also matches when both sides are null (an empty spawner
        // asked to become empty).
        if (context.requestedType == context.spawnerInHandType) {
            Utilities.debug(plugin, player, "Transform: &4[Failure]: &cSpawner is already set to " + context.formatedRequestedMobName);

            var msg = replacePlaceHolders(context, config.messages.command_transform_same_type);

            context.player.sendMessage(Utilities.buildComponent(msg));
            context.reason = "already-set-to-target";

            fireTransformEvent(SpawnerTransformCommandEvent.Result.FAILURE, context);
            return;
        }

        context.heldSpawnersAmount = context.itemInHand.getAmount();

        // Example: holding 5 spawners, a request of 0 or 6 is rejected, while 1 through 5 passes.
        // This path neither sets a reason nor fires an event.
        if (context.requestedAmount < 1 || context.requestedAmount > context.heldSpawnersAmount) {

            Utilities.debug(plugin, player, "&cInvalid requested amount." +
                "\nRequested: " + context.requestedAmount + " spawners in hand: " + context.heldSpawnersAmount);

            var msg = replacePlaceHolders(context, config.messages.command_transform_invalid_order_amount);
            context.player.sendMessage(Utilities.buildComponent(msg));
            return;
        }

        context.isPremium = plugin.getLicenseRecord().isPremiumUser();
        // The result is an untyped Object because the Economy class is only resolved at runtime;
        // economyLogic works on it by reflection.
        var economy = getEconomy();

        if (economy == null) {

            var msg = "&eSorry bot no economy plugin was detected." +
                " Please ensure you have Vault and EssentialsX installed.";

            var msgComponent = Utilities.buildComponent(msg);
            player.sendMessage(msgComponent);
        }

        // A null provider makes the first reflective call in economyLogic throw, which yields the
        // "transaction-error" reason handled just below.
        var transactionResult = economyLogic(economy, context);
        context.wasPlayerCharged = transactionResult.wasPlayerCharged();
        context.chargedAmount = context.wasPlayerCharged ? context.finalPrice : 0D;
        context.remainingBalance = transactionResult.getRemainingBalance();
        context.reason = transactionResult.getTransactionReason();

        // Economy errors return without firing an event, unlike the permission, same-type and
        // insufficient-funds failures.
        if (context.reason.equals("withdraw-failed") || context.reason.equals("transaction-error")) {

            var msg = "&c❌ Error while runing the economy function." +
                " Please contact the developer ASAP.";

            context.player.sendMessage(Utilities.buildComponent(msg));
            Utilities.debug(plugin, player,
                "Transform: &4[❌Error]: economy transaction error " + "&f" +
                    context.reason);
            return;
        }

        if (context.reason.equals("insufficient-funds")) {

            var msg = replacePlaceHolders(context, config.messages.command_transform_insufficient);
            context.player.sendMessage(Utilities.buildComponent(msg));

            Utilities.debug(plugin, player,
                "Transform: " + "[❌ Insufficient funds]: &cneeded: "
                    + context.finalPrice + " &7balance: "
                    + transactionResult.getRemainingBalance());

            fireTransformEvent(SpawnerTransformCommandEvent.Result.FAILURE, context);
            return;
        }

        // Reached for both "transaction-success" and "charge-was-zero", so a zero or negative
        // price still transforms the spawners without a withdrawal.
        handleSpawnerTransform(context);

        var successMsg = replacePlaceHolders(context, config.messages.command_transform_success);
        context.player.sendMessage(Utilities.buildComponent(successMsg));

        var noChargeDebugMsg = "Transform: &4[No Charge]: "
            + "&cno charge applied charged, quoted: " + context.finalPrice + "\n";

        var wasChargedDebugMsg = "Transform: &a[Charged]: "
            + "&dCharge amount: " + context.chargedAmount;

        var chargeMsg = transactionResult.wasPlayerCharged()
            ? wasChargedDebugMsg
            : noChargeDebugMsg;

        var fromTypeToMsg = "\n" + "&7From: " + "&f"
            + context.formatedHeldSpawnerMobName
            + ", to: " + "&e" + context.formatedRequestedMobName;

        var priceDetails = "\n" + "&7Details: "
            + " &abase: " + context.basePrice
            + " &emodifier: " + context.priceModifier
            + " &6final: " + context.chargedAmount;

        Utilities.debug(plugin, player, chargeMsg + fromTypeToMsg + priceDetails);
        fireTransformEvent(SpawnerTransformCommandEvent.Result.SUCCESS, context);
    }

    private String formatMobDisplay(EntityType type) {
        // CAVE_SPIDER becomes "cave spider"; null becomes "empty" for messages and debug output.
        return type == null ? "empty" : type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    /**
     * Snapshots the context into a string-keyed map now, so later changes to the context do not
     * alter the payload.
     */
    private void fireTransformEvent(
        SpawnerTransformCommandEvent.Result result,
        TransformCommandContext context
    ) {

        var ctx = new HashMap<String, Object>();
        // This location is taken when the event is scheduled, not when the command started, unlike
        // context.clonedLocation.
        var clonedLocation = context.player.getLocation().clone();

        ctx.put("reason", context.reason);
        ctx.put("world-name", context.worldName);
        ctx.put("monster-name-from-requested-type", context.formatedRequestedMobName);
        ctx.put("monster-name-from-held-spawner", context.formatedHeldSpawnerMobName);
        ctx.put("final-price", context.finalPrice);
        ctx.put("charged-amount", context.chargedAmount);
        ctx.put("was-player-charged", context.wasPlayerCharged);
        ctx.put("base-price", context.basePrice);
        ctx.put("modifier", context.priceModifier);
        ctx.put("remaining-balance", context.remainingBalance);
        ctx.put("order-amount", context.requestedAmount);
        ctx.put("is-operator", context.isOperator);
        ctx.put("is-creative", context.isCreative);
        ctx.put("is-spawner-tagged", context.isSpawnerTagged);

        // The event is built and dispatched on an asynchronous task 20 ticks later, so listeners
        // run off the main server thread after the transform has already happened.
        Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {

            var event = new SpawnerTransformCommandEvent(
                result,
                context.player,
                clonedLocation,
                context.requestedType,
                context.spawnerInHandType,
                context.finalPrice,
                ctx
            );
            Bukkit.getPluginManager().callEvent(event);

        }, 20L);
    }

    // Looks up Vault's economy provider through reflection.
    private Object getEconomy() {
        // A missing Vault plugin, a missing Economy class, a missing service registration or any
        // reflective failure all produce null.
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return null;

        try {
            var ecoClazz = Class.forName("net.milkbowl.vault.economy.Economy");
            var ecoRegistration = Bukkit.getServicesManager().getRegistration(ecoClazz);
            if (ecoRegistration == null) return null;

            // Calls RegisteredServiceProvider.getProvider reflectively because the registration's
            // generic type is not known at compile time.
            Method getProvider = ecoRegistration.getClass().getMethod("getProvider");
            return getProvider.invoke(ecoRegistration);

        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Returns a ChargeRecord whose reason string drives the branches in executeTransform:
     * "charge-was-zero", "insufficient-funds", "withdraw-failed", "transaction-success" or
     * "transaction-error".
     */
    private ChargeRecord economyLogic(Object eco, TransformCommandContext context) {

        try {
            Method balanceMethod = eco.getClass().getMethod("getBalance", OfflinePlayer.class);
            // The balance is read before the price checks so that both the zero-price and
            // insufficient-funds records can report it.
            double balance = (Double) balanceMethod.invoke(eco, context.player);

            if (context.finalPrice <= 0D) {

                Utilities.debug(plugin, player, "Price is zero or negative; skipping charge");
                return new ChargeRecord(false, "charge-was-zero", String.valueOf(balance));
            }

            // Example: a balance of 150 against a final price of 240 returns "insufficient-funds"
            // and withdraws nothing.
            if (context.finalPrice > balance) {

                Utilities.debug(plugin, player, "Transform: &4[Insufficient Funds]: "
                    + " &cRequired: " + context.finalPrice);
                context.reason = "insufficient-funds";
                return new ChargeRecord(false, "insufficient-funds", String.valueOf(balance));
            }

            Method withdrawMethod = eco.getClass().getMethod("withdrawPlayer", OfflinePlayer.class, double.class);
            var withdrawResponse = withdrawMethod.invoke(eco, context.player, context.finalPrice);

            // Reads the public balance field and the transactionSuccess method of Vault's
            // EconomyResponse by reflection, matching the rest of this method.
            Field remainingBalanceField = withdrawResponse.getClass().getField("balance");
            double remainingBalance = (Double) remainingBalanceField.get(withdrawResponse);

            Method transactionSuccess = withdrawResponse.getClass().getMethod("transactionSuccess");
            boolean ok = (Boolean) transactionSuccess.invoke(withdrawResponse);

            // On a failed withdrawal the player is messaged here, and executeTransform then also
            // handles the "withdraw-failed" reason.
            if (!ok) {
                var msg = "❌ &cError while charging player."
                    + " Please look for any console errors and contact the developer ASAP.";
                context.player.sendMessage(Utilities.buildComponent(msg));

                Utilities.debug(plugin, player, "Transform: " + "&4[Withdrawal Failed]:"
                    + " &eAmount: " + context.finalPrice
                    + ", &6remaining balance: " + remainingBalance);
                return new ChargeRecord(false, "withdraw-failed", String.valueOf(remainingBalance));
            }

            return new ChargeRecord(true, "transaction-success", String.valueOf(remainingBalance));

        } catch (Throwable t) {
            return new ChargeRecord(false, "transaction-error", "N/A");
        }
    }

    /**
     * The balance is kept as text so that the error case can carry "N/A" instead of a number.
     */
    private record ChargeRecord(boolean wasPlayerCharged, String transactionReason, String remainingBalance) {
        public String getTransactionReason() {
            return transactionReason;
        }

        public String getRemainingBalance() {
            return remainingBalance;
        }
    }

    /**
     * Runs only after the charge step has passed, so the spawners are handed out after payment.
     */
    private void handleSpawnerTransform(TransformCommandContext context) {

        var builtSpawners = SpawnerBuilder.buildSpawner(
            context.player,
            context.requestedType,
            context.requestedAmount,
            context.isSpawnerTagged,
            context.isPremium);

        // Example: holding 5 and converting 3 leaves 2 in hand; converting all 5 sets the amount
        // to zero.
        context.itemInHand.setAmount(context.heldSpawnersAmount - context.requestedAmount);

        // addItem returns the items that did not fit, keyed by argument index; each one is dropped
        // at the location captured at the start of the command.
        var leftover = context.player.getInventory().addItem(builtSpawners);

        for (var drop : leftover.values()) {
            context.world.dropItemNaturally(context.clonedLocation, drop);
        }
    }

    /**
     * Used for both failure and success messages; fields not yet filled in at the point of
     * failure, such as the held amount before the amount check, appear with their default values.
     */
    private String replacePlaceHolders(TransformCommandContext context, String message) {

        // "{spawner/s}" becomes "spawner" for 1 or fewer and "spawners" for 2 or more.
        var spawnerPlural = context.requestedAmount > 1 ? "spawners" : "spawner";

        // The price is formatted through the config's craft-price lore formatter, so it matches
        // the currency display used elsewhere.
        message = message.replace("{price}", config.formatCraftPriceLore(context.finalPrice));

        message = message
            .replace("{requested-type}", context.formatedRequestedMobName)
            .replace("{held-type}", context.formatedHeldSpawnerMobName);

        message = message
            .replace("{held-spawner-amount}", String.valueOf(context.heldSpawnersAmount))
            .replace("{order-amount}", String.valueOf(requestedAmount));

        message = message.replace("{spawner/s}", spawnerPlural);
        return message;
    }
}
