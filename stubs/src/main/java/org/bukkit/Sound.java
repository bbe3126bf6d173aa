// Stand-in for the Paper API (not the real Paper): the sounds that the plug-in's default files name.
package org.bukkit;

public enum Sound implements Keyed {
    ENTITY_PLAYER_LEVELUP("entity.player.levelup"),
    ENTITY_ITEM_BREAK("entity.item.break"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"),
    ENTITY_VILLAGER_YES("entity.villager.yes"),
    ENTITY_VILLAGER_NO("entity.villager.no"),
    UI_BUTTON_CLICK("ui.button.click"),
    ITEM_BOOK_PAGE_TURN("item.book.page_turn"),
    BLOCK_CHEST_OPEN("block.chest.open"),
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    BLOCK_ANVIL_LAND("block.anvil.land");

    private final NamespacedKey key;

    Sound(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }
}
