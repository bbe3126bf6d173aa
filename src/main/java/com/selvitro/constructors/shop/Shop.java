/*
 * Describes a shop: its world, title, GUI size and categories.
 */
package com.selvitro.constructors.shop;

import java.util.List;

import org.bukkit.World;

public class Shop {
    public World world;
    public String title;
    public int guiSize;
    public List<ShopCategory> categories;
}
