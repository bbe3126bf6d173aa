package com.selvitro.constructors.shop.GUI;

import org.bukkit.Material;

/**
 * Config for one bulk-sale button. stackQuantity is the total number of items sold, not a stack
 * count.
 */
public class BulkSaleOption {
    public int index; // Gui slot for display
    public Material displayMaterial;
    public String name;
    public int stackQuantity; // the amount of total items sold, for 1 stack 64, halfStack 32
}
