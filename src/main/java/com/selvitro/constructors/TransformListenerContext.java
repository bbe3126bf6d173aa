/*
 * Carries the state of one spawner transform attempt as public mutable fields: the player and held
 * item, the clicked block and spawner, the egg's mob, the price parts and the charge outcome. It
 * has no behaviour of its own, so code fills and reads it. Text fields start as "N/A", numbers at
 * 0, flags false and object references null until assigned.
 */
package com.selvitro.constructors;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.spawner.Spawner;

public class TransformListenerContext {
    public String reason = "N/A";
    public String worldName = "N/A";
    public String rawClickedSpawnerMobName = "N/A";
    public String formatedClickedSpawnerMobName = "N/A";
    public String monsterKeyFromEgg = "N/A";
    public String formatedMonsterNameFromEgg = "N/A";
    public boolean wasPlayerCharged;
    public String remainingBalance = "N/A";
    public String transactionReason = "N/A";
    public double basePrice;
    public double priceModifier;
    public double finalPrice;
    public double chargedAmount = 0;
    public boolean isCreative;
    public boolean isOperator;
    public boolean isPremium;
    public boolean isSpawnerTagged;
    public World world;
    public Block clickedBlock;
    public EntityType clickedSpawnerEntityType;
    public Spawner clickedSpawner;
    public Material clickedBlockType;
    public Player player;
    public ItemStack eventItem;
    public EntityType monsterTypeFromEgg;
}
