package com.selvitro.api.event;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after a player right-clicked a spawner with a spawn egg to change its mob, whether or
 * not the change went through. It is an asynchronous event, fired from an async task about one
 * second later. The location is the player's location at the time of the click.
 */
public class SpawnerTransformEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    public enum Result { SUCCESS, FAILURE }

    private final Result result;
    private final Player player;
    private final Location location;
    private final EntityType spawnerType;
    private final EntityType eggType;
    private final double price;
    private final Map<String, Object> context;

    public SpawnerTransformEvent(Result result, Player player, Location location, EntityType spawnerType,
            EntityType eggType, double price, Map<String, Object> context) {
        super(true);
        this.result = result;
        this.player = player;
        this.location = location;
        this.spawnerType = spawnerType;
        this.eggType = eggType;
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

    /** The clicked spawner's mob before the change. */
    public EntityType getSpawnerType() {
        return spawnerType;
    }

    /** The spawn egg's mob. */
    public EntityType getEggType() {
        return eggType;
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
