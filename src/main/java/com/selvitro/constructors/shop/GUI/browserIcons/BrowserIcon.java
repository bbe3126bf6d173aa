/*
 * Pairs a display material with a name to describe one browser icon.
 */
package com.selvitro.constructors.shop.GUI.browserIcons;

import org.bukkit.Material;

public class BrowserIcon {
    public Material displayMaterial;
    public String name;
}
