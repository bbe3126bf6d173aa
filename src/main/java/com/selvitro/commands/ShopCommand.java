package com.selvitro.commands;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.constructors.shop.GUI.BulkSaleOption;
import com.selvitro.constructors.shop.GUI.ModifierIcon;
import com.selvitro.constructors.shop.GUI.browserIcons.BrowserIconDictionary;
import com.selvitro.constructors.shop.Shop;
import com.selvitro.constructors.shop.ShopCategory;
import com.selvitro.constructors.shop.ShopItem;
import com.selvitro.constructors.shop.ShopScreen;
import com.selvitro.constructors.shop.ShopSounds;
import com.selvitro.util.ShopLoader;
import com.selvitro.util.SpawnerBuilder;
import com.selvitro.util.Utilities;

import java.util.List;

import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Created once per shop request, after CommandHandler has checked permission, the economy setting
 * and that the sender is a player. ShopListener also creates one for each click in a shop screen.
 */
public class ShopCommand {

    // The order screen: the spawner in the middle, confirm and cancel in the bottom row.
    private static final int ORDER_SIZE = 36;
    private static final int ORDER_ITEM_SLOT = 22;
    private static final int CONFIRM_SLOT = 30;
    private static final int CANCEL_SLOT = 32;
    private static final int MAX_QUANTITY = 64;
    
    private SelviTro plugin;
    private ConfigManager config;
    private Player player;

    public ShopCommand(SelviTro plugin, ConfigManager config, Player player) {
        this.plugin = plugin;
        this.config = config;
        this.player = player;
    }

    /**
     * The shops are parsed from the loaded shops.yml on every opening, so a shop whose world loads
     * later still opens. Only the shop of the player's own world opens.
     */
    public void executeShop() {
        ShopLoader loader = new ShopLoader(plugin, config, config.shopConfig);
        String worldName = player.getWorld().getName();
        for(Shop shop : loader.loader()) {
            if(!shop.world.getName().equals(worldName)) continue;
            player.openInventory(build(new ShopScreen(ShopScreen.Type.SHOP, loader, shop, null, 0, null)));
            return;
        }
        player.sendMessage(Utilities.buildComponent("&cThere is no spawner shop in this world."));
    }

