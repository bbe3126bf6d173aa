package com.selvitro.api.event;

import java.util.Map;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after a player broke a spawner, whether or not it dropped. It is an asynchronous event,
 * fired from an async task about two seconds after the break. The context map carries the
 * details of the attempt (reason, rates, roll, tool) by fixed string keys.
 */
public class SpawnerBreakEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    public enum Result { SUCCESS, FAILURE }

    private final Result result;
    private final Player player;
    private final Block block;
    private final EntityType entityType;
    private final Location location;
    private final int quantity;
    private final boolean spawnerTagged;
    private final Map<String, Object> context;

    public SpawnerBreakEvent(Result result, Player player, Block block, EntityType entityType, Location location,
            int quantity, boolean spawnerTagged, Map<String, Object> context) {
        super(true);
        this.result = result;
        this.player = player;
        this.block = block;
        this.entityType = entityType;
        this.location = location;
        this.quantity = quantity;
        this.spawnerTagged = spawnerTagged;
        this.context = context;
    }

    public Result getResult() {
        return result;
    }

    public Player getPlayer() {
        return player;
    }

    public Block getBlock() {
        return block;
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

    /** Whether the broken spawner carried the already_mined tag. */
    public boolean isSpawnerTagged() {
        return spawnerTagged;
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
