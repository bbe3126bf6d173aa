/*
 * Copies a placed spawner item's mob type onto the new spawner block, after checking the world and
 * a per-mob place permission. The item's block state supplies the mob type, and its persistent
 * data shows whether the item was tagged as already mined. That tag is carried onto the block when
 * configured, and a serialized display name is stored there too. The world-disabled, no-permission
 * and success outcomes are each reported through SpawnerPlaceEvent, fired asynchronously 20 ticks
 * later.
 */
package com.selvitro.listeners;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.api.event.SpawnerPlaceEvent;
import com.selvitro.util.Utilities;

import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class SpawnerPlaceListener implements Listener {

    private final SelviTro plugin;
    private final ConfigManager config;

    public SpawnerPlaceListener(SelviTro plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    @EventHandler(ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Block block = event.getBlockPlaced();
        // Both the placed block and the item in hand must be spawners; anything else is left
        // alone.
        if (block.getType() != Material.SPAWNER) return;

        ItemStack item = event.getItemInHand();
        if (item.getType() != Material.SPAWNER) return;

        ItemMeta itemMeta = item.getItemMeta();
        // Only items whose meta is a BlockStateMeta carry a stored spawner state to copy from.
        BlockStateMeta itemSpawnerMetaData = (itemMeta instanceof BlockStateMeta) ? (BlockStateMeta) itemMeta : null;
        if (itemSpawnerMetaData == null) return;

        CreatureSpawner itemSpawnerState = (CreatureSpawner) itemSpawnerMetaData.getBlockState();
        if (itemSpawnerState == null) return;

        Player player = event.getPlayer();
        if (player == null) return;
        // Operator status only adds a debug warning and a field in the event; it changes no check
        // in this method.
        boolean isOperator = player.isOp();
        if (isOperator) {
            String msg = "Place: &e[⚠️ Warning ⚠️], &fyou are either an OP or have the OWNER rank, and these 2 override plugin restrictions! Please be mindful when debugging!";
            Utilities.debug(plugin, player, msg);
        }

        EntityType itemSpawnerType = itemSpawnerState.getSpawnedType();
        String worldName = block.getWorld().getName();
        String mobTypeString = config.formatMobDisplay(itemSpawnerType, false);
        // Starts false, so both failure events report that no tag was applied.
        boolean wasTagApplied = false;
        // Read from the item meta's own container, not from the nested block state.
        boolean wasSpawnerAlreadyTagged = itemSpawnerMetaData.getPersistentDataContainer().has(config.getAlreadyMinedTagKey(), PersistentDataType.BYTE);

        // The placement is not cancelled here; this listener just stops before copying the mob
        // type, tag or name.
        if (config.isWorldDisabled(worldName)) {
            Utilities.debug(plugin, player, "Place: &4[Cancell] world disabled \"" + worldName + "\"");
            firePlaceEvent(SpawnerPlaceEvent.Result.FAILURE, "world-disabled", player, worldName, block, itemSpawnerType, wasTagApplied, wasSpawnerAlreadyTagged, isOperator);
            return;
        }

        if (config.debugOn()) {
            String mobInfo = "Place: &7player attempting to place spawner mob: " + mobTypeString;
            String worldInfo = "\n&2World:  " + worldName;
            String tagInfo = "\n&7Was item spawner already tagged: &6" + wasSpawnerAlreadyTagged;
            Utilities.debug(plugin, player, mobInfo + worldInfo + tagInfo);
        }

        // permission check
        String permissionKey = itemSpawnerType != null ? itemSpawnerType.name().toLowerCase(Locale.ROOT) : "empty-spawner";
        // The key is the lowercased mob type, so a ZOMBIE item needs selvitro.place.zombie and a
        // spawner with no type needs selvitro.place.empty-spawner; either wildcard node also
        // grants placement.
        boolean hasTypePerm = player.hasPermission("selvitro.place." + permissionKey);
        boolean hasWildPerm = player.hasPermission("selvitro.place.*");
        boolean hasAnyPerm = player.hasPermission("selvitro.place.any");

        boolean hasPermission = (hasTypePerm || hasWildPerm || hasAnyPerm);
        if (!hasPermission) {
            // Cancelling stops the block from being placed; the player gets the configured message
            // with {mob} filled in.
            event.setCancelled(true);
            String noPermMsg = config.messages.place_no_permission.replace("{mob}", mobTypeString) ;
            Component noPermComponent = Utilities.buildComponent(noPermMsg);
            player.sendMessage(noPermComponent);

            Utilities.debug(plugin, player, "Place: &cspawner placement cancelled due to lack of permission for mob: &b" + permissionKey);
            firePlaceEvent(SpawnerPlaceEvent.Result.FAILURE, "no-permission", player, worldName, block, itemSpawnerType, wasTagApplied, wasSpawnerAlreadyTagged, isOperator);
            return;
        }

        // A null mob name gives "Unknown Spawner" in place of the mob name followed by " Spawner".
        Component spawnerName = (mobTypeString != null) ? Component.text(mobTypeString + " Spawner") : Component.text("Unknown Spawner");

        CreatureSpawner placedSpawnerState = (CreatureSpawner) block.getState();
        placedSpawnerState.setSpawnedType(itemSpawnerType);

        PersistentDataContainer placedContainer = placedSpawnerState.getPersistentDataContainer();

        // The tag moves onto the block only when tagging is enabled and the item already carried
        // it.
        if (config.shouldTagAlreadyMinedSpawners() && wasSpawnerAlreadyTagged) {
            placedContainer.set(config.getAlreadyMinedTagKey(), PersistentDataType.BYTE, (byte) 1);
            wasTagApplied = true;
            Utilities.debug(plugin, player, "Place: &7propagated already_mined tag onto placed spawner block.");
        }

        if (spawnerName != null) {
            // Stored as Gson JSON so the text component can later be rebuilt from the block's
            // data.
            String serialized = GsonComponentSerializer.gson().serialize(spawnerName);
            placedContainer.set(config.getSpawnerNameKey(), PersistentDataType.STRING, serialized);
        }

        // Until update is called, the mob type and container writes exist only on this state
        // snapshot; force true applies them and false skips physics updates.
        placedSpawnerState.update(true, false);
        firePlaceEvent(SpawnerPlaceEvent.Result.SUCCESS, "success", player, worldName, block, itemSpawnerType, wasTagApplied, wasSpawnerAlreadyTagged, isOperator);
        Utilities.debug(plugin, player, "Place: spawner mob: &7" + mobTypeString + ", &2World: " + worldName + "\n&6Was tagged: " + wasSpawnerAlreadyTagged);
    }

    private void firePlaceEvent(SpawnerPlaceEvent.Result result, String reason, Player player, String worldName, Block block, EntityType spawnerType, boolean wasTagApplied, boolean wasSpawnerAlreadyTagged, boolean isOperator) {
        // Location and game mode are captured here, on the calling thread, before the async task
        // reads them.
        Location clonnedLocation = block.getLocation().clone();
        GameMode gamemode = player != null ? player.getGameMode() : null;
        Bukkit.getScheduler().runTaskLaterAsynchronously(plugin, () -> {
            SpawnerPlaceEvent event = new SpawnerPlaceEvent(result, reason, player, worldName, clonnedLocation, spawnerType,
                    wasTagApplied, wasSpawnerAlreadyTagged, gamemode, isOperator);
            Bukkit.getPluginManager().callEvent(event);
        }, 20);
    }

}
