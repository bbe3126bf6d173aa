/*
 * Loads player-facing message templates and two price-format settings from the configuration
 * passed in, once, inside the constructor. Every key is read with a fallback, so a missing key
 * yields the built-in text, and nothing is re-read later, so a changed config only shows up in a
 * newly built instance. Keys are grouped by prefix into break, place, craft, egg-transform and
 * command-transform sections.
 */
package com.selvitro.constructors;

import com.selvitro.SelviTro;

import org.bukkit.configuration.file.FileConfiguration;

public class MessageConstructor {
    public String no_break_permission;
    public String failed_drop_chance;
    public String no_drop_permission;
    public String no_eligible_tools;
    public String no_eligible_enchantments;
    public String no_required_enchantment_level;
    public String place_no_permission;
    public String craft_no_permission;
    public String craft_charged;
    public String cant_afford_craft;
    public String cannot_craft_while_in_creative;
    public String cannot_craft_empty_spawner;
    public String egg_transform_not_allowed;
    public String egg_transform_no_permission;
    public String egg_transform_success;
    public String egg_transform_insufficient;
    public String egg_transform_same_type;
    public String command_transform_not_allowed;
    public String command_transform_no_permission;
    public String command_transform_success;
    public String command_transform_insufficient;
    public String command_transform_same_type;;
    public String command_transform_item_in_hand_is_not_a_spawner;
    public String command_transform_invalid_order_amount;
    public String currency_symbol;
    /**
     * Number of decimal places for prices, read as an integer with a fallback of 2.
     */
    public int price_decimals;

    /**
     * Each field is assigned exactly once here through getString or getInt with a default, which
     * Bukkit returns when the path is absent; the fields stay public and can be changed
     * afterwards.
     */
    public MessageConstructor(SelviTro plugin, FileConfiguration config) {
        // Break, place, craft and egg-transform defaults carry the {mob} placeholder. Craft
        // messages also use {price}, {order-amount} and {spawner/s}. Any code that formats these
        // must replace the same tokens.
        no_break_permission = config.getString("break-messages.no-permission-to-break", "❌ You don't have permission to break {mob} spawners!");
        // Unlike the other defaults, these five break keys fall back to an empty string rather
        // than a sentence.
        failed_drop_chance = config.getString("break-messages.failed-drop-chance", "");
        no_eligible_tools = config.getString("break-messages.no-eligible-tools", "");
        no_eligible_enchantments = config.getString("break-messages.no-eligible-enchantments", "");
        no_required_enchantment_level = config.getString("break-messages.no-required-enchantment-level", "");
        no_drop_permission = config.getString("break-messages.no-drop-permission", "");
        // Defaults mix styles: some begin with & colour codes such as &c or &a and some have none,
        // so a change to one default should not assume the others are coloured the same way.
        place_no_permission = config.getString("place-messages.no-permission-to-place", "&c❌ You don't have permission to place {mob} spawners!");
        craft_no_permission = config.getString("craft-messages.no-permission-to-craft", "❌ You don't have permission to craft {mob} spawners!");
        craft_charged = config.getString("craft-messages.craft-charged", "&aCharged &e{price}&a for crafting a {mob} spawner.");
        cant_afford_craft = config.getString("craft-messages.craft-insufficient-funds", "&cYou need &e{price}&c to craft {order-amount} {mob} {spawner/s}.");
        cannot_craft_while_in_creative = config.getString("craft-messages.cannot-craft-while-in-creative", "❌ You cannot craft spawners in creative mode!");
        cannot_craft_empty_spawner = config.getString("craft-messages.cannot-craft-empty-spawner", "❌ You cannot craft empty spawners!");
        // The disabled message has no placeholder; the other egg-transform templates use {mob},
        // and the success and insufficient-funds ones also use {price}.
        egg_transform_not_allowed = config.getString("transform-with-egg-messages.transform-disabled", "&c❌ Sorry but this server does not allow spawner transformations with eggs");
        egg_transform_no_permission = config.getString("transform-with-egg-messages.no-permission-to-transform", "❌ You don't have permission to transform spawners to {mob}.");
        egg_transform_success = config.getString("transform-with-egg-messages.transform-success", "&aCharged &e{price}&a for succesfully transforming the spawner to {mob}.");
        egg_transform_insufficient = config.getString("transform-with-egg-messages.transform-insufficient-funds", "&cYou need {price} to transform the spawner to {mob}.");
        egg_transform_same_type = config.getString("transform-with-egg-messages.transform-same-type", "❌The spawner is already of type {mob}.");
        // Command-transform templates name the target with {requested-type} instead of {mob},
        // alongside {price}; the disabled, not-a-spawner and invalid-amount texts carry no
        // placeholder.
        command_transform_not_allowed = config.getString("transform-command-messages.transform-disabled", "&c❌ Sorry but this server does not allow spawner transformations with this command!");
        command_transform_no_permission = config.getString("transform-command-messages.no-permission-to-transform", "❌ You don't have permission to transform spawners to {requested-type}.");
        command_transform_success = config.getString("transform-command-messages.transform-success", "&aCharged &e{price}&a for succesfully transforming the spawner to {requested-type}.");
        command_transform_insufficient = config.getString("transform-command-messages.transform-insufficient-funds", "&cYou need {price} to transform the spawner to {requested-type}.");
        command_transform_same_type = config.getString("transform-command-messages.transform-same-type", "❌The spawner is already of type {requested-type}.");
        command_transform_item_in_hand_is_not_a_spawner = config.getString("transform-command-messages.item-in-hand-is-not-a-spawner", "&cSorry but you are not holding a spawner in your main hand!");
        command_transform_invalid_order_amount = config.getString("transform-command-messages.invalid-order-amount", "&cSorry but you can't transform more spawners than what you're holding in your hand!");

        // Read with the same keys and fallbacks that SettingsConstructor uses, so renaming either
        // key means changing both readers.
        currency_symbol = config.getString("currency-symbol", "$");
        price_decimals = config.getInt("price-decimals", 2);
    }
}
