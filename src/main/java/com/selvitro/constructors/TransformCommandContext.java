/*
 * Holds the state of one spawner transform request as public mutable fields: the requested and
 * held mob types, amounts, pricing, the charge outcome and player status flags. The constructor
 * puts placeholder text in every String field, so each can be printed before it is filled.
 */
package com.selvitro.constructors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.spawner.Spawner;

public class TransformCommandContext {
    // Strings
    public String reason;
    public String worldName;
    public String rawRequestMobKey;
    public String formatedRequestedMobName;
    public String formatedHeldSpawnerMobName;
    public String transactionReason;
    /**
     * Kept as a String, unlike the price fields, and defaults to placeholder text.
     */
    public String remainingBalance;

    // Integers
    public int requestedAmount;
    public int heldSpawnersAmount;

    // Doubles
    public double basePrice;
    public double finalPrice;
    public double priceModifier;
    public double chargedAmount;

    // Booleans
    public boolean isCreative;
    public boolean isSpawnerTagged;
    public boolean isOperator;
    public boolean wasPlayerCharged;
    public boolean isPremium;

    // Runtime objects
    public Player player;
    public World world;
    public EntityType spawnerInHandType;
    public EntityType requestedType;
    public ItemStack itemInHand;
    public Spawner spawnerInHand;
    public Location clonedLocation;
    public Material clickedBlockType;

    public TransformCommandContext() {
        this.reason = "N/A";
        this.worldName = "N/A";
        this.rawRequestMobKey = "N/A";
        this.formatedRequestedMobName = "N/A";
        this.formatedHeldSpawnerMobName = "N/A";
        this.transactionReason = "N/A";
        this.remainingBalance = "N/A";

        // Starts at zero, and wasPlayerCharged starts false, so an unfilled context reads as
        // uncharged.
        this.chargedAmount = 0D;
    }
}
