/*
 * Carries the state of one spawner craft order as public mutable fields: price figures alongside
 * the formatted price, the player's context, and the permission flags gathered for it. The class
 * computes nothing itself.
 */
package com.selvitro.constructors;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class CraftListenerContext {
    // Basic Info
    public String reason;
    public String worldName;
    /**
     * Unlike worldName, these two strings get no default and stay null until assigned.
     */
    public String mobKey;
    public String spawnerMobName;
    public int orderAmount;

    // Economic Info
    public double finalPrice;
    public String formatedFinalPrice;
    public double priceModifier;
    public double unitPrice;
    public double basePrice;
    public double playerBalance;

    // Context
    public Player player;
    public World world;
    public EntityType spawnerType;
    public Location clonedLocation;
    public boolean isOperator;
    public boolean isCreative;


    // Permissions
    public boolean hasCraftTypePermission;
    public boolean hasCraftWildPermission;
    public boolean hasCraftAnyPermission;
    
    // Constructor: set default values
    public CraftListenerContext() {
        this.reason = "N/A";
        this.worldName = "Unknown";
        this.formatedFinalPrice = "N/A";
    }
}
