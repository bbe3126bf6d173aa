package com.selvitro.constructors.shop;

import com.selvitro.util.ShopLoader;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/**
 * Holder of one open shop screen: which screen it is and the shop, category, page, item and order
 * quantity it shows. The loader carries the icons and sounds the screen was built with.
 */
public class ShopScreen implements InventoryHolder {
    public enum Type { SHOP, CATEGORY, ORDER, BULK_SELL }

    public Type type;
    public ShopLoader loader;
    public Shop shop;
    public ShopCategory category;
    public int page;
    public ShopItem item;
    public int quantity = 1;
    public Inventory inventory;

    public ShopScreen(Type type, ShopLoader loader, Shop shop, ShopCategory category, int page, ShopItem item) {
        this.type = type;
        this.loader = loader;
        this.shop = shop;
        this.category = category;
        this.page = page;
        this.item = item;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
