package com.selvitro.api.event;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after a player used the transform command on the spawners in hand, whether or not the
 * transform went through. It is an asynchronous event, fired from an async task about one second
 * later. The location is the player's location at the time of the command.
 */
public class SpawnerTransformCommandEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    public enum Result { SUCCESS, FAILURE }

    private final Result result;
    private final Player player;
    private final Location location;
    private final EntityType requestedType;
    private final EntityType heldSpawnerType;
    private final double price;
    private final Map<String, Object> context;

    public SpawnerTransformCommandEvent(Result result, Player player, Location location, EntityType requestedType,
            EntityType heldSpawnerType, double price, Map<String, Object> context) {
        super(true);
        this.result = result;
        this.player = player;
        this.location = location;
        this.requestedType = requestedType;
        this.heldSpawnerType = heldSpawnerType;
        this.price = price;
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

    /** The mob the player asked for. */
    public EntityType getRequestedType() {
        return requestedType;
    }

    /** The mob of the spawners in the player's hand before the transform. */
    public EntityType getHeldSpawnerType() {
        return heldSpawnerType;
    }

    /** The final transform price. */
    public double getPrice() {
        return price;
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
