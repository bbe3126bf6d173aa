// Stand-in for the Paper API (not the real Paper): an XP orb lying in a world.
package org.bukkit.entity;

import org.bukkit.Location;

public class ExperienceOrb implements Entity {
    private final Location location;
    private int experience;

    public ExperienceOrb(Location location) {
        this.location = location;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    @Override
    public String getName() {
        return "Experience Orb";
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public EntityType getType() {
        return EntityType.EXPERIENCE_ORB;
    }
}
