package com.selvitro.util;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.constructors.shop.GUI.ModifierIcon;
import com.selvitro.constructors.shop.GUI.ModifierIconDictionary;
import com.selvitro.constructors.shop.GUI.browserIcons.BrowserIcon;
import com.selvitro.constructors.shop.GUI.browserIcons.BrowserIconDictionary;
import com.selvitro.constructors.shop.Shop;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads shop GUI icons from the shop config and falls back to built-in defaults when entries are
 * missing or invalid.
 */
public class ShopLoader {

    private SelviTro plugin;
    private ConfigManager config;
    private FileConfiguration shopConfig;

    public ShopLoader(SelviTro plugin, ConfigManager config, FileConfiguration shopConfig) {
        this.plugin = plugin;
        this.config = config;
        this.shopConfig = shopConfig;
    }

    public List<Shop> loader() {
        List<Shop> shops = new ArrayList<>();

        BrowserIconDictionary browserIconDictionary = loadBrowserIcons();

        ModifierIconDictionary modifierIconDictionary = loadModifierIcons();


        return shops;
    }

    /**
     * Expects modifier-icons, then a category, then a slot index, then display-material, name and
     * value.
     */
    private ModifierIconDictionary loadModifierIcons() {
        ModifierIconDictionary dictionary = new ModifierIconDictionary();
        ConfigurationSection modifierSections = shopConfig.getConfigurationSection("modifier-icons");
        if(modifierSections == null) {
            Utilities.sendMessage(plugin, null,  "&e[Shop-loader] &4Error: Missing field \"modifier-icons\", default template will be used.");
            return getDefaultModifierIconDictionary();
        }

        for(String catSec : modifierSections.getKeys(false)) {
            ConfigurationSection categorySection = modifierSections.getConfigurationSection(catSec);
            if(categorySection == null) continue;
            for (String slotIdx : categorySection.getKeys(false)) {
                ConfigurationSection slotSection = categorySection.getConfigurationSection(slotIdx);
                if (slotSection == null) continue;
                ModifierIcon icon = new ModifierIcon();

                try {
                    // Slot keys must be integer strings. A non-numeric key is logged and that icon
                    // is skipped.
                    icon.index = Integer.parseInt(slotIdx);
                } catch (Exception ex) {
                    Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Invalid index in modifier icons section.");
                    continue;
                }

                // value defaults to 0. Icons without a matching material or a name are dropped
                // without a message.
                icon.material = Material.matchMaterial(slotSection.getString("display-material"));
                icon.name = slotSection.getString("name");
                icon.value = slotSection.getInt("value", 0);
                if(icon.material == null || icon.name == null) continue;
                if (catSec.equals("addition"))
                    dictionary.addition.add(icon);
                else // any other category counts as "substraction"
                    dictionary.substraction.add(icon);
            }
        }
        // Both lists need at least one icon. Otherwise the whole dictionary is replaced by
        // defaults, discarding the valid side too.
        if(dictionary.addition.isEmpty() || dictionary.substraction.isEmpty()) {
            Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Either the addition or substraction section was empty. Using defaults.");
            return getDefaultModifierIconDictionary();
        }

        return dictionary;
    }

    /**
     * Four addition icons sit at slots 17–20 with values 1, 10, 32 and 64 on emerald blocks. Four
     * subtraction icons sit at 24–27 with the same values on redstone blocks.
     */
    private ModifierIconDictionary getDefaultModifierIconDictionary() {
        ModifierIconDictionary dictionary = new ModifierIconDictionary();
        List<Integer> additionIndexes = List.of(17, 18, 19, 20);
        for(int index : additionIndexes) {
            ModifierIcon icon = new ModifierIcon();
            icon.value = index == 17 ? 1 : index == 18 ? 10 : index == 19 ? 32 : 64;
            icon.name = "&a+" + icon.value;
            icon.material = Material.EMERALD_BLOCK;
            icon.index = index;
            dictionary.addition.add(icon);
        }

        List<Integer> subIndexes = List.of(24, 25, 26, 27);
        for(int index : subIndexes) {
            ModifierIcon icon = new ModifierIcon();
            icon.value = index == 24 ? 1 : index == 25 ? 10 : index == 26 ? 32 : 64;
            icon.name = "&a-" + icon.value;
            icon.material = Material.REDSTONE_BLOCK;
            icon.index = index;
            dictionary.substraction.add(icon);
        }


        return dictionary;
    }

    /**
     * Recognised keys are "back", "next" and "category-return". Any other key is read but not
     * stored.
     */
    private BrowserIconDictionary loadBrowserIcons() {
        BrowserIconDictionary dictionary = new BrowserIconDictionary();
        ConfigurationSection browserIconsSection = shopConfig.getConfigurationSection("browser-icons");
        // When the whole section is missing, all three icons take their defaults.
        if(browserIconsSection == null) return getDefaulDictionary();
        for(String key : browserIconsSection.getKeys(false)) {
            ConfigurationSection iconSection = browserIconsSection.getConfigurationSection(key);
            BrowserIcon icon = new BrowserIcon();
            String materialString = iconSection.getString("display-material");
            icon.displayMaterial = Material.matchMaterial(materialString);
            icon.name = iconSection.getString("name", null);
            // Entries with an unknown material or no name are skipped, leaving that icon to the
            // fallback below.
            if(icon.displayMaterial == null || icon.name == null) continue;
            if(key.equals("back"))
                dictionary.back = icon;
            else if(key.equals("next"))
                dictionary.next = icon;
            else if(key.equals("category-return"))
                dictionary.categoryReturn = icon;
        }

        // These fallbacks repeat the materials and names in getDefaulDictionary, so keep the two
        // in step.
        if(dictionary.back.name == null || dictionary.back.displayMaterial == null) {
            dictionary.back.displayMaterial = Material.FEATHER;
            dictionary.back.name = "<gradient:#ffffff:#C7E2FC>Back</gradient>";
        }
        if(dictionary.next.name == null || dictionary.next.displayMaterial == null) {
            dictionary.next.displayMaterial = Material.ARROW;
            dictionary.next.name = "<gradient:#ffff55:#ffaa00>Next</gradient>";
        }
        if(dictionary.categoryReturn.name == null || dictionary.categoryReturn.displayMaterial == null) {
            dictionary.categoryReturn.displayMaterial = Material.EMERALD;
            dictionary.categoryReturn.name = "<gradient:#bbbbbb:#777777>Exit category</gradient>";
        }
        return dictionary;
    }

    private BrowserIconDictionary getDefaulDictionary() {
        BrowserIconDictionary defaulDictionary = new BrowserIconDictionary();
        List<String> iconNames = List.of("back", "next", "category-return");
        for(String iconString : iconNames) {
            BrowserIcon icon = new BrowserIcon();
            if(iconString.equals("back")) {
                icon.displayMaterial = Material.FEATHER;
                icon.name = "<gradient:#ffffff:#C7E2FC>Back</gradient>";
                defaulDictionary.back = icon;
            } else if(iconString.equals("next")) {
                icon.displayMaterial = Material.ARROW;
                icon.name = "<gradient:#ffff55:#ffaa00>Next</gradient>";
                defaulDictionary.next = icon;
            } else if(iconString.equals("category-return")){
                icon.displayMaterial = Material.EMERALD;
                icon.name = "<gradient:#bbbbbb:#777777>Exit category</gradient>";
                defaulDictionary.categoryReturn = icon;
            }
        }
        return defaulDictionary;
    }

}