    /**
     * Acts on a click in one of the screen's own slots. ShopListener has already cancelled it, so
     * nothing moves.
     */
    public void click(ShopScreen screen, InventoryClickEvent event) {
        int slot = event.getRawSlot();
        ShopSounds sounds = screen.loader.sounds;
        switch(screen.type) {
            case SHOP -> {
                for(ShopCategory category : screen.shop.categories) {
                    if(category.slot != slot) continue;
                    openLater(new ShopScreen(ShopScreen.Type.CATEGORY, screen.loader, screen.shop, category, 0, null));
                    return;
                }
            }
            case CATEGORY -> {
                int size = screen.category.guiSize;
                // The bottom row holds the browser icons: back, category-return and next.
                if(slot >= size - 9) {
                    if(slot == size - 9 && screen.page > 0) {
                        playSound(sounds, sounds.browserBack);
                        openLater(new ShopScreen(ShopScreen.Type.CATEGORY, screen.loader, screen.shop, screen.category, screen.page - 1, null));
                    } else if(slot == size - 1 && screen.page < lastPage(screen.category)) {
                        playSound(sounds, sounds.browserNext);
                        openLater(new ShopScreen(ShopScreen.Type.CATEGORY, screen.loader, screen.shop, screen.category, screen.page + 1, null));
                    } else if(slot == size - 5) {
                        playSound(sounds, sounds.browserCategoryReturn);
                        openLater(new ShopScreen(ShopScreen.Type.SHOP, screen.loader, screen.shop, null, 0, null));
                    }
                    return;
                }
                ShopItem item = null;
                for(ShopItem candidate : screen.category.items) {
                    if(candidate.slot == screen.page * (size - 9) + slot) item = candidate;
                }
                if(item == null) return;
                // Shift is checked first, since a shift click is also a left or right click.
                if(event.isShiftClick())
                    sell(screen.loader, item, Integer.MAX_VALUE, sounds.sellAll);
                else if(event.isRightClick())
                    openLater(new ShopScreen(ShopScreen.Type.BULK_SELL, screen.loader, screen.shop, screen.category, screen.page, item));
                else if(event.isLeftClick())
                    openLater(new ShopScreen(ShopScreen.Type.ORDER, screen.loader, screen.shop, screen.category, screen.page, item));
            }
            case ORDER -> {
                if(slot == CONFIRM_SLOT) {
                    buy(screen);
                    return;
                }
                if(slot == CANCEL_SLOT) {
                    playSound(sounds, sounds.orderCancell);
                    openLater(backToCategory(screen));
                    return;
                }
                for(ModifierIcon icon : screen.loader.modifierIcons.addition) {
                    if(icon.index != slot) continue;
                    screen.quantity = clampQuantity(screen.quantity + icon.value);
                    playSound(sounds, sounds.modifierPlus);
                    showOrderItem(screen);
                    return;
                }
                for(ModifierIcon icon : screen.loader.modifierIcons.substraction) {
                    if(icon.index != slot) continue;
                    screen.quantity = clampQuantity(screen.quantity - icon.value);
                    playSound(sounds, sounds.modifierMinus);
                    showOrderItem(screen);
                    return;
                }
            }
            case BULK_SELL -> {
                for(BulkSaleOption option : screen.loader.bulkSell.options) {
                    if(option.index != slot) continue;
                    if(sell(screen.loader, screen.item, option.stackQuantity, sounds.sellBulk))
                        openLater(backToCategory(screen));
                    return;
                }
            }
        }
    }

    /** Keeps an order quantity within 1..64. */
    private static int clampQuantity(int quantity) {
        return Math.max(1, Math.min(MAX_QUANTITY, quantity));
    }

    /**
     * An item's slot counts across pages: each page holds gui-size - 9 items above the browser row,
     * so with gui-size 18, slot 9 is the first item of page 1.
     */
    private static int pageOf(int slot, int guiSize) {
        return slot / (guiSize - 9);
    }

    /** The page of the category's highest item slot; 0 for an empty category. */
    private static int lastPage(ShopCategory category) {
        int lastPage = 0;
        for(ShopItem item : category.items)
            lastPage = Math.max(lastPage, pageOf(item.slot, category.guiSize));
        return lastPage;
    }

    /** Counts the spawner items of that mob in the inventory. */
    private static int countSpawners(Inventory inventory, EntityType type) {
        int count = 0;
        for(ItemStack stack : inventory.getContents()) {
            if(isSpawnerOf(stack, type)) count += stack.getAmount();
        }
        return count;
    }

    /** Takes up to amount spawner items of that mob out of the inventory, slot by slot. */
    private static void removeSpawners(Inventory inventory, EntityType type, int amount) {
        ItemStack[] contents = inventory.getContents();
        for(int i = 0; i < contents.length && amount > 0; i++) {
            ItemStack stack = contents[i];
            if(!isSpawnerOf(stack, type)) continue;
            int taken = Math.min(amount, stack.getAmount());
            amount -= taken;
            if(taken == stack.getAmount()) {
                inventory.setItem(i, null);
            } else {
                stack.setAmount(stack.getAmount() - taken);
                inventory.setItem(i, stack);
            }
        }
    }

    private static boolean isSpawnerOf(ItemStack stack, EntityType type) {
        if(stack == null || stack.getType() != Material.SPAWNER) return false;
        // A spawner item keeps its mob in the CreatureSpawner state of its BlockStateMeta.
        return stack.getItemMeta() instanceof BlockStateMeta meta
                && meta.getBlockState() instanceof CreatureSpawner spawner
                && spawner.getSpawnedType() == type;
    }

