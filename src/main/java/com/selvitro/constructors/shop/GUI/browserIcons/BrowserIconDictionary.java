/*
 * Groups three browser icons, back, next and categoryReturn, each created up front so none starts
 * null.
 */
package com.selvitro.constructors.shop.GUI.browserIcons;

public class BrowserIconDictionary {
    public BrowserIcon back = new BrowserIcon();
    public BrowserIcon next = new BrowserIcon();
    public BrowserIcon categoryReturn = new BrowserIcon();
}
