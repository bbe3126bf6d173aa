// Stand-in for the Paper API (not the real Paper): the one server object that holds the worlds, players, plugins,
// scheduler, services, commands and recipes. Its CommandMap lives in a field named commandMap, as plug-ins that
// re-register commands by reflection expect.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.TickScheduler;

public class Server {
    private final CommandMap commandMap = new CommandMap();
    private final PluginManager pluginManager = new PluginManager(this);
    private final TickScheduler scheduler = new TickScheduler(this);
    private final ServicesManager servicesManager = new ServicesManager();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
    private final ConsoleCommandSender console;
    private final Thread primaryThread = Thread.currentThread();
    private final Logger logger;
    public final PrintStream out;

    public Server(PrintStream out) {
        this.out = out;
        this.logger = StandInLogging.logger("Server", out);
        this.console = new ConsoleCommandSender(this);
        Bukkit.setServer(this);
    }

    /**
     * The name and version are fixed strings here, whereas a real server reports its own build.
     */
    public String getName() {
        return "Paper stand-in";
    }

    public String getVersion() {
        return "1.21-standin";
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** Advances the game by one tick: due tasks run, async ones off this thread. */
    public void tick() {
        scheduler.tick();
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public boolean isPrimaryThread() {
        // The primary thread here is whichever thread constructed this Server, whereas on Paper it
        // is the server's main game thread.
        return Thread.currentThread() == primaryThread;
    }

    /**
     * This lookup is exact-case, whereas a real server matches world names regardless of case.
     */
    public World getWorld(String name) {
        return worlds.get(name);
    }

    /** The world of that name, created empty when absent. */
    public World getOrCreateWorld(String name) {
        return worlds.computeIfAbsent(name, n -> new World(this, n));
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public Collection<? extends Player> getOnlinePlayers() {
        // This stub returns a mutable snapshot copy, whereas a real server returns a read-only
        // live view of the players.
        return new ArrayList<>(players.values());
    }

    public Player getPlayerExact(String name) {
        for (Player player : players.values()) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    public Player addPlayer(String name, boolean op, World world) {
        Player player = new Player(this, name, op, new Location(world, 0.5, 64, 0.5));
        players.put(name.toLowerCase(Locale.ROOT), player);
        return player;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.trim().split("\\s+");
        Command command = commandMap.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        // An exception thrown by the command passes straight through here, whereas Bukkit's
        // command map wraps it in a CommandException.
        return command.execute(sender, parts[0], args);
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] parts = line.split(" ", -1);
        Command command = commandMap.getCommand(parts[0]);
        if (command == null || parts.length < 2) return List.of();
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        return command.tabComplete(sender, parts[0], args);
    }

    public boolean addRecipe(Recipe recipe) {
        if (recipes.containsKey(recipe.getKey())) {
            throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.getKey());
        }
        recipes.put(recipe.getKey(), recipe);
        return true;
    }

    public Recipe getRecipe(NamespacedKey key) {
        return recipes.get(key);
    }

    public List<Recipe> getRecipes() {
        return new ArrayList<>(recipes.values());
    }

    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title);
    }
}
