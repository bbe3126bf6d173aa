package com.selvitro.api.event;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Called after a player placed a spawner item, or was stopped from placing it. It is an
 * asynchronous event, fired from an async task about one second after the placement. The reason
 * is "success", "world-disabled" or "no-permission".
 */
public class SpawnerPlaceEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    public enum Result { SUCCESS, FAILURE }

    private final Result result;
    private final String reason;
    private final Player player;
    private final String worldName;
    private final Location location;
    private final EntityType entityType;
    private final boolean tagApplied;
    private final boolean spawnerAlreadyTagged;
    private final GameMode gameMode;
    private final boolean operator;

    public SpawnerPlaceEvent(Result result, String reason, Player player, String worldName, Location location,
            EntityType entityType, boolean tagApplied, boolean spawnerAlreadyTagged, GameMode gameMode,
            boolean operator) {
        super(true);
        this.result = result;
        this.reason = reason;
        this.player = player;
        this.worldName = worldName;
        this.location = location;
        this.entityType = entityType;
        this.tagApplied = tagApplied;
        this.spawnerAlreadyTagged = spawnerAlreadyTagged;
        this.gameMode = gameMode;
        this.operator = operator;
    }

    public Result getResult() {
        return result;
    }

    public String getReason() {
        return reason;
    }

    public Player getPlayer() {
        return player;
    }

    public String getWorldName() {
        return worldName;
    }

    public Location getLocation() {
        return location;
    }

    /** The mob of the placed spawner item. */
    public EntityType getEntityType() {
        return entityType;
    }

    /** Whether the already_mined tag was carried onto the placed block. */
    public boolean wasTagApplied() {
        return tagApplied;
    }

    /** Whether the placed item carried the already_mined tag. */
    public boolean wasSpawnerAlreadyTagged() {
        return spawnerAlreadyTagged;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public boolean isOperator() {
        return operator;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
