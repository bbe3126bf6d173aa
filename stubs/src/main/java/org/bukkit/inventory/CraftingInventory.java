// Stand-in for the Paper API (not the real Paper): a 3x3 crafting grid (slots 1-9) and its result (slot 0).
package org.bukkit.inventory;

public class CraftingInventory extends Inventory {
    private Recipe recipe;

    public CraftingInventory(InventoryHolder holder) {
        super(holder, 10, null);
    }

    public ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[9];
        for (int i = 0; i < 9; i++) matrix[i] = getItem(i + 1);
        return matrix;
    }

    public void setMatrix(ItemStack[] matrix) {
        for (int i = 0; i < 9; i++) setItem(i + 1, matrix[i]);
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }
}
