// Stand-in for the Paper API (not the real Paper): the grid changed and its result was computed.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

public class PrepareItemCraftEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final InventoryView view;

    public PrepareItemCraftEvent(InventoryView view) {
        this.view = view;
    }

    public CraftingInventory getInventory() {
        return (CraftingInventory) view.getTopInventory();
    }

    public InventoryView getView() {
        return view;
    }

    public Recipe getRecipe() {
        return getInventory().getRecipe();
    }

    public boolean isRepair() {
        // Always false here, unlike Bukkit, where it is true when the grid is repairing an item.
        return false;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }
}
