// Stand-in for the Paper API (not the real Paper): a player's 36 slots (0-8 the hotbar) and off hand.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {
    private int heldItemSlot;
    private ItemStack offHand;

    public PlayerInventory(Player owner) {
        super(owner, 36, null);
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        this.heldItemSlot = slot;
    }

    /** The held stack itself, or a new air stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldItemSlot);
        return item == null ? new ItemStack(Material.AIR, 0) : item;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    public ItemStack getItemInOffHand() {
        return offHand == null || offHand.isEmpty() ? new ItemStack(Material.AIR, 0) : offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        this.offHand = item;
    }
}
