/*
 * Turns spawners caught in entity or block explosions into chance-based item drops for premium
 * users. Both event handlers reduce their event to a world, the exploded block list and a readable
 * cause string, then share handleExplosion. For each spawner in the list, handleExplosion builds
 * its own context, rolls against the configured drop rate and schedules main-thread tasks that run
 * configured commands, drop items and play sounds. The drop and sound tasks recheck the saved
 * location first and do nothing while the block is still a spawner. Outcomes are reported through
 * SpawnerExplosionEvent, fired asynchronously after a delay with a map of context values.
 */
package com.selvitro.listeners;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.api.event.SpawnerExplosionEvent;
import com.selvitro.constructors.ExplosionListenerContext;
import com.selvitro.util.SpawnerBuilder;
import com.selvitro.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.inventory.ItemStack;

public class SpawnerExplosionListener implements Listener {

    /**
     * Supplies world filters, drop rates, command lists, sounds and the settings read on every
     * explosion; plugin owns the scheduled tasks and the license record.
     */
    private final ConfigManager config;
    private final SelviTro plugin;

    public SpawnerExplosionListener(SelviTro plugin, ConfigManager config) {
        this.config = config;
        this.plugin = plugin;
    }

    /* === Entity Explosion === */
    @EventHandler(ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        // The event's list of blocks the explosion affects; this listener only reads it and never
        // adds or removes entries.
        List<Block> blockList = event.blockList();
        Entity entity = event.getEntity();
        World world = entity.getWorld();
        // Underscores become spaces so the cause reads as words in {entity} and debug output. A
        // named mob is given by its type, since a name tag's text would go into console commands.
        String cause = entity != null ? (entity.customName() != null ? config.formatMobDisplay(entity.getType(), true) : entity.getName()).replace("_", " ") : "Unknown Entity";
        handleExplosion(world, blockList, cause);
    }

    /* === Block Explosion === */
    @EventHandler(ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        List<Block> blockList = event.blockList();
        Block block = event.getBlock();
        World world = block.getWorld();
        // The material name becomes the cause, so a RESPAWN_ANCHOR explosion reads as "RESPAWN
        // ANCHOR".
        String cause = block != null ? block.getType().name().replace("_", " ") : "Unknown Block";
        handleExplosion(world, blockList, cause);
    }

