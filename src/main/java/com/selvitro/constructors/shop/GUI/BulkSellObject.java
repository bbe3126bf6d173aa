package com.selvitro.constructors.shop.GUI;

import java.util.List;

/**
 * Bulk-sell GUI layout. Each option's index is a slot inside this GUI's guiSize.
 */
public class BulkSellObject {
    public String title; // Title of the GUI
    public int guiSize; // GUI size (number of slots)
    public List<BulkSaleOption> options; // List of bulk sale options
}
