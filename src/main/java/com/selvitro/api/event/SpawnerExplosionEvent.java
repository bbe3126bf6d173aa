package com.selvitro.api.event;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called for each spawner caught in an entity or block explosion, whether or not it dropped. It
 * is an asynchronous event, fired from an async task shortly after the explosion. The cause is
 * the exploding entity's name or the exploding block's material.
 */
public class SpawnerExplosionEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    public enum Result { SUCCESS, FAILURE }

    private final Result result;
    private final EntityType entityType;
    private final Location location;
    private final int quantity;
    private final String cause;
    private final Map<String, Object> context;

    public SpawnerExplosionEvent(Result result, EntityType entityType, Location location, int quantity, String cause,
            Map<String, Object> context) {
        super(true);
        this.result = result;
        this.entityType = entityType;
        this.location = location;
        this.quantity = quantity;
        this.cause = cause;
        this.context = context;
    }

    public Result getResult() {
        return result;
    }

    /** The spawner's mob, or null for an empty spawner. */
    public EntityType getEntityType() {
        return entityType;
    }

    public Location getLocation() {
        return location;
    }

    /** Number of spawner items dropped (0 on failure). */
    public int getQuantity() {
        return quantity;
    }

    public String getCause() {
        return cause;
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
