package com.selvitro.constructors.shop.GUI;

import org.bukkit.Material;

/**
 * Quantity-adjust button, listed under either addition or substraction in ModifierIconDictionary.
 */
public class ModifierIcon {
    public int index; // Gui slot for display
    public Material material; // the material to be displayed for the icon.
    public String name; // the name of the icon display
    public int value; // the incremented amount per click
}
