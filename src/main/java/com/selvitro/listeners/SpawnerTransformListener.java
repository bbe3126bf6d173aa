/*
 * Handles a player clicking a spawner block with a spawn egg. It filters the interaction to a
 * spawner in an enabled world, an egg item, a right click and the main hand. It then works out the
 * egg's mob type, checks permission and whether the spawner already has that type, and for premium
 * installs charges the transform price through Vault. State for one click lives in a fresh
 * TransformListenerContext that each step fills in and later steps read, and economyLogic returns
 * a ChargeRecord whose reason string picks the outcome branch in onInteract. Several outcomes end
 * in fireTransformEvent, which snapshots the context and calls a SpawnerTransformEvent one second
 * later on an asynchronous task.
 */
package com.selvitro.listeners;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.api.event.SpawnerTransformEvent;
import com.selvitro.constructors.TransformListenerContext;
import com.selvitro.util.Utilities;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.meta.SpawnEggMeta;

public class SpawnerTransformListener implements Listener {

    private final SelviTro plugin;
    private final ConfigManager config;

    public SpawnerTransformListener(SelviTro plugin, ConfigManager config) {
        this.config = config;
        this.plugin = plugin;
    }

    /**
     * Runs only for interactions not already cancelled elsewhere; every return before the egg
     * branch leaves the event untouched, so clicks on other blocks, in disabled worlds or with an
     * empty hand pass through unchanged.
     */
    @EventHandler(ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {

        // A new context per call, so nothing carries over between clicks; fireTransformEvent reads
        // it later, so fields not reached on an early path keep their defaults.
        var context = new TransformListenerContext();
        
        context.clickedBlock = event.getClickedBlock();
        context.clickedBlockType = (context.clickedBlock != null) ? context.clickedBlock.getType() : null;

        // Stops unless a block was clicked and it is a spawner; clicks on air give a null block
        // and so a null type.
        if (context.clickedBlockType != null) {
            if (context.clickedBlockType != Material.SPAWNER) return;
        } else return;

        context.player = event.getPlayer();
        if (context.player == null) return;

        context.world = context.clickedBlock.getWorld();
        context.worldName = context.world.getName();
        // Disabled worlds only log a debug line, and the event is not cancelled.
        if (config.isWorldDisabled(context.worldName)) {
            Utilities.debug(plugin, context.player, "Transform: &4[❌ World Disabled]: Plugin logic has been disabled at world &6 \""+context.worldName+"\"" );
            return;
        }

        context.isCreative = context.player.getGameMode() == GameMode.CREATIVE;

        context.eventItem = event.getItem();
        var itemInHandType = (context.eventItem != null) ? context.eventItem.getType() : null;
        // A missing item or AIR ends here; the null check also guards itemInHandType.name() below.
        if (context.eventItem == null || itemInHandType == Material.AIR) return;

        var itemInHandName = itemInHandType.name();
        // Only items whose meta is SpawnEggMeta enter the transform logic; any other held item
        // falls through and the method ends with no effect.
        if (context.eventItem.getItemMeta() instanceof SpawnEggMeta eggMeta) {

            // With egg transforms turned off, the player is told and the event is cancelled; no
            // transform event is fired.
            if (!config.settings.allowEggTransform) {
                Utilities.sendPlayerMsg(context.player, config.messages.egg_transform_not_allowed);
                event.setCancelled(true);
                Utilities.debug(plugin, context.player, "Transform: &4[❌ Transform setting is disabled!]");
                return;
            }

            // Left clicks and off-hand uses are cancelled without a message or transform event;
            // the hand check means a click is handled only for the main hand, since Bukkit can
            // raise this event once per hand.
            if (event.getAction() != Action.RIGHT_CLICK_BLOCK) {
                Utilities.debug(plugin, context.player, "Transform: &4[Invalid Click]: &cTransformations can only be done by right click.");
                event.setCancelled(true);
                return;
            }

            if (event.getHand() == EquipmentSlot.OFF_HAND) {
                Utilities.debug(plugin, context.player, "Transform: &4[Invalid Hand]: &cTransformations can't be done with the left hand.");
                event.setCancelled(true);
                return;
            }

            // Operator status is only logged and recorded here, for the is-operator entry of the
            // event context.
            context.isOperator = context.player.isOp();
            if (context.isOperator) {
                var msg = "Transform: &e[⚠️ Warning]: you are either an OP or have the OWNER rank, and these 2 override plugin restrictions! Please be mindful when debugging!";
                Utilities.debug(plugin, context.player, msg);
            }

            // The egg's custom spawned type is used first; if that is null, the type is read from
            // the material name, e.g. ZOMBIE_SPAWN_EGG loses the _SPAWN_EGG suffix to give ZOMBIE,
            // and valueOf throws for names with no matching type, leaving it null.
            context.monsterTypeFromEgg = eggMeta.getCustomSpawnedType();
            if (context.monsterTypeFromEgg == null && itemInHandName.endsWith("_SPAWN_EGG")) {
                var base = itemInHandName.substring(0, itemInHandName.length() - "_SPAWN_EGG".length());
                try {
                    context.monsterTypeFromEgg = EntityType.valueOf(base);
                } catch (IllegalArgumentException ignored) {}
            }

            // An undeterminable type fires FAILURE without cancelling the event or setting a
            // reason.
            if (context.monsterTypeFromEgg == null) {
                Utilities.debug(plugin, context.player, "❌ Transform: &4[Invalid Spawn Egg]: — unable to determine mob type");
                fireTransformEvent(SpawnerTransformEvent.Result.FAILURE, context);
                return;
            }

            // The lowercase key is what the permission nodes use, e.g. selvitro.transform.zombie.
            context.monsterKeyFromEgg = context.monsterTypeFromEgg.toString().toLowerCase(Locale.ROOT);
            context.formatedMonsterNameFromEgg = formatMobDisplay(context.monsterTypeFromEgg);

            // Creative players stop once the egg type is resolved: no permission, price or economy
            // checks run, the event is not cancelled and no transform event is fired.
            if (context.isCreative) {
                Utilities.debug(plugin, context.player, "Transform: &4[Creative Detected]: &7Skipping plugin logic");
                return;
            }

            context.isSpawnerTagged = config.isSpawnerTagged(context.clickedBlock);

            // The block type was checked as SPAWNER at the start, which this cast depends on.
            context.clickedSpawner = (CreatureSpawner) context.clickedBlock.getState();
            context.clickedSpawnerEntityType = context.clickedSpawner.getSpawnedType();
            context.formatedClickedSpawnerMobName = formatMobDisplay(context.clickedSpawnerEntityType);

            // finalPrice is the base price plus a per-player modifier, e.g. base 500 and modifier
            // -100 give 400; a result of zero or less later means no charge.
            context.basePrice = config.getBaseTransformPriceFor(context.monsterTypeFromEgg);
            context.priceModifier = config.getTransformModifier(context.player, context.monsterTypeFromEgg);
            context.finalPrice = context.basePrice + context.priceModifier;

            // Any one of the three nodes grants the transform.
            var hasTypePerm = context.player.hasPermission("selvitro.transform." + context.monsterKeyFromEgg);
            var hasWildPerm = context.player.hasPermission("selvitro.transform.*");
            var hasAnyPerm = context.player.hasPermission("selvitro.transform.any");
            var hasPerm = hasTypePerm || hasWildPerm || hasAnyPerm;

            // The debug line reports the first node that matched, in the order type, wildcard,
            // any.
            if (config.debugOn()) {
                String matchedNode = "no match";
                if (hasTypePerm) {
                    matchedNode = "selvitro.transform." + context.monsterKeyFromEgg;
                } else if (hasWildPerm) {
                    matchedNode = "selvitro.transform.*";
                } else if (hasAnyPerm) {
                    matchedNode = "selvitro.transform.any";
                }
                var msg = "Transform: &6[Perm Evaluation]: &aTarget: " + context.monsterKeyFromEgg + ", &ballowed: " + hasPerm+", &enode:" + matchedNode;
                Utilities.debug(plugin, context.player,msg);
            }

            if (!hasPerm) {
                event.setCancelled(true);
                var noPermMsg = config.messages.egg_transform_no_permission.replace("{mob}", formatMobDisplay(context.monsterTypeFromEgg));
                context.player.sendMessage(Utilities.buildComponent(noPermMsg));
                Utilities.debug(plugin, context.player, "Transform: &4[Denied]: &cMissing permission");
                context.reason = "missing-permission";
                fireTransformEvent(SpawnerTransformEvent.Result.FAILURE, context);
                event.setCancelled(true);
                return;
            }

            // A spawner that already spawns the egg's mob is refused with a message and a FAILURE
            // event before any money is touched.
            if (context.clickedSpawnerEntityType == context.monsterTypeFromEgg) {
                event.setCancelled(true);
                Utilities.debug(plugin, context.player, "Transform: &4[Denied]: &eAlready set to " + formatMobDisplay(context.monsterTypeFromEgg));
                var msg = config.messages.egg_transform_same_type.replace("{mob}", formatMobDisplay(context.monsterTypeFromEgg));
                context.player.sendMessage(Utilities.buildComponent(msg));
                context.reason = "already-set-to-target";
                fireTransformEvent(SpawnerTransformEvent.Result.FAILURE, context);
                return;
            }

            // Without premium, the economy step is skipped and SUCCESS is fired with a reason
            // saying premium features are ignored; the event is left uncancelled.
            context.isPremium = plugin.getLicenseRecord().isPremiumUser();
            if (!context.isPremium) { 
                Utilities.debug(plugin, context.player,"Transform: &4[No-Premium-Membership] &cSkipping economy logic"); 
                context.reason = "non-premium-detected-|-premium-features-will-be-ignored";
                fireTransformEvent(SpawnerTransformEvent.Result.SUCCESS, context);
                return; 
            }

            // The record's reason picks the branch below: insufficient-funds, withdraw-failed and
            // transaction-error stop the transform, while transaction-success, charge-was-zero,
            // economy-is-disabled and no-economy-provider fall through to the success message.
            var transactionResult = economyLogic(context);

            context.wasPlayerCharged = transactionResult.wasPlayerCharged();
            // chargedAmount is the full finalPrice only when the withdrawal succeeded, otherwise
            // 0; remainingBalance is the provider's balance as a string, or N/A.
            context.chargedAmount = (context.wasPlayerCharged) ? context.finalPrice : 0;
            context.remainingBalance = transactionResult.getRemainingBalance();
            context.reason = transactionResult.getTransactionReason();

            // The isEconomyEnabled check holds for every insufficient-funds record, since
            // economyLogic builds that record with economyEnabled true.
            if (transactionResult.isEconomyEnabled() && context.reason.equals("insufficient-funds")) {
                var msg = config.messages.egg_transform_insufficient.replace("{price}", config.formatCraftPriceLore(context.finalPrice));
                msg = msg.replace("{mob}", context.formatedMonsterNameFromEgg);
                context.player.sendMessage(Utilities.buildComponent(msg));
                Utilities.debug(plugin, context.player,"❌ Transform: &4[Insufficient Funds]: &cNeeded: " + context.finalPrice +", &6balance=" + transactionResult.getRemainingBalance());
                fireTransformEvent(SpawnerTransformEvent.Result.FAILURE, context);
                event.setCancelled(true);
                return;
            }

            // Withdrawal and reflection errors cancel the event and tell the player, but fire no
            // transform event.
            if (context.reason.equals("withdraw-failed") || context.reason.equals("transaction-error")) {
                var msg = "&c❌ Error while runing the economy function. Please contact the developer ASAP.";
                context.player.sendMessage(Utilities.buildComponent(msg));
                Utilities.debug(plugin, context.player,"❌ Transform: &4[Economy Transaction Error]: &e" + context.reason);
                event.setCancelled(true);
                return;
            }

            // The success message quotes finalPrice whether or not a charge was made, e.g. also
            // when the economy is disabled in settings.
            var msg = config.messages.egg_transform_success.replace("{price}", config.formatCraftPriceLore(context.finalPrice));
            msg = msg.replace("{mob}", formatMobDisplay(context.monsterTypeFromEgg));
            context.player.sendMessage(Utilities.buildComponent(msg));
            // Which debug line is shown depends on whether the withdrawal went through.
            if (config.debugOn()) {
            var noChargeDebugMsg = "Transform: &4[No Charge Applied] &bQuoted: " + context.finalPrice;
            var wasChargedDebugMsg = "Transform: &e[Charged]: " + context.chargedAmount+ ", from: " + context.formatedClickedSpawnerMobName + ", to: " + context.formatedMonsterNameFromEgg;
            var priceDetails = "&7Details: &2base: " + context.basePrice + ", &emodifier: " + context.priceModifier + ", &bquoted: " + context.finalPrice;
            wasChargedDebugMsg = wasChargedDebugMsg+priceDetails;
            Utilities.debug(plugin, context.player, ((transactionResult.wasPlayerCharged()) ? wasChargedDebugMsg : noChargeDebugMsg));
            }
            fireTransformEvent(SpawnerTransformEvent.Result.SUCCESS, context);
        }
    }

    /**
     * Turns an enum name into lowercase words, e.g. CAVE_SPIDER becomes cave spider; null, such as
     * a spawner with no type, yields empty.
     */
    private String formatMobDisplay(EntityType type) {
        return (type == null) ? "empty" : type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    /**
     * The map is filled on the calling thread, so it holds the context values as of this call; the
     * player's location is cloned because Location objects are mutable and the event is built
     * later.
     */
    private void fireTransformEvent(SpawnerTransformEvent.Result result, TransformListenerContext context) {
            Map<String, Object> ctx = new HashMap<>();
            var clonedLocation = context.player.getLocation().clone();
            ctx.put("reason", context.reason);
            ctx.put("world-name", context.worldName);
            ctx.put("monster-name-from-clicked-spawner", context.formatedClickedSpawnerMobName);
            ctx.put("monster-name-from-egg", context.formatedMonsterNameFromEgg);
            ctx.put("final-price", context.finalPrice);
            ctx.put("charged-amount", context.chargedAmount);
            ctx.put("was-player-charged", context.wasPlayerCharged);
            ctx.put("base-price", context.basePrice);
            ctx.put("modifier", context.priceModifier);
            ctx.put("remaining-balance", context.remainingBalance);
            ctx.put("is-operator", context.isOperator);
            ctx.put("is-creative", context.isCreative);
            ctx.put("is-spawner-tagged", context.isSpawnerTagged);

            // The event is built and called on an asynchronous task 20 ticks later, one second at
            // the normal tick rate, so listeners see it after onInteract has returned.
            Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {
                var event = new SpawnerTransformEvent(result, context.player, clonedLocation, context.clickedSpawnerEntityType,context.monsterTypeFromEgg, context.finalPrice, ctx);
                Bukkit.getPluginManager().callEvent(event);
            }, 20L);
    }

    /**
     * Vault is looked up by name and its Economy class and provider are reached only through
     * reflection, so this returns null rather than throwing when Vault, its economy registration
     * or a provider is absent or any reflective step fails.
     */
    private Object getEconomy() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return null;
        try {
            Class<?> ecoClazz = Class.forName("net.milkbowl.vault.economy.Economy");
            var ecoRegistration = Bukkit.getServicesManager().getRegistration(ecoClazz);
            if (ecoRegistration == null) return null;
            Method getProvider = ecoRegistration.getClass().getMethod("getProvider");
            return getProvider.invoke(ecoRegistration);
        } catch (Throwable t) {
            return null;
        }
    }
    /*
    * Runs the economy logic to charge a player the final price.
    */
    private ChargeRecord economyLogic(TransformListenerContext context) {
        // Checks run in order: provider present, economy enabled in settings, price above zero,
        // balance at least the price, then withdraw; each early exit returns a record whose reason
        // the caller matches on.
        try {
            var eco = getEconomy();
            if (eco == null) {
                Utilities.debug(plugin, context.player, "Transform: no economy provider; skipping charge");
                return new ChargeRecord(false,false,"no-economy-provider", "N/A");
            }
            if (!config.settings.economyEnabled) {
                Utilities.debug(plugin, context.player,"Transform: &e[Economy Disabled]: Skipping charge");
                return new ChargeRecord(false,false,"economy-is-disabled", "N/A");
            }
            // A zero or negative price charges nothing but still reports the economy as enabled.
            if (context.finalPrice <= 0) {
                Utilities.debug(plugin, context.player, "Transform: &e[Price Is Zero Less]: Skipping charge");
                return new ChargeRecord(true,false,"charge-was-zero", "N/A");
            }
            // Methods are looked up on the provider's runtime class with the OfflinePlayer
            // signature; the result of invoke is an Object that is cast to double.
            var balanceMethod = eco.getClass().getMethod("getBalance", OfflinePlayer.class);
            double balance = (double) balanceMethod.invoke(eco, context.player);
            // E.g. price 400 against balance 300 returns insufficient-funds; a price equal to the
            // balance passes.
            if (context.finalPrice > balance) {
                Utilities.debug(plugin, context.player,"Transform: &c[Insufficient Funds]: &eRequired: " + context.finalPrice);
                context.reason = "insufficient-funds";
                return new ChargeRecord(true,false,"insufficient-funds", "N/A");
            }
            var withdrawMethod = eco.getClass().getMethod("withdrawPlayer", OfflinePlayer.class, double.class);
            var withdrawResponse = withdrawMethod.invoke(eco, context.player, context.finalPrice);
            // The withdrawal response's public balance field and transactionSuccess method give
            // the remaining balance and the outcome; the balance is read before the outcome is
            // checked.
            var remainingBalanceField = withdrawResponse.getClass().getField("balance");
            double remainingBalance = (double) remainingBalanceField.get(withdrawResponse);
            var transactionSuccess = withdrawResponse.getClass().getMethod("transactionSuccess"); 
            var ok = (boolean) transactionSuccess.invoke(withdrawResponse);
            if (!ok) {
                var msg = "❌ &cError while charging player. Please look for any console errors and contact the developer ASAP.";
                context.player.sendMessage(Utilities.buildComponent(msg));
                Utilities.debug(plugin, context.player, "Transform: &4[Withdrawal Failure]: &eFinal price: " + context.finalPrice +", &6remaining balance=" + remainingBalance);
                return new ChargeRecord(true,false,"withdraw-failed", String.valueOf(remainingBalance)); 
            }
            return new ChargeRecord(true, true, "transaction-success", String.valueOf(remainingBalance));
        } catch (Throwable t) {
            return new ChargeRecord(false, false, "transaction-error", "N/A");
        }
    }

    /**
     * economyEnabled is false only for no-economy-provider, economy-is-disabled and
     * transaction-error; remainingBalance is N/A except on withdraw-failed and
     * transaction-success, where it holds the provider's figure.
     */
    private static record ChargeRecord(boolean economyEnabled, boolean wasPlayerCharged, String transactionReason, String remainingBalance) {
        public boolean isEconomyEnabled() {return economyEnabled;}
        public String getTransactionReason() { return transactionReason; }
        public String getRemainingBalance() { return remainingBalance; }
    }
}
