// Stand-in for the Paper API (not the real Paper): a player with an op flag, permission nodes (an exact node, or any
// node for an op), an inventory and cursor, a game mode and a place. What it receives is printed as "[Name] text".
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class Player implements HumanEntity, CommandSender, OfflinePlayer, org.bukkit.inventory.InventoryHolder {
    private final Server server;
    private final String name;
    private boolean op;
    private final Set<String> permissions = new LinkedHashSet<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final List<String> received = new ArrayList<>();
    private ItemStack cursor;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Location location;
    private InventoryView openInventory;
    private final InventoryView ownView = new InventoryView(new Inventory(this, 5, null), this);

    public Player(Server server, String name, boolean op, Location location) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.location = location;
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized void sendMessage(Component message) {
        String text = plain(message);
        received.add(text);
        server.out.println("[" + name + "] " + text);
    }

    /** Every message and sound received so far, as printed. */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        synchronized (this) {
            received.add("sound " + sound.getKey().getKey());
        }
        server.out.println("[" + name + "] sound " + sound.getKey().getKey() + " volume " + volume + " pitch " + pitch);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String node) {
        // An op gets every node here, unlike Bukkit, where an op lacks a node whose default is
        // false.
        return op || permissions.contains(node);
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    public void removePermission(String node) {
        permissions.remove(node);
    }

    /**
     * Only nodes added through addPermission show here, unlike Bukkit, which also lists the
     * defaults an op or non-op gains.
     */
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        Set<PermissionAttachmentInfo> effective = new LinkedHashSet<>();
        for (String node : permissions) effective.add(new PermissionAttachmentInfo(node, true));
        return effective;
    }

    public boolean discoverRecipe(NamespacedKey recipe) {
        // Always true here, unlike Bukkit, which gives false when the player already knew the
        // recipe.
        return true;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null || cursor.isEmpty() ? new ItemStack(org.bukkit.Material.AIR, 0) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        this.cursor = item;
    }

    @Override
    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    /**
     * Fires no teleport event and returns nothing, unlike Bukkit, where a cancelled
     * PlayerTeleportEvent makes teleport return false.
     */
    public void teleport(Location to) {
        this.location = to.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public EntityType getType() {
        return EntityType.PLAYER;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        // Fires no InventoryOpenEvent, unlike Paper, where a cancelled open leaves the view shut
        // and returns null.
        openInventory = new InventoryView(top, this);
        server.out.println("[" + name + "] sees the inventory \"" + (top.title() == null ? "" : plain(top.title())) + "\"");
        return openInventory;
    }

    /** The open view; with none open, the view of the player's own 2x2 crafting grid, as in the game. */
    @Override
    public InventoryView getOpenInventory() {
        return openInventory == null ? ownView : openInventory;
    }

    public boolean hasOpenInventory() {
        return openInventory != null;
    }

    @Override
    public void closeInventory() {
        // Fires no InventoryCloseEvent, unlike Bukkit.
        openInventory = null;
    }

    @Override
    public String toString() {
        return name;
    }
}
