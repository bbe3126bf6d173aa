// Stand-in for the Paper API (not the real Paper): slots of items; a stack whose amount fell to 0 counts as empty.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;

public class Inventory {
    protected final ItemStack[] slots;
    private final InventoryHolder holder;
    private final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public Component title() {
        return title;
    }

    /** The stack itself, so changes to it show in the inventory, or null for an empty slot. */
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return item == null || item.isEmpty() ? null : item;
    }

    public void setItem(int index, ItemStack item) {
        // Keeps the given stack itself, so later changes to it show in the slot, unlike Bukkit,
        // which stores a copy.
        slots[index] = item == null || item.isEmpty() ? null : item;
    }

    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) contents[i] = getItem(i);
        return contents;
    }

    public void setContents(ItemStack[] items) {
        // Ignores entries past the size, unlike Bukkit, which rejects an array longer than the
        // inventory.
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }

    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) {
            if (getItem(i) == null) return i;
        }
        return -1;
    }

    public boolean isEmpty() {
        return firstEmpty() == 0 && java.util.Arrays.stream(getContents()).allMatch(java.util.Objects::isNull);
    }

    /** Fills similar stacks first, then empty slots; what does not fit comes back keyed by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // Skips a null argument, unlike Bukkit, which rejects a null item with an
            // IllegalArgumentException.
            if (item == null || item.getType() == Material.AIR) continue;
            int remaining = item.getAmount();
            int max = item.getMaxStackSize();
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                ItemStack present = getItem(slot);
                if (present == null || !present.isSimilar(item) || present.getAmount() >= max) continue;
                int moved = Math.min(remaining, max - present.getAmount());
                present.setAmount(present.getAmount() + moved);
                remaining -= moved;
            }
            for (int slot = 0; slot < slots.length && remaining > 0; slot++) {
                if (getItem(slot) != null) continue;
                ItemStack placed = item.clone();
                placed.setAmount(Math.min(remaining, max));
                slots[slot] = placed;
                remaining -= placed.getAmount();
            }
            if (remaining > 0) {
                ItemStack leftover = item.clone();
                leftover.setAmount(remaining);
                leftovers.put(i, leftover);
            }
        }
        return leftovers;
    }

    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    public void clear(int index) {
        slots[index] = null;
    }
}
