/*
 * Exercises the spawner shop screens by clicking slots as Steve and checking the screens that
 * open, their items, chat replies and the economy balance. Each test starts the host, usually with
 * the economy plug-in loaded, opens the shop and walks from the main screen to a category, an
 * item's order screen and its buy or sell actions. click runs the click and then a tick, so every
 * assertion sees the screen that follows. Balances are set and read through console lines, so
 * every price check compares one account before and after.
 */
package com.selvitro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The spawner shop of the shipped shops.yml: in world "world", Hostile spawners at slot 11 (gui-size 18, zombie
 * at slot 0 buying for 500 and selling for 250, silverfish at slot 9 on page 1) and Passive spawners at slot 15.
 */
class ShopTest extends HostTest {

    /** The named stand-ins, Steve in the shop's world with the shop permission, the shop open. */
    private void openShop(String... standIns) throws Exception {
        start(standIns);
        run("join Steve");
        run("perm Steve selvitro.command.shop");
        run("as Steve selvitro shop");
    }

    /** Clicks a slot of the open screen and lets the next screen open. */
    private String click(String slot) {
        // Both outputs are joined, so a test sees the click's own reply and the screen opened
        // after it.
        return run("click Steve " + slot) + run("tick");
    }

    private String balance() {
        return run("balance Steve");
    }

    private int orderQuantity() {
        // Slot 22 of the order screen holds the item whose amount is the order quantity.
        return player("Steve").getOpenInventory().getTopInventory().getItem(22).getAmount();
    }

    @Test
    void buyAndSellSpawnersThroughTheShop() throws Exception {
        start("Vault");
        run("join Steve");
        // Alex is op but stands in the nether, which has no shop, so the permission passes and the
        // world check refuses him.
        run("join Alex op nether");
        assertTrue(run("as Steve selvitro shop").contains("You don't have permission to use this command."));
        assertTrue(run("as Alex selvitro shop").contains("There is no spawner shop in this world."));
        run("perm Steve selvitro.command.shop");
        run("balance Steve 10000");
        assertTrue(run("as Steve selvitro shop").contains("sees the inventory \"Spawner Shop\""));
        assertTrue(click("11").contains("sees the inventory \"Hostile spawners\""));
        assertTrue(click("0").contains("sees the inventory \"Zombie spawner\""));
        // Slot 18 raises the order from 1 to 11, as the 11 bought next shows.
        click("18");
        // 11 spawners at 500 each cost 5500, leaving 4500 of the 10000.
        assertTrue(click("30").contains("You bought 11 zombie spawner(s) for $5500.00."));
        assertTrue(balance().contains("balance: 4500.0"));
        assertTrue(run("inv Steve").contains("  0: 11 x SPAWNER mob=zombie"));
        // A right click on the item opens selling, and slot 12 sells all 11 at 250 each: 2750,
        // giving 7250.
        assertTrue(click("0 right").contains("sees the inventory \"Sell spawners\""));
        assertTrue(click("12").contains("You sold 11 zombie spawner(s) for $2750.00."));
        assertTrue(balance().contains("balance: 7250.0"));
    }

    @Test
    void orderQuantityStaysWithin1To64() throws Exception {
        openShop("Vault");
        run("balance Steve 100000");
        click("11");
        click("0");
        // The quantity starts at 1, and subtracting with slot 24 keeps it at 1, the lower bound.
        click("24");
        assertEquals(1, orderQuantity());
        // Slot 17 adds one, giving 2, and slot 25 takes it back to 1.
        click("17");
        assertEquals(2, orderQuantity());
        click("25");
        assertEquals(1, orderQuantity());
        // Slot 20 and then slot 17 push past the top, and the quantity is held at 64.
        click("20");
        click("17");
        assertEquals(64, orderQuantity());
        // Slot 27 drops the order to 1, and slot 20 brings it back to 64, as the purchase below
        // shows.
        click("27");
        assertEquals(1, orderQuantity());
        click("20");
        // 64 at 500 each is 32000, leaving 68000 of the 100000.
        assertTrue(click("30").contains("You bought 64 zombie spawner(s) for $32000.00."));
        assertTrue(balance().contains("balance: 68000.0"));
    }

    @Test
    void pagesShowTheirItemsAndOnlyTheBrowserIconsThatLead() throws Exception {
        openShop("Vault");
        // Passive spawners: four items, a single page of gui-size 27, so neither back nor next.
        click("15");
        String passive = run("inv Steve");
        // Shop items show as SPAWNER with mob=empty and the entry's name.
        assertTrue(passive.contains("    3: 1 x SPAWNER mob=empty name=\"Chicken spawner\""));
        assertTrue(passive.contains("    22: 1 x EMERALD"));
        // Slots 18 and 26 stay empty on this single page.
        assertFalse(passive.contains("    18: "));
        assertFalse(passive.contains("    26: "));
        assertTrue(click("22").contains("sees the inventory \"Spawner Shop\""));
        // Hostile spawners, gui-size 18: slots 0-8 on page 0, slot 9 first on page 1.
        click("11");
        String first = run("inv Steve");
        assertTrue(first.contains("    8: 1 x SPAWNER mob=empty name=\"Slime spawner\""));
        assertFalse(first.contains("Silverfish"));
        // Slot 9 is empty on page 0, so clicking it opens nothing.
        assertFalse(first.contains("    9: "));
        assertTrue(first.contains("    17: 1 x ARROW"));
        assertFalse(click("9").contains("sees the inventory"));
        click("17");
        String second = run("inv Steve");
        assertTrue(second.contains("    0: 1 x SPAWNER mob=empty name=\"Silverfish spawner\""));
        assertFalse(second.contains("    1: "));
        // Page 1 shows a feather at slot 9 that leads back, and no icon at slot 17, because no
        // page follows.
        assertTrue(second.contains("    9: 1 x FEATHER"));
        assertFalse(second.contains("    17: "));
        assertFalse(click("17").contains("sees the inventory"));
        click("9");
        assertTrue(run("inv Steve").contains("    0: 1 x SPAWNER mob=empty name=\"Zombie spawner\""));
    }

