// Stand-in for the Paper API (not the real Paper): a shaped recipe; a space in the shape is an empty slot.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;

public class ShapedRecipe implements Recipe {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, RecipeChoice> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    public ShapedRecipe shape(String... shape) {
        this.rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char symbol, Material material) {
        return setIngredient(symbol, new RecipeChoice.MaterialChoice(material));
    }

    public ShapedRecipe setIngredient(char symbol, RecipeChoice choice) {
        ingredients.put(symbol, choice);
        return this;
    }

    public String[] getShape() {
        return rows.clone();
    }

    public Map<Character, RecipeChoice> getChoiceMap() {
        return new HashMap<>(ingredients);
    }

    /** True when the 3x3 grid (row by row, null for empty) fits the shape exactly. */
    public boolean matches(ItemStack[] grid) {
        for (int i = 0; i < 9; i++) {
            int row = i / 3;
            int column = i % 3;
            char symbol = row < rows.length && column < rows[row].length() ? rows[row].charAt(column) : ' ';
            ItemStack item = grid[i];
            boolean empty = item == null || item.isEmpty();
            if (symbol == ' ' ? !empty : empty || !ingredients.get(symbol).test(item)) return false;
        }
        return true;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
