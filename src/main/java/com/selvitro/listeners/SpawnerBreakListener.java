/*
 * Decides what happens when a player breaks a mob spawner. onBreak collects the details of one
 * break into a BreakListenerContext, then runs world, permission, tool, enchantment and chance
 * checks in that order and stops at the first failure. Each failure sends a configured message,
 * reports a FAILURE SpawnerBreakEvent, and then either cancels the break or lets it proceed, in
 * some paths with a consolation drop from Utilities.dropBarsAndEgg. On a winning roll the spawner
 * item, XP, sounds, event and commands are handled by a task one tick later, after the block is
 * gone. Every helper and every delayed task shares that one context object, so a value written
 * into it later is the value those tasks see.
 */
package com.selvitro.listeners;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.api.event.SpawnerBreakEvent;
import com.selvitro.constructors.BreakListenerContext;
import com.selvitro.util.SpawnerBuilder;
import com.selvitro.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.advancedplugins.ae.api.AEAPI;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps no per-break state of its own: all data for one break lives in the BreakListenerContext
 * that onBreak creates, so separate breaks never share it.
 */
public class SpawnerBreakListener implements Listener {

    /**
     * Settings, message templates, eligibility lists and rate lookups are all read from this
     * object during each break rather than copied here at construction.
     */
    private final ConfigManager config;
    /**
     * Owns every scheduled task, is the target for debug output, and supplies the license record
     * that decides the premium-only features.
     */
    private final SelviTro plugin;

    public SpawnerBreakListener(SelviTro plugin, ConfigManager config) {
        this.config = config;
        this.plugin = plugin;
    }