    @Test
    void sellingTakesNoMoreThanIsHeldOfThatMob() throws Exception {
        openShop("Vault");
        // Five zombie and three skeleton spawners; the sale below takes only the five.
        run("selvitro give Steve zombie 5");
        run("selvitro give Steve skeleton 3");
        click("11");
        click("0 right");
        assertTrue(click("12").contains("You sold 5 zombie spawner(s) for $1250.00."));
        assertTrue(balance().contains("balance: 1250.0"));
        click("0 right");
        // With none left, both slot 10 and a shift click on the item refuse, and the balance does
        // not move.
        assertTrue(click("10").contains("You have no zombie spawners to sell."));
        run("as Steve selvitro shop");
        click("11");
        assertTrue(click("0 shift").contains("You have no zombie spawners to sell."));
        assertTrue(balance().contains("balance: 1250.0"));
        // Sell all takes every stack of that mob and leaves the others.
        run("selvitro give Steve zombie 70");
        // 70 is more than one stack of 64, so selling all has to take from two stacks: 70 x 250 =
        // 17500, on top of 1250.
        assertTrue(click("0 shift").contains("You sold 70 zombie spawner(s) for $17500.00."));
        assertTrue(balance().contains("balance: 18750.0"));
        String inventory = run("inv Steve");
        assertFalse(inventory.contains("mob=zombie"));
        assertTrue(inventory.contains("3 x SPAWNER mob=skeleton"));
    }

    @Test
    void confirmChargesOnlyWithEnoughMoneyAndDropsWhatDoesNotFit() throws Exception {
        openShop("Vault");
        // 999 is one short of 2 x 500.
        run("balance Steve 999");
        click("11");
        click("0");
        // Slot 17 raises the order to 2.
        click("17");
        assertTrue(click("30").contains("You don't have enough money for 2 zombie spawner(s) ($1000.00)."));
        assertTrue(balance().contains("balance: 999.0"));
        assertFalse(run("inv Steve").contains("mob=zombie"));
        // A full inventory: the bought spawners drop at Steve's feet.
        run("balance Steve 1000");
        // 36 stacks of 64 fill the 36 slots of a player's main inventory, so the bought spawners
        // cannot go in.
        for (int i = 0; i < 36; i++) run("selvitro give Steve pig 64");
        assertTrue(click("30").contains("You bought 2 zombie spawner(s) for $1000.00."));
        assertTrue(balance().contains("balance: 0.0"));
        assertTrue(run("drops world").contains("item 2 x SPAWNER mob=zombie"));
    }

    @Test
    void missingIconsAndScreensFallBackToDefaults() throws Exception {
        dataFile("shops.yml").getParentFile().mkdirs();
        // A shops.yml with gaps: back has no material, category-return is a plain string, addition
        // has no material, and no confirm or sell icon is given.
        Files.writeString(dataFile("shops.yml").toPath(), String.join("\n",
                "shops:",
                "  world:",
                "    categories:",
                "      mobs: {slot: 0, gui-size: 18, display-material: CHEST, items: {pig: {entity-type: PIG, buy-price: 2, sell-price: 1, slot: 0}}}",
                "browser-icons:",
                "  next: {display-material: ARROW, name: Next}",
                "  back: {name: Back}",
                "  category-return: plain",
                "modifier-icons:",
                "  addition: {'17': {name: '+1', value: 1}}",
                "  substraction: {'24': {display-material: STONE, name: '-1', value: 1}}",
                ""));
        openShop("Vault");
        click("0");
        // The category return falls back to an EMERALD named Exit category at slot 13 of this
        // 18-slot screen.
        assertTrue(run("inv Steve").contains("    13: 1 x EMERALD name=\"Exit category\""));
        click("0");
        String order = run("inv Steve");
        // The addition icon, given no material, shows as EMERALD_BLOCK, and the unset confirm icon
        // appears as LIME_CONCRETE at slot 30.
        assertTrue(order.contains("    17: 1 x EMERALD_BLOCK name=\"+1\""));
        assertTrue(order.contains("    24: 1 x REDSTONE_BLOCK"));
        assertTrue(order.contains("    30: 1 x LIME_CONCRETE name=\"Confirm\""));
        // After slot 32, a right click on slot 0 opens the sell screen, whose slot 12 falls back
        // to Sell 16.
        click("32");
        click("0 right");
        assertTrue(run("inv Steve").contains("    12: 1 x GOLD_INGOT name=\"Sell 16\""));
    }

    @Test
    void withoutAnEconomyNothingIsBoughtOrSold() throws Exception {
        // No economy plug-in is loaded, so both a sale and a confirmed purchase fail and the two
        // spawners stay in the inventory.
        openShop();
        run("selvitro give Steve zombie 2");
        click("11");
        assertTrue(click("0 shift").contains("The payment failed."));
        click("0");
        assertTrue(click("30").contains("No economy plugin was detected."));
        assertTrue(run("inv Steve").contains("  0: 2 x SPAWNER mob=zombie"));
    }
}
