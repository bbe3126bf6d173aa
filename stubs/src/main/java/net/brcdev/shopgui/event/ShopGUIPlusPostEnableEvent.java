// Stand-in for ShopGUI+'s API (not the real ShopGUI+): fired once all plug-ins are enabled.
package net.brcdev.shopgui.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ShopGUIPlusPostEnableEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
