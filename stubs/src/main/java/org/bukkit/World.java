// Stand-in for the Paper API (not the real Paper): a world by name with its blocks, dropped items and XP orbs.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, k -> new Block(this, x, y, z));
    }

    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        Item dropped = new Item(location.clone(), item.clone());
        entities.add(dropped);
        return dropped;
    }

    /**
     * Bukkit drops here at the exact point and gives dropItemNaturally a small random offset; in
     * this stub both do the same.
     */
    public Item dropItem(Location location, ItemStack item) {
        return dropItemNaturally(location, item);
    }

    /**
     * Bukkit spawns any spawnable entity class; this stub accepts ExperienceOrb.class alone and
     * throws for every other class.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        if (type != ExperienceOrb.class) throw new IllegalArgumentException("The stand-in spawns XP orbs only");
        ExperienceOrb orb = new ExperienceOrb(location.clone());
        entities.add(orb);
        return (T) orb;
    }

    /** Items and orbs lying in this world. */
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    public void clearEntities() {
        entities.clear();
    }

    public List<Player> getPlayers() {
        List<Player> inWorld = new ArrayList<>();
        for (Player player : server.getOnlinePlayers()) {
            if (player.getWorld() == this) inWorld.add(player);
        }
        return inWorld;
    }

    /** The world's broadcast: every player in it receives the message. */
    public void sendMessage(Component message) {
        server.out.println("[broadcast " + name + "] " + Player.plain(message));
        for (Player player : getPlayers()) player.sendMessage(message);
    }
}
