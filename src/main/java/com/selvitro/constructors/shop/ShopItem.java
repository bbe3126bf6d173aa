package com.selvitro.constructors.shop;

import org.bukkit.Material;
import org.bukkit.entity.Entity;

public class ShopItem {
    public String name;
    public Material material;
    /**
     * Typed as Entity, an entity instance, not an EntityType value.
     */
    public Entity entityType;
    public double buyPrice;
    public double sellPrice;
    public int slot;

}
