/*
 * Exposes Adventure's named text colors as static constants with capitalized names, so callers can
 * reach them all through one holder class.
 */
package com.selvitro.util;

import net.kyori.adventure.text.format.NamedTextColor;

public class AdventureColors {
    /**
     * Each field refers to the matching NamedTextColor constant itself, so identity comparisons
     * against NamedTextColor values still hold.
     */
    public static final NamedTextColor Red = NamedTextColor.RED;
    public static final NamedTextColor Green = NamedTextColor.GREEN;
    public static final NamedTextColor Blue = NamedTextColor.BLUE;
    public static final NamedTextColor Yellow = NamedTextColor.YELLOW;
    public static final NamedTextColor Aqua = NamedTextColor.AQUA;
    public static final NamedTextColor White = NamedTextColor.WHITE;
    public static final NamedTextColor Black = NamedTextColor.BLACK;

    public static final NamedTextColor Gray = NamedTextColor.GRAY;
    public static final NamedTextColor DarkGray = NamedTextColor.DARK_GRAY;
    public static final NamedTextColor DarkRed = NamedTextColor.DARK_RED;
    public static final NamedTextColor DarkGreen = NamedTextColor.DARK_GREEN;
    public static final NamedTextColor DarkBlue = NamedTextColor.DARK_BLUE;

    public static final NamedTextColor LightPurple = NamedTextColor.LIGHT_PURPLE;
    public static final NamedTextColor DarkPurple = NamedTextColor.DARK_PURPLE;

    public static final NamedTextColor Gold = NamedTextColor.GOLD;

    /**
     * The private constructor blocks instantiation from outside, so the constants are reached only
     * through the class name.
     */
    private AdventureColors() {
    }
}
