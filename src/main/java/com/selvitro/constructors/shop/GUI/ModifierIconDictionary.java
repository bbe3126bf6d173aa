/*
 * Holds the modifier icons in two lists, addition and substraction, each starting empty.
 */
package com.selvitro.constructors.shop.GUI;

import java.util.ArrayList;
import java.util.List;

public class ModifierIconDictionary {
    public List<ModifierIcon> addition = new ArrayList<>();
    public List<ModifierIcon> substraction = new ArrayList<>();
}
