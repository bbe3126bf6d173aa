/*
 * Collects one explosion's spawner-drop details as public mutable fields. The constructor sets
 * placeholder text for reason, worldName and cause, and leaves spawnerMobName null and the numeric
 * fields at zero.
 */
package com.selvitro.constructors;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;

public class ExplosionListenerContext {
    public String reason;
    public String worldName;
    public String cause;
    public double dropRate;
    public double roll;
    public boolean isSpawnerTagged;
    public Location clonedLocation;

    public String spawnerMobName;
    public EntityType spawnerMobType;

    public World world;

    public ExplosionListenerContext() {
        this.reason = "N/A";
        this.worldName = "N/A";
        this.cause = "N/A";
        this.isSpawnerTagged = false;
    }
}
