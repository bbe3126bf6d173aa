// Stand-in for the Paper API (not the real Paper).
package org.bukkit.inventory;

import org.bukkit.Keyed;

public interface Recipe extends Keyed {
    ItemStack getResult();
}
