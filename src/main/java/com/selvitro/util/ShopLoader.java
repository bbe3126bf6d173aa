/*
 * loader() first fills the icon, bulk-sell and sound fields, then builds one Shop per world key
 * under shops, each with its categories and their items. Every read has a fallback: a missing or
 * invalid entry is reported through Utilities.sendMessage and then either replaced by a default or
 * skipped, so most bad entries cost only that entry. Screen sizes go through loadGuiSize and
 * sounds through loadSound and resolveSound. The default icon builders stand in when a whole icon
 * section is unusable.
 */
package com.selvitro.util;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.constructors.shop.GUI.BulkSaleOption;
import com.selvitro.constructors.shop.GUI.BulkSellObject;
import com.selvitro.constructors.shop.GUI.ModifierIcon;
import com.selvitro.constructors.shop.GUI.ModifierIconDictionary;
import com.selvitro.constructors.shop.GUI.TransactionIcon;
import com.selvitro.constructors.shop.GUI.browserIcons.BrowserIcon;
import com.selvitro.constructors.shop.GUI.browserIcons.BrowserIconDictionary;
import com.selvitro.constructors.shop.Shop;
import com.selvitro.constructors.shop.ShopCategory;
import com.selvitro.constructors.shop.ShopItem;
import com.selvitro.constructors.shop.ShopSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;

/**
 * Reads the shops and their GUI icons from the shop config and falls back to built-in defaults when
 * entries are missing or invalid. What loader() reads besides the shops stays in the public fields
 * for the shop screens.
 */
public class ShopLoader {

    private SelviTro plugin;
    private ConfigManager config;
    private FileConfiguration shopConfig;

    /**
     * Null until loader() runs; each call replaces them all, so screens must read them after
     * loading.
     */
    public BrowserIconDictionary browserIcons;
    public ModifierIconDictionary modifierIcons;
    public TransactionIcon confirmIcon;
    public TransactionIcon cancelIcon;
    public BulkSellObject bulkSell;
    public ShopSounds sounds;

    /**
     * Only stores its arguments; nothing is read until loader() is called.
     */
    public ShopLoader(SelviTro plugin, ConfigManager config, FileConfiguration shopConfig) {
        this.plugin = plugin;
        this.config = config;
        this.shopConfig = shopConfig;
    }

    /**
     * Expects shops, then a world name, then title, gui-size and categories; each category holds
     * slot, gui-size, title, display-material and items.
     */
    public List<Shop> loader() {
        // Returned on the early exit too, so callers get a list, possibly empty.
        List<Shop> shops = new ArrayList<>();

        // Icons, bulk-sell and sounds are loaded before the shops check, so they are set even when
        // loader() returns early with no shops.
        browserIcons = loadBrowserIcons();

        modifierIcons = loadModifierIcons();

        confirmIcon = loadTransactionIcon("confirm", Material.LIME_CONCRETE, "&aConfirm");
        cancelIcon = loadTransactionIcon("cancel", Material.RED_CONCRETE, "&cCancel");
        bulkSell = loadBulkSell();
        sounds = loadSounds();

        ConfigurationSection shopsSection = shopConfig.getConfigurationSection("shops");
        if(shopsSection == null) {
            Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Missing field \"shops\", no shop will open.");
            return shops;
        }

        // Each key under shops is taken as a world name; a world not loaded at this moment skips
        // its whole shop, e.g. a key world_nether while that world is unloaded.
        for(String worldName : shopsSection.getKeys(false)) {
            ConfigurationSection shopSection = shopsSection.getConfigurationSection(worldName);
            if(shopSection == null) continue;
            Shop shop = new Shop();
            shop.world = Bukkit.getWorld(worldName);
            if(shop.world == null) {
                Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: World \"" + worldName + "\" is not loaded, its shop is skipped.");
                continue;
            }
            // Title and gui-size are read per shop, so each world can have its own screen.
            shop.title = shopSection.getString("title", "Spawner Shop");
            // Shop screens may be as small as one row; an invalid size falls back to 27.
            shop.guiSize = loadGuiSize(shopSection, "shops." + worldName, 9, 27);
            shop.categories = new ArrayList<>();