    /**
     * Charges buy-price x quantity, then gives the spawners. Without an economy provider or with a
     * refused charge nothing is given.
     */
    private void buy(ShopScreen screen) {
        ShopSounds sounds = screen.loader.sounds;
        double price = screen.item.buyPrice * screen.quantity;
        String order = screen.quantity + " " + config.formatMobDisplay(screen.item.entityType, false) + " spawner(s)";
        if(Utilities.getEconomy() == null) {
            player.sendMessage(Utilities.buildComponent("&cNo economy plugin was detected. Please ensure you have Vault and an economy plugin installed."));
            playSound(sounds, sounds.imposibleAction);
            return;
        }
        if(!Utilities.charge(player, price)) {
            player.sendMessage(Utilities.buildComponent("&cYou don't have enough money for " + order + " (&f" + config.formatCraftPriceLore(price) + "&c)."));
            playSound(sounds, sounds.imposibleAction);
            return;
        }
        ItemStack spawners = SpawnerBuilder.buildSpawner(player, screen.item.entityType, screen.quantity, false, plugin.getLicenseRecord().isPremiumUser());
        // What does not fit in the inventory drops at the player's feet.
        for(ItemStack leftover : player.getInventory().addItem(spawners).values())
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        player.sendMessage(Utilities.buildComponent("&aYou bought &f" + order + " &afor &f" + config.formatCraftPriceLore(price) + "&a."));
        playSound(sounds, sounds.orderConfirm);
        Utilities.debug(plugin, player, "General: &aShop order: &f" + order + " &afor &f" + price);
        openLater(backToCategory(screen));
    }

    /**
     * Sells min(requested, spawners of that mob held) for sell-price each. The payment comes first,
     * so a failed payment takes nothing.
     */
    private boolean sell(ShopLoader loader, ShopItem item, int requested, Sound sound) {
        ShopSounds sounds = loader.sounds;
        String mobName = config.formatMobDisplay(item.entityType, false);
        int sold = Math.min(requested, countSpawners(player.getInventory(), item.entityType));
        if(sold < 1) {
            player.sendMessage(Utilities.buildComponent("&cYou have no " + mobName + " spawners to sell."));
            playSound(sounds, sounds.imposibleAction);
            return false;
        }
        double payment = item.sellPrice * sold;
        if(!Utilities.deposit(player, payment)) {
            player.sendMessage(Utilities.buildComponent("&cThe payment failed. Please ensure you have Vault and an economy plugin installed."));
            playSound(sounds, sounds.imposibleAction);
            return false;
        }
        removeSpawners(player.getInventory(), item.entityType, sold);
        player.sendMessage(Utilities.buildComponent("&aYou sold &f" + sold + " " + mobName + " spawner(s) &afor &f" + config.formatCraftPriceLore(payment) + "&a."));
        playSound(sounds, sound);
        Utilities.debug(plugin, player, "General: &aShop sale: &f" + sold + " " + mobName + " spawner(s) &afor &f" + payment);
        return true;
    }

    private ShopScreen backToCategory(ShopScreen screen) {
        return new ShopScreen(ShopScreen.Type.CATEGORY, screen.loader, screen.shop, screen.category, screen.page, null);
    }

    private void openLater(ShopScreen screen) {
        Inventory inventory = build(screen);
        // Opening an inventory inside a click event is not safe, so the next screen opens on the
        // next tick.
        Bukkit.getScheduler().runTask(plugin, () -> player.openInventory(inventory));
    }