    /**
     * With ignoreCancelled = true, Bukkit skips this handler when the break was already cancelled,
     * so none of these checks, messages or events run for it.
     */
    @EventHandler(ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {

        /* ------------ CONTEXT STARTING VARIABLES ------------ */
        BreakListenerContext context = new BreakListenerContext();

        context.block = event.getBlock();
        Material blockMaterial = context.block.getType();

        // Any other block type returns before anything is recorded, so an ordinary block break
        // costs only this comparison.
        if (blockMaterial != Material.SPAWNER) return;

        context.player = event.getPlayer();
        // OP status is read once and reused by the permission and tool checks, which it bypasses;
        // the enchantment and chance checks still apply to operators.
        context.isOperator = context.player.isOp();

        if (context.isOperator) {
            String msg = "Break: &e⚠️ Warning, you are either an OP or have the OWNER rank, and these 2 override plugin restrictions! Please be mindful when debugging!";
            Utilities.debug(plugin, context.player, msg);
        }

        context.world = event.getBlock().getWorld();
        // Falls back to "Unknown" when the block has no world; that name is what the
        // disabled-world lookup and the {world} placeholder then see.
        context.worldName = (context.world != null) ? context.block.getWorld().getName() : "Unknown";

        // A disabled world returns without cancelling, so the break goes ahead untouched and no
        // SpawnerBreakEvent is fired.
        if (config.isWorldDisabled(context.worldName)) {
            Utilities.debug(plugin, context.player, "Break: &c[Failure].\n❌ World '" + context.worldName + "' is disabled.");
            return;
        }

        // Cloned so the delayed tasks keep a fixed position after the block is removed; the drops,
        // XP orb and command coordinates all use this copy.
        context.clonedLocation = context.block.getLocation().clone();
        context.heldItem = (context.player != null) ? context.player.getInventory().getItemInMainHand() : null;
        context.toolType = (context.heldItem != null) ? context.heldItem.getType() : null;
        // Turns the material name into readable text, e.g. DIAMOND_PICKAXE becomes "diamond
        // pickaxe"; an empty hand (AIR) or a missing item becomes "no-tool".
        context.heldToolName = (context.toolType != null && context.toolType != Material.AIR)
                ? context.toolType.name().replace("_", " ").toLowerCase(Locale.ROOT) : "no-tool";
        // Readable list of the configured enchantments for messages and debug output, e.g.
        // silk_touch=1 and fortune=3 give "silk touch 1, fortune 3" in the map's iteration order;
        // an empty config gives "none".
        String prettyEligibleEnchantments = config.eligibleEnchantments.entrySet().stream().map(e -> {
            String key = e.getKey();
            String prettyKey = key.toLowerCase(Locale.ROOT).replace("_", " ");
            return prettyKey + " " + e.getValue();
        }).collect(Collectors.joining(", "));

        context.prettyEligibleEnchantments = prettyEligibleEnchantments.isEmpty() ? "none" : prettyEligibleEnchantments;
        Set<Material> eligibleTools = config.eligibleTools;
        // A null tool set is treated as empty, so its readable list becomes "none" instead of
        // failing.
        eligibleTools = (eligibleTools == null) ? Collections.emptySet() : eligibleTools;
        String prettyEligibleTools = eligibleTools.stream()
                .map(m -> m.name().toLowerCase(Locale.ROOT).replace("_", " "))
                .collect(Collectors.joining(", "));
        context.prettyEligibleTools = prettyEligibleTools.isEmpty() ? "none" : prettyEligibleTools;

        /* ------------ VANILLA & CUSTOM ENCHANTMENTS ------------ */
        // Vanilla Enchantments
        Map<Enchantment, Integer> heldToolVanillaEnc = context.heldItem.getEnchantments();
        Map<String, Integer> heldToolVanillaEnchantments = new HashMap<>();
        for (Map.Entry<Enchantment, Integer> entry : heldToolVanillaEnc.entrySet()) {
            // getKey() of the enchantment's NamespacedKey drops the namespace, so Silk Touch is
            // stored as "silk_touch", the form the config keys must use.
            String enchName = entry.getKey().getKey().getKey();
            Integer enchLevel = entry.getValue();
            heldToolVanillaEnchantments.put(enchName.toLowerCase(Locale.ROOT), enchLevel);
        }
        // Custom Enchantments (if present)
        Map<String, Integer> heldToolEnchantments = new HashMap<>();
        // The merged map starts from the vanilla entries, so an AE entry added next replaces a
        // vanilla entry that has the same lowercase name.
        heldToolEnchantments.putAll(heldToolVanillaEnchantments);
        if (config.isAEEnabled) {
            // The AdvancedEnchantments view of the item as name to level; it is only consulted
            // when that integration is enabled in the config.
            Map<String, Integer> AEenchantments = AEAPI.getEnchantmentsOnItem(context.heldItem);

            if (config.debugOn()) {
                if (!AEenchantments.isEmpty()) {
                    String formatted = AEenchantments.entrySet().stream()
                            .map(entry -> entry.getKey() + ": " + entry.getValue())
                            .collect(Collectors.joining(", "));
                    Utilities.debug(plugin, context.player, "BREAK: &dAdvanced enchantments detected: " + formatted);
                }
            }

            for (Map.Entry<String, Integer> entry : AEenchantments.entrySet()) {
                // AE names are lowercased too, so they share one key space with the vanilla names.
                String enchName = entry.getKey().toLowerCase(Locale.ROOT);
                Integer enchLevel = entry.getValue();
                heldToolEnchantments.put(enchName, enchLevel);
            }
        }
        // Add all enchantments to one prettyString enchantment list for debugging
        String tempPrettyHeldToolEnchantments = heldToolEnchantments.entrySet().stream().map(e -> {
            String key = e.getKey();
            String prettyKey = key.toLowerCase(Locale.ROOT).replace("_", " ");
            return prettyKey + " " + e.getValue();
        }).collect(Collectors.joining(", "));
        // Same format as the eligible list (lowercase, spaces for underscores, name then level),
        // or "none" when the item carries no enchantments.
        context.prettyHeldToolEnchantments = tempPrettyHeldToolEnchantments.isEmpty() ? "none" : tempPrettyHeldToolEnchantments;

        // The block type was checked against SPAWNER above, so its state is a CreatureSpawner.
        CreatureSpawner spawner = (CreatureSpawner) context.block.getState();
        // Null for a spawner with no mob set, which the next line turns into "empty-spawner".
        context.spawnerMobType = spawner.getSpawnedType();
        // This name forms the permission suffix, e.g. selvitro.break.zombie, or
        // selvitro.break.empty-spawner when no type is set.
        context.mobTypeName = (context.spawnerMobType != null)
                ? context.spawnerMobType.name().toLowerCase(Locale.ROOT) : "empty-spawner";

        // Premium status gates only the configured sounds and commands; every check and drop runs
        // the same way for all users.
        boolean isPremiumUser = plugin.getLicenseRecord().isPremiumUser();

        /* ------------ PERMISSION CHECKS ------------ */
        boolean hasBreakPermission = hasBreakPermission(event, context);
        // A missing break permission cancels the break regardless of
        // prevent-break-if-no-conditions-met; hasBreakPermission has already cancelled it, and
        // this repeats the cancel.
        if (!hasBreakPermission) {
            event.setCancelled(true);
            return;
        }
        boolean hasDropPermission = hasDropPermission(event, context);
        // Without drop permission, hasDropPermission has already decided whether the break is
        // cancelled; either way this listener drops no spawner.
        if (!hasDropPermission) return;

        /* ------------ TOOL CHECKS ------------ */
        boolean isToolAllowed = isToolAllowed(event, context);
        // isToolAllowed has already sent the message, fired the event and cancelled or made the
        // consolation drop; returning keeps the enchantment and roll steps from running.
        if (!isToolAllowed) return;

        /* --------------- Enchantment requirements & levels check --------------- */
        Map<String, Integer> qualifyingEnchantmentsMap = new HashMap<>();
        // Collects the configured enchantments the item actually has, ignoring level: a key counts
        // on an exact vanilla name match or when AE reports it as a custom enchant on the item.
        for (Map.Entry<String, Integer> entry : config.eligibleEnchantments.entrySet()) {
            String ench = entry.getKey();
            Integer level = entry.getValue();
            // Vanilla keys were lowercased above, so a config key only matches when it is in the
            // same lowercase form, e.g. "silk_touch".
            if (heldToolVanillaEnchantments.containsKey(ench)) {
                qualifyingEnchantmentsMap.put(ench, level);
            }
            if (config.isAEEnabled) {
                if (AEAPI.hasCustomEnchant(ench, context.heldItem)) {
                    qualifyingEnchantmentsMap.put(ench, level);
                }
            }
        }
        // This only says some eligible enchantment is present; the level test that follows is
        // separate.
        boolean hasRequiredEnch = !qualifyingEnchantmentsMap.isEmpty();
        boolean hasRequiredEnchLvl = false;
        // One eligible enchantment meeting its level is enough. Example: config silk_touch=1 and
        // fortune=3, tool with fortune 2 and silk_touch 1: fortune fails at 2 < 3, silk_touch
        // passes at 1 >= 1, so hasRequiredEnchLvl ends true.
        for (Map.Entry<String, Integer> entry : config.eligibleEnchantments.entrySet()) {
            String elegibleEnch = entry.getKey();
            Integer requiredLevel = entry.getValue();
            // Levels come from the merged map, where an AE enchantment with the same lowercase
            // name replaced the vanilla level.
            Integer toolLevel = heldToolEnchantments.get(elegibleEnch);
            if (toolLevel == null || toolLevel < requiredLevel) {
                continue;
            }
            hasRequiredEnchLvl = true;
        }

        // An empty enchantment list means there is no requirement, so both flags are forced true
        // and neither failure branch below can trigger.
        if (config.eligibleEnchantments.isEmpty()) {
            hasRequiredEnch = true;
            hasRequiredEnchLvl = true;
            Utilities.debug(plugin, context.player, "Break: &eNo valid enchantments were found in the config, tools will be allowed to mine without enchantments.");
        }

        // Preserve and preload debug strings
        String heldTool_debugString = "\nHeld tool: " + context.heldToolName;
        // When no tools are listed and the no-tool-required flag is set, the debug text explains
        // that instead of showing "none".
        String reqString = (prettyEligibleTools.equals("none") && config.settings.noToolRequiredFlag)
                ? "no-tool-required flag is active" : prettyEligibleTools;
        String requiredTools_debugString = "\nEligible tools: " + reqString;
        String heldToolEnch_debugString = "\nHeld tool enchantments: " + context.prettyHeldToolEnchantments;
        String requiredEnch_debugString = "\nEligible enchantments: " + (config.eligibleEnchantments.isEmpty()
                ? "no enchantment requirement" : prettyEligibleEnchantments);

        // Missing enchantment: the message is sent if its template is not empty, a FAILURE event
        // with quantity 0 is fired, and then the break is either cancelled or let through with the
        // bars-and-egg drop.
        if (!hasRequiredEnch) {
            String noReqEnchantmentString = config.messages.no_eligible_enchantments;
            noReqEnchantmentString = replaceMessagePlaceholders(noReqEnchantmentString, context);
            if (!noReqEnchantmentString.isEmpty()) {
                Component component = Utilities.buildComponent(noReqEnchantmentString);
                context.player.sendMessage(component);
            }
            Utilities.debug(plugin, context.player, "Break: &c[Failure:]\n❌ Missing required enchantments." + requiredEnch_debugString + heldToolEnch_debugString + heldTool_debugString);
            context.reason = "missing required enchantment";
            fireBreakEvent(SpawnerBreakEvent.Result.FAILURE, 0, context);

            if (config.settings.preventBreakIfNoConditionsMet) {
                event.setCancelled(true);
                Utilities.debug(plugin, context.player, "Break: &c[Cancelled] due to prevent-break-if-no-conditions-met: &7true");
            } else {
                Utilities.dropBarsAndEgg(plugin, config, context.player, context.clonedLocation, context.spawnerMobType);
            }
            return;
        }

        // An eligible enchantment is present but no level is high enough; this is handled like the
        // branch above, with its own message and reason.
        if (!hasRequiredEnchLvl) {
            String noReqEnchLevelString = config.messages.no_required_enchantment_level;
            noReqEnchLevelString = replaceMessagePlaceholders(noReqEnchLevelString, context);
            if (!noReqEnchLevelString.isEmpty()) {
                Component component = Utilities.buildComponent(noReqEnchLevelString);
                context.player.sendMessage(component);
            }
            if (config.debugOn()) {
                String debugString = heldTool_debugString + requiredTools_debugString + heldToolEnch_debugString + requiredEnch_debugString;
                Utilities.debug(plugin, context.player, "Break: &c[Failure:]❌ Enchantment level not met." + debugString);
            }
            context.reason = "missing-required-enchantment-level";
            fireBreakEvent(SpawnerBreakEvent.Result.FAILURE, 0, context);

            if (config.settings.preventBreakIfNoConditionsMet) {
                event.setCancelled(true);
                Utilities.debug(plugin, context.player, "Break: &4[Cancelled] &cdue to prevent-break-if-no-conditions-met: &7true");
            } else {
                Utilities.dropBarsAndEgg(plugin, config, context.player, context.clonedLocation, context.spawnerMobType);
            }

            return;
        }

        /* ------------ CALCULATE EFFECTIVE SPAWNER DROP RATE ------------ */
        context.baseDropRate = config.getBaseDropRate(context.spawnerMobType);
        // The two rates are added and compared against a roll from 0 to 100, e.g. base 25.0 plus a
        // player bonus of 10.0 gives 35.0.
        context.bonusDropRate = config.getBonusDropFor(context.player, context.spawnerMobType);
        context.effectiveRate = context.baseDropRate + context.bonusDropRate;
        // The tag is read now, while the block still exists, because the delayed task runs after
        // removal and reuses this value for XP, sounds and commands.
        context.isSpawnerTagged = config.isSpawnerTagged(context.block);
        // Starting XP from settings; the delayed task may set it to zero for a tagged spawner.
        context.grantedXp = config.settings.xpOnSuccess;

        if (config.debugOn()) {
            String mobName = config.formatMobDisplay(context.spawnerMobType, true);
            String msg = String.format("Drop: &fcalc -> &amob=%s &5base=%.2f &6bonus=%.2f &afinal=%.2f", mobName, context.baseDropRate, context.bonusDropRate, context.effectiveRate);
            Utilities.debug(plugin, context.player, msg);
        }

        /* ------------ SPAWNER DROP CHANCE ROLL AND HANDLING ------------ */
        context.roll = ThreadLocalRandom.current().nextDouble(0.0, 100.0);
        // Success means the roll is at most the rate. At 35.0, a roll of 34.70 wins and 35.20
        // loses; a rate of 100 or more always wins because the roll stays below 100, and a rate of
        // 0 or less never wins, even on a roll of 0.0.
        boolean success = (context.effectiveRate <= 0) ? false : context.roll <= context.effectiveRate;

        // Success = false
        if (!success) {
            // A lost roll does not cancel the break: the block still breaks, and the consolation
            // drop, message, fail sounds, event and failure commands follow.
            Utilities.dropBarsAndEgg(plugin, config, context.player, context.clonedLocation, context.spawnerMobType);
            String failedDropString = config.messages.failed_drop_chance;
            failedDropString = replaceMessagePlaceholders(failedDropString, context);
            if (!failedDropString.isEmpty()) {
                Component component = Utilities.buildComponent(failedDropString);
                context.player.sendMessage(component);
            }

            // Fail sounds follow the same premium and tag rules as success sounds inside
            // playSounds.
            playSounds(context.player, config.failDropSounds, context.isSpawnerTagged, isPremiumUser);
            context.reason = "lost-chance-roll";
            fireBreakEvent(SpawnerBreakEvent.Result.FAILURE, 0, context);

            if (config.debugOn()) {
                String rollInfo = "Break: &c[❌ Drop failed]: &eRoll=" + String.format(Locale.ROOT, "%.2f", context.roll);
                String rate = "&6Rate=" + String.format(Locale.ROOT, "%.2f", context.effectiveRate);
                Utilities.debug(plugin, context.player, rollInfo + rate + "\n" + heldTool_debugString + requiredTools_debugString + heldToolEnch_debugString + requiredEnch_debugString);
            }

            // Run configured commands
            runCommands(false, context, isPremiumUser);
            return;
        }

        // Success = true
        event.setExpToDrop(0);

        // Vanilla XP was zeroed just above because on success the XP comes from the orb in the
        // delayed task. The drop-type setting can replace the mined mob: "empty-spawner" gives a
        // spawner with no mob, another configured type overrides it, and otherwise the mined type
        // is kept. Because this writes into the context, the later event, {mob} text and commands
        // report the replaced type.
        if (config.settings.defaultSpawnerDropTypeSetting.equals("empty-spawner")) {
            context.spawnerMobType = null;
            String msg1 = "Break: &6⚠️ default-spawner-drop-type is set to \"empty-spawner\".";
            Utilities.debug(plugin, context.player, msg1);
        } else if (config.settings.defaultSpawnerDropType != null) {
            context.spawnerMobType = config.settings.defaultSpawnerDropType;
            String msg1 = "Break: &6default-spawner-drop-type is set to: " + config.settings.defaultSpawnerDropType.name().toLowerCase(Locale.ROOT) + ".";
            Utilities.debug(plugin, context.player, msg1);
        }
        // The item is built now with quantity 1; the delayed task only drops it.
        ItemStack newSpawnerItem = SpawnerBuilder.buildSpawner(context.player, context.spawnerMobType, 1, true, isPremiumUser);

        // Handle the drop one tick later, once the break has gone through
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Spawner still in place: the break did not go through, drop nothing
            Block affectedBlock = context.clonedLocation.getBlock();
            // A block that is still a spawner one tick later means the break did not happen, for
            // instance because a later listener cancelled it; returning drops nothing and fires no
            // event and no commands.
            if (affectedBlock.getType() == Material.SPAWNER) {
                return;
            }
            // Calculate XP dropped
            if (context.isSpawnerTagged && config.settings.onlyUntaggedSpawnersDropXp) {
                // A tagged spawner yields no XP when only-untagged-spawners-drop-xp is on; the
                // zero written here also becomes the event's xp-awarded value.
                Utilities.debug(plugin, context.player, "Break: &4Suppresing XP for mining tagged spawner");
                context.grantedXp = 0;
            } else if (context.grantedXp <= 0) {
                Utilities.debug(plugin, context.player, "Break: &7XP is " + context.grantedXp + " in the config, no XP will be dropped.");
            } else if (context.grantedXp > 0) {
                Utilities.debug(plugin, context.player, "Break: &aGranting " + context.grantedXp + " XP for mining untagged spawner");
            }

            // Post roll - Spawn XP and drop spawner naturally
            if (context.grantedXp > 0) {
                // The orb and the item both appear one block above the spawner, each from a fresh
                // clone so the stored location itself is never shifted.
                ExperienceOrb orb = context.world.spawn(context.clonedLocation.clone().add(0.0, 1.0, 0.0), ExperienceOrb.class);
                orb.setExperience(context.grantedXp);
            }

            context.world.dropItemNaturally(context.clonedLocation.clone().add(0.0, 1.0, 0.0), newSpawnerItem);

            // Play sounds
            playSounds(context.player, config.successDropSounds, context.isSpawnerTagged, isPremiumUser);
            context.reason = "chance-roll-success";
            // Success is reported with quantity 1 only after the item was dropped, so listeners
            // never see a success for a break that did not go through.
            fireBreakEvent(SpawnerBreakEvent.Result.SUCCESS, 1, context);
            // runCommands adds its own 5-tick delay, so success commands start about six ticks
            // after the break.
            runCommands(true, context, isPremiumUser);

            if (config.debugOn()) {
                String successInfo = "Break: &a[🟢 Drop Succeess]: &eRoll: " + String.format(Locale.ROOT, "%.2f", context.roll);
                String rate = " &6Rate: " + String.format(Locale.ROOT, "%.2f", context.effectiveRate);
                Utilities.debug(plugin, context.player, successInfo + rate + "\n" + heldTool_debugString + requiredTools_debugString + heldToolEnch_debugString + requiredEnch_debugString);
            }
        }, 1L);
    }

    /**
     * Operators pass without any lookup. Otherwise any one of three nodes grants the break:
     * selvitro.break.<mob>, selvitro.break.* or selvitro.break.any, e.g. selvitro.break.zombie for
     * a zombie spawner. The results are stored in the context for debug output. On failure the
     * player is messaged, a FAILURE event is fired and the event is cancelled here, whatever
     * prevent-break-if-no-conditions-met says.
     */
    private boolean hasBreakPermission(BlockBreakEvent event, BreakListenerContext context) {
        if (context.isOperator) {
            Utilities.debug(plugin, context.player, "Break: &e[Player is OP], &fskipping break permission checks]");
            return true;
        }
        context.hasBreakTypePerm = context.player.hasPermission("selvitro.break." + context.mobTypeName);
        context.hasBreakWildPerm = context.player.hasPermission("selvitro.break.*");
        context.hasBreakAnyPerm = context.player.hasPermission("selvitro.break.any");
        if (config.debugOn()) {
            String xyz = context.block.getX() + " ," + context.block.getY() + "," + context.block.getZ();
            Utilities.debug(plugin, context.player, "Break: Spawner break at " + context.worldName + " &a" + xyz + "\n&2mob=" + context.mobTypeName);
            String breakTypePermString = "\n&eBreakPerm: &7selvitro.break." + context.mobTypeName + "=" + context.hasBreakTypePerm;
            String breakWildPermString = "\n&6BreakWildPermission: &7" + context.hasBreakWildPerm + " | BreakAnyPermission: &7" + context.hasBreakAnyPerm;
            Utilities.debug(plugin, context.player, "Break: [Permission checks]:" + breakTypePermString + breakWildPermString);
        }
        boolean hasBreakPermission = context.hasBreakTypePerm || context.hasBreakWildPerm || context.hasBreakAnyPerm;
        if (!hasBreakPermission) {
            String noPermString = config.messages.no_break_permission;
            noPermString = replaceMessagePlaceholders(noPermString, context);
            Component component = Utilities.buildComponent(noPermString);
            context.player.sendMessage(component);

            Utilities.debug(plugin, context.player, "Break: &4[Break Cancelled]: &cMissing permission for " + context.mobTypeName);
            context.reason = "missing-permission";
            fireBreakEvent(SpawnerBreakEvent.Result.FAILURE, 0, context);
            event.setCancelled(true);
            return false;
        }
        return true;
    }

    /**
     * Uses the same three-node pattern with selvitro.drop.<mob>, selvitro.drop.* and
     * selvitro.drop.any, and the same OP bypass. A failure cancels the break only when
     * prevent-break-if-no-conditions-met is set; otherwise the block breaks, and this path calls
     * no dropBarsAndEgg, unlike the tool and enchantment failures.
     */
    private boolean hasDropPermission(BlockBreakEvent event, BreakListenerContext context) {
        if (context.isOperator) {
            Utilities.debug(plugin, context.player, "Drop: &e[Player is OP], &fskipping drop permission checks");
            return true;
        }
        context.hasDropTypePerm = context.player.hasPermission("selvitro.drop." + context.mobTypeName);
        context.hasDropWildPerm = context.player.hasPermission("selvitro.drop.*");
        context.hasDropAnyPerm = context.player.hasPermission("selvitro.drop.any");
        if (config.debugOn()) {
            String dropTypePermString = "\n&eDropPerm: &7selvitro.drop." + context.mobTypeName + "=" + context.hasDropTypePerm;
            String dropWildPermString = "\n&6DropWildPermission: &7" + context.hasDropWildPerm + " | DropAnyPermission: &7" + context.hasDropAnyPerm;
            Utilities.debug(plugin, context.player, "Drop: [Permission Checks]:\n" + dropTypePermString + dropWildPermString);
        }
        boolean hasDropPermission = context.hasDropTypePerm || context.hasDropWildPerm || context.hasDropAnyPerm;
        if (!hasDropPermission)  {
            String noDropPermString = config.messages.no_drop_permission;
            noDropPermString = replaceMessagePlaceholders(noDropPermString, context);
            if (!noDropPermString.isEmpty()) {
                Component component = Utilities.buildComponent(noDropPermString);
                context.player.sendMessage(component);
            }
            Utilities.debug(plugin, context.player, "Drop: &4[No Permission]: &cNo drop permission for "  + context.mobTypeName + ", spawner will not drop.");
            context.reason = "missing-drop-permission";
            fireBreakEvent(SpawnerBreakEvent.Result.FAILURE, 0, context);
            if (config.settings.preventBreakIfNoConditionsMet) {
                event.setCancelled(true);
                Utilities.debug(plugin, context.player, "Break: &4[Cancelled]: &cPrevent-break-if-no-conditions-met: &7true");
            }
            return false;
        }
        return true;
    }

    /**
     * Order matters: the no-tool-required flag is tested before the OP bypass, so it admits every
     * player. Otherwise the held material must pass config.isToolAllowed; with an empty hand that
     * material is AIR or null and is passed as it is.
     */
    private boolean isToolAllowed(BlockBreakEvent event, BreakListenerContext context) {
        // No tool required flag bypass check -> Return true and exit
        if (config.settings.noToolRequiredFlag) {
            Utilities.debug(plugin, context.player, "Break: &e[NO TOOL REQUIRED flag detected]. Spawners can be mined with any tool.");
            return true;
        }

        if (context.isOperator) {
            Utilities.debug(plugin, context.player, "Break: [Player is OP], &fskipping tool eligibility checks]");
            return true;
        }

        if (!config.isToolAllowed(context.toolType)) {
            String noReqToolsString = config.messages.no_eligible_tools;
            noReqToolsString = replaceMessagePlaceholders(noReqToolsString, context);
            if (!noReqToolsString.isEmpty()) {
                Component component = Utilities.buildComponent(noReqToolsString);
                context.player.sendMessage(component);
            }
            if (config.debugOn()) {
                String debugString = "\n&aEligible tools: " + context.prettyEligibleTools + "\n&eHolding: " + context.heldToolName;
                Utilities.debug(plugin, context.player, "Break: &4[❌Failure❌:] &cMissing eligible tool. " + debugString);
            }
            context.reason = "tool-not-allowed";
            fireBreakEvent(SpawnerBreakEvent.Result.FAILURE, 0, context);
            if (config.settings.preventBreakIfNoConditionsMet) {
                event.setCancelled(true);
                Utilities.debug(plugin, context.player, "Break: &4[Cancelled] &cPrevent-break-if-no-conditions-met: &7true");
            } else {
                Utilities.dropBarsAndEgg(plugin, config, context.player, context.clonedLocation, context.spawnerMobType);
            }
            return false;
        }
        return true;
    }

    /**
     * Commands are skipped for a tagged spawner when suppression is on, and for non-premium users;
     * otherwise they are started 5 ticks later.
     */
    private void runCommands(boolean success, BreakListenerContext context, boolean isPremiumUser) {
        if (config.settings.suppressCommandsOnTaggedSpawners && context.isSpawnerTagged) {
            Utilities.debug(plugin, context.player, "Break: &7\uD83D\uDCC4 Skipping configured commands - already_mined tag on block");
            return;
        }

        if (isPremiumUser) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                executeConditionalCommands(success, context);
            }, 5L);
        } else {
            Utilities.debug(plugin, context.player, "Break: &e\uD83D\uDCC4 Skipping configured commands - non-premium user");
        }
    }

    /**
     * Chooses the success or failure list, fills placeholders, then schedules each line in order,
     * spaced by delay-between-command-execution ticks. Example: with a spacing of 10 and three
     * commands, they run 0, 10 and 20 ticks after this method runs, which is itself 5 ticks after
     * runCommands.
     */
    private void executeConditionalCommands(boolean success, BreakListenerContext context) {
        Utilities.debug(plugin, context.player, "Break: &9\uD83D\uDCC4 Running configured commands for Premium user");
        List<String> cmds = success
                ? config.commandsOnSuccessfulBreak
                : config.commandsOnFailedBreak;

        List<String> commands = replaceCommandPlaceHolders(cmds, success, context);
        // A null result means the list was empty or the block is suppressed as tagged.
        if (commands == null || commands.isEmpty()) return;

        int delay = 0;
        for (String cmd : commands) {
            if (cmd == null || cmd.trim().isEmpty()) continue;
            // A line beginning "broadcast " is not dispatched: the text after those 10 characters
            // becomes a component sent to the spawner's world, which is looked up again by name
            // when the task runs.
            if (cmd.startsWith("broadcast ")) {
                String rawMsg = cmd.substring(10);
                Component msgComponent = Utilities.buildComponent(rawMsg);

                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    Bukkit.getServer().getWorld(context.worldName).sendMessage(msgComponent);
                    Utilities.debug(plugin, context.player, "Break: &bRan command: /" + cmd);
                }, delay);

                // The delay is passed when the task is scheduled, so each task keeps its own
                // offset while the counter keeps growing.
                delay += config.settings.delayBetweenCommandExecution;
            } else {
                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // Other lines run as the console sender, so they are not limited by the
                    // breaking player's permissions.
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                }, delay);

                delay += config.settings.delayBetweenCommandExecution;
                Utilities.debug(plugin, context.player, "Break: &bRan command: /" + cmd);
            }
        }
    }

    /**
     * Fills {player}, {mob}, {world}, {x}, {y} and {z}, with whole block coordinates taken from
     * the cloned location, and drops blank lines. It returns null instead of an empty list when
     * there is nothing to run, which the caller treats the same way.
     */
    private List<String> replaceCommandPlaceHolders(List<String> commandList, boolean success, BreakListenerContext context) {
        if (commandList == null || commandList.isEmpty()) return null;

        // Tag suppression is checked again here against the block as it is at this moment, apart
        // from the context flag that runCommands used.
        boolean actOnSuppressed = isSuppressedCommandsOn(context.player, context.block);
        if (actOnSuppressed) return null;

        String mob = config.formatMobDisplay(context.spawnerMobType, true);
        String x = Integer.toString(context.clonedLocation.blockX());
        String y = Integer.toString(context.clonedLocation.blockY());
        String z = Integer.toString(context.clonedLocation.blockZ());

        List<String> formatedCmds = new ArrayList<>();

        for (String raw : commandList) {
            if (raw == null || raw.trim().isEmpty()) continue;
            String cmd = raw.replace("{player}", context.player.getName()).replace("{mob}", mob).replace("{world}", context.worldName);
            cmd = cmd.replace("{x}", x).replace("{y}", y).replace("{z}", z);
            formatedCmds.add(cmd);
        }

        return formatedCmds;
    }

    /**
     * Plain text replacement; placeholders it does not know are left as written. Roll and rate are
     * floored before printing, so 34.72 shows as "34.0", since String.valueOf of a double keeps
     * the ".0". Messages sent before the roll show whatever the context holds for these two values
     * at that point.
     */
    private String replaceMessagePlaceholders(String message, BreakListenerContext context) {
        message = message.replace("{held-tool}", context.heldToolName);
        message = message.replace("{eligible-tools}", context.prettyEligibleTools);
        message = message.replace("{tool-enchantments}", context.prettyHeldToolEnchantments);
        message = message.replace("{eligible-enchantments}", context.prettyEligibleEnchantments);
        message = message.replace("{world}", context.worldName);
        message = message.replace("{mob}", config.formatMobDisplay(context.spawnerMobType, true));
        message = message.replace("{drop-rate-roll}", String.valueOf(Math.floor(context.roll))); // Floor the decimal for users
        message = message.replace("{effective-drop-rate}", String.valueOf(Math.floor(context.effectiveRate))); //Floor the decimal for users

        return message;
    }

    /**
     * Sounds are premium-only and can be muted for tagged spawners; because of this order, a
     * non-premium user gets the skip note even when no sounds are configured. When played, each
     * configured sound goes to every player online when the task runs, at that player's own
     * position, 10 ticks later, at the configured volume and pitch 1.
     */
    private void playSounds(Player player, List<Sound> sounds, boolean isSpawnerTagged, boolean isPremiumUser) {
        if (!isPremiumUser) {
            Utilities.debug(plugin, player, "Break: &7\uD83D\uDD0A Skipping configured sounds - non-premium user");
            return;
        }
        if (sounds == null || sounds.isEmpty()) {
            Utilities.debug(plugin, player, "Break: &7\uD83D\uDD0A No sounds configured to play.");
            return;
        }

        if (config.settings.suppressSoundsOnAlreadyMinedSpawners && isSpawnerTagged) {
            return;
        }

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            for (Sound sound : sounds) {
                if (sound == null) continue;
                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.playSound(p.getLocation(), sound, config.settings.soundVolume, 1f);
                }
            }
        }, 10L);
    }

    /**
     * The detail map is filled now, so it keeps the reason, rates, roll and XP as they stand at
     * this call, while the player, block, mob type and location are read from the context when the
     * event is built. The event is built and called 40 ticks (2 * 20) later on an asynchronous
     * task, so its listeners run off the main server thread.
     */
    private void fireBreakEvent(SpawnerBreakEvent.Result result, int quantity, BreakListenerContext context) {
        Map<String, Object> ctx = new HashMap<>();
        ctx.put("reason", context.reason);
        ctx.put("world-name", context.worldName);
        ctx.put("drop-rate", context.effectiveRate);
        ctx.put("base-rate", context.baseDropRate);
        ctx.put("drop-bonus", context.bonusDropRate);
        ctx.put("roll", context.roll);
        ctx.put("xp-awarded", context.grantedXp);
        ctx.put("held-tool-name", context.heldToolName);
        ctx.put("held-tool-enchantments", context.prettyHeldToolEnchantments);
        ctx.put("eligible-tools", context.prettyEligibleTools);
        ctx.put("eligible-enchantments", context.prettyEligibleEnchantments);
        ctx.put("is-operator", context.isOperator);
        // Copied into a local so the event carries the tag state of this moment.
        final boolean isSpawnerTagged = context.isSpawnerTagged;

        Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {
            SpawnerBreakEvent event = new SpawnerBreakEvent(result, context.player, context.block, context.spawnerMobType, context.clonedLocation, quantity, isSpawnerTagged, ctx);
            Bukkit.getPluginManager().callEvent(event);
        }, 2 * 20L);
    }

    /**
     * Asks the config about the block's tag at call time; a true result both suppresses the
     * commands and logs why.
     */
    private boolean isSuppressedCommandsOn(Player player, Block block) {
        if (config.settings.suppressCommandsOnTaggedSpawners && config.isSpawnerTagged(block)) {
            Utilities.debug(plugin, player, "Break: &e\uD83D\uDD12 Suppressing configured commands (already_mined tag on block)");
            return true;
        }
        return false;
    }
}
