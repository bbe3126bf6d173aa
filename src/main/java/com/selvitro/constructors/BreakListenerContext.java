/*
 * Holds the values gathered for one block-break event as public mutable fields with no logic of
 * their own, so an instance can be filled step by step and read back later. The constructor puts
 * placeholder text in the display strings, so reading them before they are assigned never gives
 * null. Numbers start at zero, flags at false, and runtime objects at null.
 */
package com.selvitro.constructors;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BreakListenerContext {
    // Strings
    public String worldName;
    public String heldToolName;
    public String prettyHeldToolEnchantments;
    public String prettyEligibleTools;
    public String prettyEligibleEnchantments;
    public String mobTypeName;
    public String reason;

    // Doubles
    public double baseDropRate;
    public double bonusDropRate;
    public double effectiveRate;
    public double roll;

    // Booleans & Integers
    public boolean isSpawnerTagged;
    public boolean isOperator;
    public int grantedXp;

    // Permissions
    public boolean hasBreakTypePerm;
    public boolean hasBreakWildPerm;
    public boolean hasBreakAnyPerm;
    public boolean hasDropTypePerm;
    public boolean hasDropWildPerm;
    public boolean hasDropAnyPerm;
    /**
     * Starts as an empty map rather than null, so entries can be added without a prior null check.
     */
    public Map<Enchantment, Integer> heldToolEnchantmentsMap = new HashMap<>();
    
    // Runtime objects
    public Player player;
    public World world;
    public Block block;
    public ItemStack heldItem;
    public Location clonedLocation;
    public Material toolType;
    public EntityType spawnerMobType;

    public BreakListenerContext() {
        this.reason = "N/A";
        this.heldToolName = "no-tool";
        this.prettyHeldToolEnchantments = "N/A";
        this.prettyEligibleTools = "N/A";
        this.prettyEligibleEnchantments = "N/A";
        this.mobTypeName = "empty-spawner";
    }
}