    /** Fills a new inventory for the screen and keeps it in the screen. */
    private Inventory build(ShopScreen screen) {
        ShopLoader loader = screen.loader;
        switch(screen.type) {
            case SHOP -> {
                screen.inventory = Bukkit.createInventory(screen, screen.shop.guiSize, Utilities.buildComponent(screen.shop.title));
                for(ShopCategory category : screen.shop.categories)
                    setIcon(screen.inventory, category.slot, category.displayMaterial, category.title, null, 1);
            }
            case CATEGORY -> {
                int size = screen.category.guiSize;
                screen.inventory = Bukkit.createInventory(screen, size, Utilities.buildComponent(screen.category.title));
                for(ShopItem item : screen.category.items) {
                    if(pageOf(item.slot, size) == screen.page)
                        setIcon(screen.inventory, item.slot % (size - 9), item.material, item.name, priceLore(item), 1);
                }
                // Back and next only show where a previous or next page exists.
                BrowserIconDictionary browserIcons = loader.browserIcons;
                if(screen.page > 0)
                    setIcon(screen.inventory, size - 9, browserIcons.back.displayMaterial, browserIcons.back.name, null, 1);
                if(screen.page < lastPage(screen.category))
                    setIcon(screen.inventory, size - 1, browserIcons.next.displayMaterial, browserIcons.next.name, null, 1);
                setIcon(screen.inventory, size - 5, browserIcons.categoryReturn.displayMaterial, browserIcons.categoryReturn.name, null, 1);
            }
            case ORDER -> {
                screen.inventory = Bukkit.createInventory(screen, ORDER_SIZE, Utilities.buildComponent(screen.item.name));
                for(ModifierIcon icon : loader.modifierIcons.addition)
                    setIcon(screen.inventory, icon.index, icon.material, icon.name, null, 1);
                for(ModifierIcon icon : loader.modifierIcons.substraction)
                    setIcon(screen.inventory, icon.index, icon.material, icon.name, null, 1);
                setIcon(screen.inventory, CONFIRM_SLOT, loader.confirmIcon.displayMaterial, loader.confirmIcon.name, null, 1);
                setIcon(screen.inventory, CANCEL_SLOT, loader.cancelIcon.displayMaterial, loader.cancelIcon.name, null, 1);
                showOrderItem(screen);
            }
            case BULK_SELL -> {
                screen.inventory = Bukkit.createInventory(screen, loader.bulkSell.guiSize, Utilities.buildComponent(loader.bulkSell.title));
                for(BulkSaleOption option : loader.bulkSell.options)
                    setIcon(screen.inventory, option.index, option.displayMaterial, option.name, null, 1);
            }
        }
        return screen.inventory;
    }

    /** The ordered spawner, with the quantity as its amount. */
    private void showOrderItem(ShopScreen screen) {
        setIcon(screen.inventory, ORDER_ITEM_SLOT, screen.item.material, screen.item.name, priceLore(screen.item), screen.quantity);
    }

    private List<String> priceLore(ShopItem item) {
        return List.of("&7Buy: &a" + config.formatCraftPriceLore(item.buyPrice), "&7Sell: &e" + config.formatCraftPriceLore(item.sellPrice));
    }

    private void setIcon(Inventory inventory, int slot, Material material, String name, List<String> lore, int amount) {
        // An icon whose slot lies outside the screen is left out.
        if(slot < 0 || slot >= inventory.getSize()) return;
        ItemStack icon = new ItemStack(material, amount);
        ItemMeta meta = icon.getItemMeta();
        // Italic is turned off as in SpawnerBuilder.
        meta.displayName(Utilities.buildComponent(name).decoration(TextDecoration.ITALIC, false));
        if(lore != null)
            meta.lore(lore.stream().map(line -> Utilities.buildComponent(line).decoration(TextDecoration.ITALIC, false)).toList());
        icon.setItemMeta(meta);
        inventory.setItem(slot, icon);
    }

    private void playSound(ShopSounds sounds, Sound sound) {
        // A sound that resolved neither from the file nor from its default stays null.
        if(sound == null) return;
        player.playSound(player.getLocation(), sound, sounds.volume, 1f);
    }

}