    /* === Core Explosion Logic === */
    private void handleExplosion(World world, List<Block> blocks, String cause) {
       // An explosion with no affected blocks cannot contain a spawner, so it returns before the
       // world and license checks.
       if (blocks.isEmpty()) return;

        String worldName = world.getName();
        if (config.isWorldDisabled(worldName)) {
            Utilities.debug(plugin, null, "Explosion: &4[❌ Returning...]:&c World '" + worldName + "' is disabled.");
            return;
        }

        if (config.debugOn()) {
            // Only the first affected block's coordinates are logged, as one point standing for
            // the whole explosion.
            Location mainLocation = (blocks.getFirst() != null) ? blocks.getFirst().getLocation().clone() : null;
            String cordinates = (mainLocation != null ? (mainLocation.getBlockX() + ", " + mainLocation.getBlockY() + ", " + mainLocation.getBlockZ()) : "Unknown location");
            Utilities.debug(plugin, null, "Explosion: &a[EntityExplode]: At " + cordinates + "\n&dcause=" + cause + "\n&6affectedBlocks=" + blocks.size());
        }
        // Read once and passed into every scheduled task, so all work for this explosion uses the
        // value seen here. Non-premium users stop here, so none of their spawners are handled at
        // all.
        boolean isPremiumUser = plugin.getLicenseRecord().isPremiumUser();
        if (!isPremiumUser) {
            Utilities.debug(plugin, null, "Explosion: &e[Non-premium user]: &7Skipping premium logic.");
            return;
        }

        // Counted only so an explosion with no spawners can be logged after the loop.
        int spawnersSeen = 0;
        for (Block block : blocks) {
            Material blockType = block.getType();
            if (blockType != Material.SPAWNER) continue;

            spawnersSeen++;
            // A new context per spawner is needed because the tasks scheduled below capture it and
            // run after the loop has moved on; one shared object would let later spawners
            // overwrite earlier values.
            ExplosionListenerContext context = new ExplosionListenerContext();

            context.cause = cause;
            // Stored once; the later tasks call getBlock on it to see the block's state at the
            // moment they run.
            context.clonedLocation = block.getLocation().clone();
            context.world = world;
            context.worldName = worldName;

            // Read while the block still exists; it decides later whether commands and sounds are
            // suppressed.
            context.isSpawnerTagged =  config.isSpawnerTagged(block);
            // The cast holds because every non-SPAWNER block was skipped above. The mob type must
            // be read now, before the explosion removes the block.
            CreatureSpawner blownSpawner = (CreatureSpawner) block.getState();
            context.spawnerMobType = blownSpawner.getSpawnedType();

            // The rate is a percentage compared against a roll in the 0 to 100 range below.
            context.dropRate = config.getExplosionDropRate(context.spawnerMobType);
            context.spawnerMobName = config.formatMobDisplay(context.spawnerMobType, true);

            // A zero or negative rate fires a FAILURE event at once with quantity 0; no block
            // recheck, commands, drop or sounds follow.
            if (context.dropRate <= 0) {
                Utilities.debug(plugin, null, "Explosion: &erate=0 for &amob=" + context.spawnerMobName + "; &7skipping drop logic.");
                context.reason = "rate-zero";
                fireExplosionEvent(SpawnerExplosionEvent.Result.FAILURE, context, 0);
                continue;
            }

            // The roll falls in [0, 100) and succeeds when it is at or below the rate: with rate
            // 25, a roll of 24.7 succeeds and 25.3 fails; a rate of 100 always succeeds.
            context.roll = ThreadLocalRandom.current().nextDouble(0, 100);
            boolean success = context.roll <= context.dropRate;

            if(!success) {
                if (config.debugOn()) {
                    String rollMsg = "roll=" + String.format(Locale.ROOT, "%.2f", context.roll) + " rate=" + String.format(Locale.ROOT, "%.2f", context.dropRate);
                    Utilities.debug(plugin, null, "Explosion: &4[❌ Drop Failure]: mob=" + context.spawnerMobName + "\n" + rollMsg);
                }
                // Sync drop and dispatch
                Bukkit.getScheduler().runTask(plugin, () -> {
                    // Runs on the next tick; if the block is still a spawner, the failure path
                    // does nothing and fires no event.
                    Block affectedBlock = context.clonedLocation.getBlock();
                    if (affectedBlock.getType() == Material.SPAWNER) {
                        return;
                    }
                    // Set only after the recheck, so the event carries this reason just when the
                    // failure path actually runs.
                    context.reason = "chance-roll-failed";
                    runCommands(false, context, isPremiumUser);
                    // Uses the spawner's own mob type, since the default-type override below
                    // applies only to successful drops.
                    Utilities.dropBarsAndEgg(plugin, config, null, context.clonedLocation, context.spawnerMobType);
                    playSounds(config.failDropSounds, context, isPremiumUser);
                    fireExplosionEvent(SpawnerExplosionEvent.Result.FAILURE, context, 0);
                });
                continue;
            }

            // On success the item's mob type can be replaced: "empty-spawner" clears it to null, a
            // configured default type overrides it, and otherwise the spawner's own type stays.
            // spawnerMobName was set earlier, so {mob} and debug output still show the original
            // mob while the event gets the replaced type.
            if (config.settings.defaultSpawnerDropTypeSetting.equals("empty-spawner")) {
                context.spawnerMobType = null;
                String msg1 = "Explosion: &6⚠️ default-spawner-drop-type is set to \"empty-spawner\".";
                Utilities.debug(plugin, null, msg1);
            } else if (config.settings.defaultSpawnerDropType != null) {
                context.spawnerMobType = config.settings.defaultSpawnerDropType;
                String msg1 = "Explosion: &6default-spawner-drop-type is set to: " + config.settings.defaultSpawnerDropType.name().toLowerCase(Locale.ROOT) + ".";
                Utilities.debug(plugin, null, msg1);
            }
            // Built now with quantity 1, before the task that drops it.
            ItemStack newSpawnerItem = SpawnerBuilder.buildSpawner(null, context.spawnerMobType, 1, true, isPremiumUser);

            Bukkit.getScheduler().runTask(plugin, () -> {
                // Same recheck as the failure path: nothing is dropped, run or fired while a
                // spawner still stands here.
                Block affectedBlock = context.clonedLocation.getBlock();
                if (affectedBlock.getType() == Material.SPAWNER) {
                    return;
                }
                runCommands(true, context, isPremiumUser);
                // The item drops one block above the spawner. clonedLocation stays at the block,
                // for the API event and the sound radius check.
                context.clonedLocation.getWorld().dropItemNaturally(context.clonedLocation.clone().add(0, 1, 0), newSpawnerItem);
                context.reason = "chance-roll-success";
                // Quantity 1 matches the single item dropped above.
                fireExplosionEvent(SpawnerExplosionEvent.Result.SUCCESS, context, 1);
                if (config.debugOn()) {
                    String mobInfo = "Explosion: [\uD83D\uDFE2 Drop Succeeded]\n&amob=" + context.spawnerMobName;
                    String rollInfo = "&eroll=" + String.format(Locale.ROOT, "%.2f", context.roll);
                    String rateInfo = "&6rate=" + String.format(Locale.ROOT, "%.2f", context.dropRate);
                    Utilities.debug(plugin, null, mobInfo + "\n" + rollInfo + "\n" + rateInfo);
                }
            });
            // Sounds play 5 ticks later, and only when the block is no longer a spawner, as the
            // task above requires.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (context.clonedLocation.getBlock().getType() != Material.SPAWNER) playSounds(config.successDropSounds, context, isPremiumUser);
            }, 5L);
        }

        if (spawnersSeen == 0) {
            Utilities.debug(plugin, null, "Explosion: &7no spawners in affected block list \"" + blocks.size() + "\"");
        }
    }
    /* === Utilities === */
    private void fireExplosionEvent(SpawnerExplosionEvent.Result result, ExplosionListenerContext context, int quantity) {
        // Built at call time, so reason, rate, roll and tag state are the values at this call; the
        // async task reads mob type, location and cause from the context when it runs.
        Map<String, Object> ctx = new HashMap<>();
        ctx.put("reason", context.reason);
        ctx.put("world-name", context.worldName);
        ctx.put("drop-rate", context.dropRate);
        ctx.put("roll", context.roll);
        ctx.put("was-spawner-already-tagged", context.isSpawnerTagged);
        // Handlers receive the event on an async thread, 10 ticks after this call.
        Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {
            SpawnerExplosionEvent apiEvent = new SpawnerExplosionEvent(result, context.spawnerMobType, context.clonedLocation, quantity, context.cause, ctx);
            Bukkit.getPluginManager().callEvent(apiEvent);
        }, 10);
    }

    /**
     * Three gates in order: premium status, the config toggle, then suppression for tagged
     * spawners; commands are scheduled only if all pass.
     */
    private void runCommands(boolean success, ExplosionListenerContext context, boolean isPremiumUser){
        if (!isPremiumUser) {
            Utilities.debug(plugin, null, "Explosion: &e\uD83D\uDFE1 Skipping configured commands - non-premium user.");
            return;
        }
        if (!config.settings.executeCommandsOnExplosionBreak) {
            Utilities.debug(plugin, null, "Explosion: &7Skipping configured commands - feature disabled in config.");
            return;
        }
        if (context.isSpawnerTagged && config.settings.suppressCommandsOnTaggedSpawners) {
            Utilities.debug(plugin, null, "Explosion: &e\uD83D\uDFE1 Skipping configured commands - Spawner was tagged and suppress commands on tagged spawners is true.");
            return;
        }
        Utilities.debug(plugin, null, "Explosion: &a\uD83D\uDD35 Running configured commands for Premium user.");
        runConditionCommands(success, context);
    }

    private void runConditionCommands(boolean success, ExplosionListenerContext context) {
        // The success flag picks which configured list runs; a null or empty list runs nothing.
        List<String> cmds = success ? config.commandsOnSuccessfulExplosionBreak : config.commandsOnFailedExplosionBreak;
        if(cmds == null || cmds.isEmpty()) return;

        List<String> commands = replacePlaceHolders(cmds, context);
        // Delays add up across the list: with a setting of 20 and three commands, they run at 0,
        // 20 and 40 ticks. Broadcast entries take a slot in the sequence too.
        int commandDelay = 0;
        for (String cmd : commands) {
            if (cmd == null || cmd.trim().isEmpty()) continue;
            // A "broadcast " entry is sent as a message to the explosion's world instead of being
            // dispatched; substring(10) drops the prefix, so "broadcast &aBoom" becomes "&aBoom".
            if (cmd.startsWith("broadcast ")) {
                String rawMsg = cmd.substring(10);
                Component msgComponent = Utilities.buildComponent(rawMsg);

                Bukkit.getScheduler().runTaskLater(plugin, () -> {
                    // The world is looked up by name when the task runs, not when it was
                    // scheduled.
                    Bukkit.getServer().getWorld(context.worldName).sendMessage(msgComponent);
                    Utilities.debug(plugin, null, "Explosion: Ran command: /" + cmd);
                }, commandDelay);
                commandDelay += config.settings.delayBetweenCommandExecution;
                continue;
            }
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // Dispatched as the console, so the command is not tied to any player's
                // permissions.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            }, commandDelay);
            commandDelay += config.settings.delayBetweenCommandExecution;
            // Logged when the command is scheduled, before its delay has passed.
            Utilities.debug(plugin, null, "Explosion: Ran command: /" + cmd);
        }
    }

    private List<String> replacePlaceHolders(List<String> commandList, ExplosionListenerContext context) {
        // An empty list comes back as is; any other input yields a new list.
        if(commandList.isEmpty()) return commandList; // failsafe!
        // The spawner's block coordinates are computed once and reused for every command.
        String x = Integer.toString(context.clonedLocation.blockX());
        String y = Integer.toString(context.clonedLocation.blockY());
        String z = Integer.toString(context.clonedLocation.blockZ());
        List<String> formatedCmds = new ArrayList<>();
        for (String raw : commandList) {
            if(raw == null || raw.trim().isEmpty()) continue;

            // Each placeholder is replaced everywhere it appears: "tp @p {x} {y} {z}" for a
            // spawner at 10, 64, -3 becomes "tp @p 10 64 -3".
            String cmd = raw.replace("{entity}", context.cause)
                    .replace("{mob}", context.spawnerMobName)
                    .replace("{world}", context.worldName);
            cmd = cmd.replace("{x}", x).replace("{y}", y).replace("{z}", z);
            formatedCmds.add(cmd);
        }
        return formatedCmds;
    }

    /**
     * Sounds play only for premium users, with at least one configured sound, and not for tagged
     * spawners when suppression is on.
     */
    private void playSounds(List<Sound> sounds, ExplosionListenerContext context, boolean isPremium) {
        if (!isPremium) {
            Utilities.debug(plugin, null, "Explosion: &7\uD83D\uDD07 Skipping sounds - non-premium user.");
            return;
        }
        if (sounds.isEmpty()) {
            Utilities.debug(plugin, null, "Explosion: &7\uD83D\uDD07 No configured sounds were found. No sounds will be played.");
            return;
        }
        if (config.settings.suppressSoundsOnAlreadyMinedSpawners && context.isSpawnerTagged) {
            Utilities.debug(plugin, null, "Explosion: &7\uD83D\uDD07 Skipping sounds - spawner is tagged as already mined and suppression is enabled.");
            return;
        }

        // Radius 0 plays nothing, -1 plays to every online player in any world, and other values
        // reach players in the same world within that many blocks. Comparing squares avoids a
        // square root: radius 16 gives 256, so a player 12 blocks away (144) hears it and one 20
        // blocks away (400) does not.
        double radius = config.settings.soundRadiusOnExplosion;
        double radiusSquared = radius * radius;
        if(radius == 0) {
            Utilities.debug(plugin, null, "Explosion: &7\uD83D\uDD07 Explosion sound radius is 0, skipping sound play.");
            return;
        }
        for (Sound sound : sounds) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (radius == -1 ) {
                    // Played at the player's own location, so it sounds at the configured volume
                    // however far away the spawner was; pitch stays at 1.
                    p.playSound(p.getLocation(), sound, config.settings.soundVolume, 1f);
                    Utilities.debug(plugin, p, "Explosion: &5\uD83D\uDD0A Playing explosion sound for player " + p.getName() + " at unlimited radius.");
                    continue;
                }

                // different world, dont play
                if (p.getWorld() != context.world) continue;

                // player outside of radius
                if (p.getLocation().distanceSquared(context.clonedLocation) > radiusSquared) {
                    Utilities.debug(plugin, p, "Explosion: &7\uD83D\uDD07 Skipping sound for player " + p.getName() + " - outside of radius.");
                    continue;
                }

                if (config.debugOn()){
                    String pLocation = String.format("World: %s  X: %.1f  Y: %.1f  Z: %.1f", p.getWorld().getName(), p.getLocation().getX(), p.getLocation().getY(), p.getLocation().getZ());
                    String soundName = sound.toString();
                    String rangeString = "&6Player is in range, configured radious: " + radius + "Square range: " + radiusSquared;
                    Utilities.debug(plugin, p, "Explosion: &a\uD83D\uDD0A Playing explosion sound &e(" + soundName + ") &afor player " + p.getName() + " at:\n&2" +pLocation + "\n" + rangeString);
                }
                // Also played at the player's position, so players inside the radius all hear it
                // at the same volume.
                p.playSound(p.getLocation(), sound, config.settings.soundVolume, 1f);
            }
        }
    }

}
