package com.selvitro.constructors.shop;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

public class ShopItem {
    public String name;
    public Material material;
    /**
     * The mob of the spawner, read from entity-type.
     */
    public EntityType entityType;
    public double buyPrice;
    public double sellPrice;
    public int slot;

}
