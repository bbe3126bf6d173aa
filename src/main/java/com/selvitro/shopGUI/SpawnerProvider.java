/*
 * Connects the shop plugin's spawner hooks to this plugin. Items are built through SpawnerBuilder
 * with the license's premium flag, and the mob type is read back out of a spawner item's block
 * state.
 */
package com.selvitro.shopGUI;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.util.SpawnerBuilder;

import net.brcdev.shopgui.spawner.external.provider.ExternalSpawnerProvider;

import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

public class SpawnerProvider implements ExternalSpawnerProvider {

    /**
     * Taken from the plugin singleton when the provider is built, so the plugin must be set up
     * first; getSpawnerItem reads the license through it on every call.
     */
    SelviTro selviTro = SelviTro.getInstance();
    ConfigManager configManager;

    public SpawnerProvider(ConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public String getName() {
        return "SelviTro";
    }

    @Override
    public ItemStack getSpawnerItem(EntityType entityType) {
        boolean isPremiumUser = selviTro.getLicenseRecord().isPremiumUser();

        // One spawner, without the already-mined tag. The premium flag alone decides whether
        // configured names and lore are applied.
        return SpawnerBuilder.buildSpawner(null, entityType, 1, false, isPremiumUser);
    }

    @Override
    public EntityType getSpawnerEntityType(ItemStack itemStack) {
        // Each failed check below falls back to UNKNOWN: a null item, an item without meta, meta
        // that holds no creature spawner state, or a spawner with no spawned type.
        if(itemStack == null || !itemStack.hasItemMeta()) {
            return getDefaultEntityType();
        }

        ItemMeta itemMeta = itemStack.getItemMeta();
        BlockStateMeta blockStateMeta = (itemMeta instanceof BlockStateMeta) ? (BlockStateMeta) itemMeta : null;
        if(blockStateMeta != null && blockStateMeta.hasBlockState()) {
            if(blockStateMeta.getBlockState() instanceof CreatureSpawner) {
                CreatureSpawner creatureSpawner = (CreatureSpawner) blockStateMeta.getBlockState();
                EntityType entityTypeFromSpawner = creatureSpawner.getSpawnedType();
                return entityTypeFromSpawner != null ? entityTypeFromSpawner : getDefaultEntityType();
            }
        }
        return getDefaultEntityType();
    }

    private EntityType getDefaultEntityType() {
        return EntityType.UNKNOWN;  // Return a default value if not found
    }


}