            ConfigurationSection categoriesSection = shopSection.getConfigurationSection("categories");
            // A shop without a categories section is still added below, only with an empty
            // category list.
            if(categoriesSection == null) {
                Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: The shop of world \"" + worldName + "\" has no categories.");
            } else {
                // Categories are added in the order getKeys returns them.
                for(String categoryId : categoriesSection.getKeys(false)) {
                    ConfigurationSection categorySection = categoriesSection.getConfigurationSection(categoryId);
                    if(categorySection == null) continue;
                    ShopCategory category = new ShopCategory();
                    // -1 marks a missing slot and so fails the check below. Slots run from 0 to
                    // guiSize - 1: in a 27-slot shop, slot 27 is skipped.
                    category.slot = categorySection.getInt("slot", -1);
                    // A category needs a slot inside the shop screen, or nobody could open it.
                    if(category.slot < 0 || category.slot >= shop.guiSize) {
                        Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Invalid slot in category \"" + categoryId + "\", category skipped.");
                        continue;
                    }
                    // At least 18, so a page keeps one row of items above the browser row.
                    category.guiSize = loadGuiSize(categorySection, "categories." + categoryId, 18, 54);
                    // Without a title the category's config key is shown, e.g. key mobs gives the
                    // title mobs.
                    category.title = categorySection.getString("title", categoryId);
                    category.displayMaterial = Material.matchMaterial(categorySection.getString("display-material", ""));
                    if(category.displayMaterial == null) {
                        Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Missing or invalid display-material in category \"" + categoryId + "\", CHEST will be used.");
                        category.displayMaterial = Material.CHEST;
                    }
                    // A missing items section gives the category an empty list rather than null.
                    category.items = loadItems(categorySection.getConfigurationSection("items"), categoryId);
                    shop.categories.add(category);
                }
            }
            shops.add(shop);
        }
        return shops;
    }

    /**
     * Items without a known entity-type, a slot or both prices are skipped, so no spawner is sold
     * for a price that is not set.
     */
    private List<ShopItem> loadItems(ConfigurationSection itemsSection, String categoryId) {
        List<ShopItem> items = new ArrayList<>();
        if(itemsSection == null) return items;
        // Items are read in key order, and itemId doubles as the shown name when name is absent.
        for(String itemId : itemsSection.getKeys(false)) {
            ConfigurationSection itemSection = itemsSection.getConfigurationSection(itemId);
            if(itemSection == null) continue;
            ShopItem item = new ShopItem();
            try {
                // The name is upper-cased before valueOf, so zombie and ZOMBIE both give ZOMBIE; a
                // missing or unknown name makes valueOf throw and the item is skipped.
                item.entityType = EntityType.valueOf(itemSection.getString("entity-type", "").toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ex) {
                Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Invalid entity-type for item \"" + categoryId + "." + itemId + "\", item skipped.");
                continue;
            }
            // The slot is only tested for being negative here; -1 marks a missing one.
            item.slot = itemSection.getInt("slot", -1);
            // The prices are tested as Numbers rather than read with getDouble, which would give 0
            // for a missing key; a quoted value such as "10" is a string and also fails. A price
            // of 0 written as a number passes.
            if(item.slot < 0 || !(itemSection.get("buy-price") instanceof Number) || !(itemSection.get("sell-price") instanceof Number)) {
                Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Missing or invalid slot or price for item \"" + categoryId + "." + itemId + "\", item skipped.");
                continue;
            }
            item.buyPrice = itemSection.getDouble("buy-price");
            item.sellPrice = itemSection.getDouble("sell-price");
            item.name = itemSection.getString("name", itemId);
            item.material = Material.matchMaterial(itemSection.getString("material", ""));
            if(item.material == null) {
                Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Missing or invalid material for item \"" + categoryId + "." + itemId + "\", SPAWNER will be used.");
                item.material = Material.SPAWNER;
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Chest screens hold whole rows of 9 and at most 54 slots. A missing size takes the default
     * silently; an invalid one takes it with a message.
     */
    private int loadGuiSize(ConfigurationSection section, String path, int minSize, int defaultSize) {
        // Example with minSize 18 and default 54: 36 is kept; 20 fails the multiple-of-9 test, 9
        // is below the minimum and 63 is over 54, and each of those returns 54.
        int size = section.getInt("gui-size", defaultSize);
        if(size % 9 != 0 || size < minSize || size > 54) {
            Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Invalid gui-size in \"" + path + "\", " + defaultSize + " will be used.");
            return defaultSize;
        }
        return size;
    }

    private TransactionIcon loadTransactionIcon(String key, Material defaultMaterial, String defaultName) {
        TransactionIcon icon = new TransactionIcon();
        ConfigurationSection iconSection = shopConfig.getConfigurationSection("transaction-icons." + key);
        if(iconSection != null) {
            icon.displayMaterial = Material.matchMaterial(iconSection.getString("display-material", ""));
            icon.name = iconSection.getString("name");
        }
        // Both parts are replaced together: a valid material with a missing name still ends up
        // with the default material too, e.g. LIME_CONCRETE and &aConfirm for confirm.
        if(icon.displayMaterial == null || icon.name == null) {
            Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Missing or invalid \"transaction-icons." + key + "\", default will be used.");
            icon.displayMaterial = defaultMaterial;
            icon.name = defaultName;
        }
        return icon;
    }

    /**
     * Expects bulk-sell with title, gui-size and options, each under its slot index with
     * display-material, name and stack-quantity. Without one valid option the default options
     * (1, 16, 32 and 64 at slots 10-16) are used.
     */
    private BulkSellObject loadBulkSell() {
        // Built fresh on each call; options starts empty so the check below can tell whether any
        // option was accepted.
        BulkSellObject bulkSell = new BulkSellObject();
        bulkSell.options = new ArrayList<>();
        ConfigurationSection bulkSection = shopConfig.getConfigurationSection("bulk-sell");
        if(bulkSection == null) {
            Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Missing field \"bulk-sell\", default template will be used.");
            bulkSell.title = "Sell spawners";
            // Without the section the size is set directly, with no call to loadGuiSize.
            bulkSell.guiSize = 27;
        } else {
            bulkSell.title = bulkSection.getString("title", "Sell spawners");
            // Bulk-sell screens may be a single row, as shop screens may.
            bulkSell.guiSize = loadGuiSize(bulkSection, "bulk-sell", 9, 27);
            ConfigurationSection optionsSection = bulkSection.getConfigurationSection("options");
            if(optionsSection != null) {
                // Option keys are slot numbers; a key such as "a" fails parseInt and is skipped.
                for(String slotIdx : optionsSection.getKeys(false)) {
                    ConfigurationSection optionSection = optionsSection.getConfigurationSection(slotIdx);
                    if(optionSection == null) continue;
                    BulkSaleOption option = new BulkSaleOption();
                    try {
                        option.index = Integer.parseInt(slotIdx);
                    } catch (Exception ex) {
                        Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Invalid index in bulk-sell options.");
                        continue;
                    }
                    option.displayMaterial = Material.matchMaterial(optionSection.getString("display-material", ""));
                    option.name = optionSection.getString("name");
                    option.stackQuantity = optionSection.getInt("stack-quantity", 0);
                    // Options are checked against the size already chosen for this screen: with
                    // gui-size 27, index 27 or a stack-quantity of 0 drops the option.
                    if(option.displayMaterial == null || option.name == null || option.stackQuantity < 1
                            || option.index < 0 || option.index >= bulkSell.guiSize) {
                        Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Invalid bulk-sell option at index " + option.index + ", option skipped.");
                        continue;
                    }
                    bulkSell.options.add(option);
                }
            }
        }

        // Reached both when bulk-sell is missing and when every configured option was rejected;
        // the defaults replace nothing, since the list is empty here.
        if(bulkSell.options.isEmpty()) {
            Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: No valid bulk-sell option. Using defaults.");
            // The default options sit in the middle row, so the screen needs at least 3 rows.
            bulkSell.guiSize = Math.max(bulkSell.guiSize, 27);
            for(int quantity : List.of(1, 16, 32, 64)) {
                BulkSaleOption option = new BulkSaleOption();
                // Quantity picks the slot: 1 goes to 10, 16 to 12, 32 to 14 and 64 to 16, every
                // second slot of the middle row.
                option.index = quantity == 1 ? 10 : quantity == 16 ? 12 : quantity == 32 ? 14 : 16;
                option.displayMaterial = Material.GOLD_INGOT;
                // Names follow the quantity, e.g. &eSell 16 for the option at slot 12.
                option.name = "&eSell " + quantity;
                option.stackQuantity = quantity;
                bulkSell.options.add(option);
            }
        }
        return bulkSell;
    }

    /**
     * Sound keys are registry keys such as "ui.button.click". A missing or unknown one takes its
     * default below.
     */
    private ShopSounds loadSounds() {
        ShopSounds sounds = new ShopSounds();
        ConfigurationSection soundsSection = shopConfig.getConfigurationSection("sounds");
        if(soundsSection == null)
            Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Missing field \"sounds\", default sounds will be used.");
        // Volume is read as a double and narrowed to float; without the section it is 1.
        sounds.volume = soundsSection == null ? 1f : (float) soundsSection.getDouble("volume", 1.0);
        sounds.modifierPlus = loadSound(soundsSection, "modifier-plus", "ui.button.click");
        sounds.modifierMinus = loadSound(soundsSection, "modifier-minus", "ui.button.click");
        sounds.orderConfirm = loadSound(soundsSection, "order-confirm", "entity.villager.yes");
        sounds.orderCancell = loadSound(soundsSection, "order-cancel", "entity.villager.no");
        sounds.sellAll = loadSound(soundsSection, "sell-all", "entity.experience_orb.pickup");
        sounds.sellBulk = loadSound(soundsSection, "sell-bulk", "entity.experience_orb.pickup");
        sounds.imposibleAction = loadSound(soundsSection, "impossible-action", "entity.villager.no");
        sounds.browserBack = loadSound(soundsSection, "browser-back", "item.book.page_turn");
        sounds.browserNext = loadSound(soundsSection, "browser-next", "item.book.page_turn");
        sounds.browserCategoryReturn = loadSound(soundsSection, "browser-category-return", "block.chest.open");
        return sounds;
    }

    private Sound loadSound(ConfigurationSection soundsSection, String key, String defaultKey) {
        // With no sounds section each key goes straight to its default without a message, since
        // loadSounds already reported the missing section once.
        Sound sound = soundsSection == null ? null : resolveSound(soundsSection.getString(key));
        if(sound == null) {
            if(soundsSection != null)
                Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Missing or unknown sound \"" + key + "\", default will be used.");
            // The default goes through the same registry lookup, so a default key the registry
            // lacks leaves this sound null.
            sound = resolveSound(defaultKey);
        }
        return sound;
    }

    private Sound resolveSound(String key) {
        if(key == null || key.isBlank()) return null;
        // fromString gives null for a key that is not a valid namespaced key.
        NamespacedKey namespacedKey = NamespacedKey.fromString(key.trim().toLowerCase(Locale.ROOT));
        // The registry lookup returns null for a key it does not hold, which loadSound treats like
        // a missing entry.
        return namespacedKey == null ? null : Registry.SOUNDS.get(namespacedKey);
    }

    private ModifierIconDictionary loadModifierIcons() {
        // Icons go into two lists, addition and substraction, in the order their slot keys are
        // read.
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
                    // A non-numeric slot key such as "x" is reported and skipped.
                    icon.index = Integer.parseInt(slotIdx);
                } catch (Exception ex) {
                    Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Invalid index in modifier icons section.");
                    continue;
                }

                icon.material = Material.matchMaterial(slotSection.getString("display-material", ""));
                icon.name = slotSection.getString("name");
                icon.value = slotSection.getInt("value", 0);
                // Icons missing a material or name are dropped without a message; value defaults
                // to 0.
                if(icon.material == null || icon.name == null) continue;
                if (catSec.equals("addition"))
                    dictionary.addition.add(icon);
                else // any other category counts as "substraction"
                    dictionary.substraction.add(icon);
            }
        }
        // One empty list throws away the other as well: if only addition icons are valid, the
        // whole default dictionary is returned.
        if(dictionary.addition.isEmpty() || dictionary.substraction.isEmpty()) {
            Utilities.sendMessage(plugin, null, "&e[Shop-loader] &4Error: Either the addition or substraction section was empty. Using defaults.");
            return getDefaultModifierIconDictionary();
        }

        return dictionary;
    }

    private ModifierIconDictionary getDefaultModifierIconDictionary() {
        ModifierIconDictionary dictionary = new ModifierIconDictionary();
        // Default plus icons sit at slots 17 to 20 and minus icons at 24 to 27, using emerald and
        // redstone blocks.
        List<Integer> additionIndexes = List.of(17, 18, 19, 20);
        for(int index : additionIndexes) {
            ModifierIcon icon = new ModifierIcon();
            // The slot decides the value: 17 gives 1, 18 gives 10, 19 gives 32 and 20 gives 64,
            // named e.g. &a+10.
            icon.value = index == 17 ? 1 : index == 18 ? 10 : index == 19 ? 32 : 64;
            icon.name = "&a+" + icon.value;
            icon.material = Material.EMERALD_BLOCK;
            icon.index = index;
            dictionary.addition.add(icon);
        }

        List<Integer> subIndexes = List.of(24, 25, 26, 27);
        for(int index : subIndexes) {
            ModifierIcon icon = new ModifierIcon();
            // Same mapping for 24 to 27, giving 1, 10, 32 and 64, with a minus sign in the name,
            // e.g. &a-32 for slot 26.
            icon.value = index == 24 ? 1 : index == 25 ? 10 : index == 26 ? 32 : 64;
            icon.name = "&a-" + icon.value;
            icon.material = Material.REDSTONE_BLOCK;
            icon.index = index;
            dictionary.substraction.add(icon);
        }


        return dictionary;
    }

    private BrowserIconDictionary loadBrowserIcons() {
        // Starts empty; each valid entry sets one of its three icons, and the checks below fill
        // any icon still lacking a name or material.
        BrowserIconDictionary dictionary = new BrowserIconDictionary();
        ConfigurationSection browserIconsSection = shopConfig.getConfigurationSection("browser-icons");
        // Unlike the other sections, a missing browser-icons section falls back without a message.
        if(browserIconsSection == null) return getDefaultBrowserIconDictionary();
        for(String key : browserIconsSection.getKeys(false)) {
            ConfigurationSection iconSection = browserIconsSection.getConfigurationSection(key);
            if(iconSection == null) continue;
            BrowserIcon icon = new BrowserIcon();
            String materialString = iconSection.getString("display-material", "");
            icon.displayMaterial = Material.matchMaterial(materialString);
            icon.name = iconSection.getString("name", null);
            // Invalid entries and keys other than back, next and category-return are ignored
            // without a message.
            if(icon.displayMaterial == null || icon.name == null) continue;
            if(key.equals("back"))
                dictionary.back = icon;
            else if(key.equals("next"))
                dictionary.next = icon;
            else if(key.equals("category-return"))
                dictionary.categoryReturn = icon;
        }

        // These fallbacks repeat the materials and names in getDefaultBrowserIconDictionary, so keep
        // the two in step.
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

    private BrowserIconDictionary getDefaultBrowserIconDictionary() {
        BrowserIconDictionary defaultDictionary = new BrowserIconDictionary();
        // The list order only fixes the order in which the three icons are built; each name sets
        // exactly one field.
        List<String> iconNames = List.of("back", "next", "category-return");
        for(String iconString : iconNames) {
            BrowserIcon icon = new BrowserIcon();
            if(iconString.equals("back")) {
                icon.displayMaterial = Material.FEATHER;
                icon.name = "<gradient:#ffffff:#C7E2FC>Back</gradient>";
                defaultDictionary.back = icon;
            } else if(iconString.equals("next")) {
                icon.displayMaterial = Material.ARROW;
                icon.name = "<gradient:#ffff55:#ffaa00>Next</gradient>";
                defaultDictionary.next = icon;
            } else if(iconString.equals("category-return")){
                icon.displayMaterial = Material.EMERALD;
                icon.name = "<gradient:#bbbbbb:#777777>Exit category</gradient>";
                defaultDictionary.categoryReturn = icon;
            }
        }
        return defaultDictionary;
    }

}
