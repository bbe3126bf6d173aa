package com.selvitro.api.event;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after a player tried to craft spawners, whether or not the craft went through. It is an
 * asynchronous event, fired from an async task about two seconds later. The location is the
 * player's location at the time of the craft.
 */
public class SpawnerCraftEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    public enum Result { SUCCESS, FAILURE }

    private final Result result;
    private final Player player;
    private final Location location;
    private final EntityType entityType;
    private final int orderAmount;
    private final double price;
    private final boolean charged;
    private final Map<String, Object> context;

    public SpawnerCraftEvent(Result result, Player player, Location location, EntityType entityType, int orderAmount,
            double price, boolean charged, Map<String, Object> context) {
        super(true);
        this.result = result;
        this.player = player;
        this.location = location;
        this.entityType = entityType;
        this.orderAmount = orderAmount;
        this.price = price;
        this.charged = charged;
        this.context = context;
    }

    public Result getResult() {
        return result;
    }

    public Player getPlayer() {
        return player;
    }

    public Location getLocation() {
        return location;
    }

    /** The crafted spawner's mob, or null for an empty spawner. */
    public EntityType getEntityType() {
        return entityType;
    }

    /** Number of spawners ordered by the craft. */
    public int getOrderAmount() {
        return orderAmount;
    }

    /** The final price of the whole order. */
    public double getPrice() {
        return price;
    }

    /** Whether the player was charged for the craft. */
    public boolean wasCharged() {
        return charged;
    }

    public Map<String, Object> getContext() {
        return context;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
