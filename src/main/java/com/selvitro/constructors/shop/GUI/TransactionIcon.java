/*
 * Pairs a display material with a name to describe one transaction icon.
 */
package com.selvitro.constructors.shop.GUI;

import org.bukkit.Material;

public class TransactionIcon {
    public Material displayMaterial;
    public String name;
}
