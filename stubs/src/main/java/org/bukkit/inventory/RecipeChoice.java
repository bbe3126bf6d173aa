// Stand-in for the Paper API (not the real Paper).
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;

public interface RecipeChoice {
    boolean test(ItemStack item);

    class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        public MaterialChoice(List<Material> choices) {
            // Accepts an empty list, unlike Bukkit, which throws when given no choices.
            this.choices = List.copyOf(choices);
        }

        public MaterialChoice(Material... choices) {
            this(List.of(choices));
        }

        public List<Material> getChoices() {
            return choices;
        }

        @Override
        public boolean test(ItemStack item) {
            return item != null && choices.contains(item.getType());
        }
    }
}
