/*
 * Builds a spawner item stack of a given size for a mob type, named Monster Spawner and optionally
 * tagged as already mined. For premium callers it also applies the configured name and lore for
 * that type. Settings come from the plugin's ConfigManager, and debug lines are sent with the
 * given player.
 */
package com.selvitro.util;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.constructors.SpawnerDisplayData;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.persistence.PersistentDataType;

public class SpawnerBuilder {
    public static ItemStack buildSpawner(Player player, EntityType type, Integer quantity, boolean tagSpawner, boolean isPremium) {
        SelviTro plugin = SelviTro.getInstance();
        ConfigManager configManager = plugin.getConfigManager();
        ItemStack newSpawnerItem = new ItemStack(Material.SPAWNER, quantity);
        // The casts rely on a SPAWNER item carrying block state meta whose state is a
        // CreatureSpawner; the changed state is put back with setBlockState.
        BlockStateMeta meta = (BlockStateMeta) newSpawnerItem.getItemMeta();
        CreatureSpawner spawnerState = (CreatureSpawner) meta.getBlockState();
        spawnerState.setSpawnedType(type);
        meta.setBlockState(spawnerState);
        Component nameComponent = Component.text("Monster Spawner");
        meta.displayName(nameComponent.decoration(TextDecoration.ITALIC, false));

        // The tag needs both the caller's flag and the config setting; it is stored as byte 1
        // under the configured key.
        if (tagSpawner && configManager.shouldTagAlreadyMinedSpawners()) {
            meta.getPersistentDataContainer().set(configManager.getAlreadyMinedTagKey(), PersistentDataType.BYTE, (byte) 1);
            Utilities.debug(plugin, player, "General: &fTagging dropped spawner item as (already_mined)");
        }

        // === Premium Users Below === //
        if(!isPremium) {
            // Non-premium items keep the plain name and get no lore; the meta only reaches the
            // item through setItemMeta, so both return paths call it.
            newSpawnerItem.setItemMeta(meta);
            return newSpawnerItem;
        }

        // A type with no entry keeps the plain name.
        SpawnerDisplayData spawnerDisplayData = configManager.getSpawnerNames().get(type);

        if (spawnerDisplayData != null) {
            String customName = spawnerDisplayData.getName();
            List<String> loreInFile = spawnerDisplayData.getLore();

            if (customName != null && !customName.isEmpty()) {
                // Clamp name length
                if (customName.length() > 70) {
                    // The limit counts raw characters before buildComponent, formatting codes
                    // included: an 80-character name keeps its first 70.
                    customName = customName.substring(0, 70);
                }
                meta.displayName(Utilities.buildComponent(customName).decoration(TextDecoration.ITALIC, false));
            }

            if (loreInFile != null && !loreInFile.isEmpty()) {
                List<Component> loreComponents = new ArrayList<>();
                for (String loreLine : loreInFile) {
                    // Null and empty lines are skipped and do not count toward the five.
                    if (loreLine == null || loreLine.isEmpty()) continue;
                    // Clamp each lore line length
                    if (loreLine.length() > 150) {
                        loreLine = loreLine.substring(0, 150);
                    }
                    Component loreComponent = Utilities.buildComponent(loreLine).decoration(TextDecoration.ITALIC, false);
                    loreComponents.add(loreComponent);
                    // Checked after adding, so the fifth kept line ends the loop: seven valid
                    // lines give five.
                    if (loreComponents.size() >= 5) {
                        break; // max 5 lines
                    }
                }
                // If every line was skipped, no lore is set.
                if (!loreComponents.isEmpty()) {
                    meta.lore(loreComponents);
                }
            }
            Utilities.debug(plugin, player, "General: &7🔵 Premium user detected, applying custom spawner name and lore.");
        } else {
            Utilities.debug(plugin, player, "General: &eNo custom name or lore found for this spawner type.");
        }
        newSpawnerItem.setItemMeta(meta);
        return newSpawnerItem;
    }
}
