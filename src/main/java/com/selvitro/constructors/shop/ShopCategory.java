/*
 * Describes one shop category: slot, GUI size, title, display material and items.
 */
package com.selvitro.constructors.shop;

import java.util.List;

import org.bukkit.Material;

public class ShopCategory {
    public int slot;
    public int guiSize;
    public String title;
    public Material displayMaterial;
    public List<ShopItem> items;
}
