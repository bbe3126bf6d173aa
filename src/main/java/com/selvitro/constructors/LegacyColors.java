package com.selvitro.constructors;

/**
 * Legacy color codes in the {@code &} form that Utilities.buildComponent reads, for text built from
 * plain strings.
 */
public class LegacyColors {
    public static final String LIGHT_PURPLE = "&d";
    public static final String GREEN = "&a";
    public static final String RESET = "&r";
    public static final String GOLD = "&6";
    public static final String GRAY = "&7";
    public static final String RED = "&c";
    public static final String WHITE = "&f";

    /**
     * Private constructor keeps this a constant holder that is never instantiated.
     */
    private LegacyColors() {
    }
}
