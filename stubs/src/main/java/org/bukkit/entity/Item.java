// Stand-in for the Paper API (not the real Paper): a dropped item lying in a world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item implements Entity {
    private final Location location;
    private final ItemStack itemStack;

    public Item(Location location, ItemStack itemStack) {
        this.location = location;
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    @Override
    public String getName() {
        return "Item";
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public EntityType getType() {
        return EntityType.ITEM;
    }
}
