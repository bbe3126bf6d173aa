/*
 * Holds the shop sound volume and the sounds for modifier changes, order confirm and cancel,
 * selling, and browsing.
 */
package com.selvitro.constructors.shop;

import org.bukkit.Sound;

public class ShopSounds {
    public float volume;
    public Sound modifierPlus;
    public Sound modifierMinus;
    public Sound orderConfirm;
    public Sound orderCancell;
    public Sound sellAll;
    public Sound sellBulk;
    public Sound imposibleAction;
    public Sound browserBack;
    public Sound browserNext;
    public Sound browserCategoryReturn;

}
