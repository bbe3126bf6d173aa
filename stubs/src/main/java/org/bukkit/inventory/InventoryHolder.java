// Stand-in for the Paper API (not the real Paper).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
