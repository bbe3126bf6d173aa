// The example host (the start), not a Minecraft server: it loads every jar in <server>/plugins/ (its plugin.yml, its
// own class loader), enables them, the stand-in plug-ins first when asked for, and does the game's part for the
// console lines below until "stop". Tests drive the same class in-process through exec().
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.advancedplugins.ae.api.AEAPI;
import net.brcdev.shopgui.ShopGuiPlusApi;
import net.brcdev.shopgui.spawner.external.provider.ExternalSpawnerProvider;
import net.kyori.adventure.text.Component;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.CreatureSpawner;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SpawnEggMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Host {
    /** The XP a spawner broken in survival gives in this stand-in (the game gives 15 to 43). */
    public static final int SPAWNER_XP = 15;

    public final Server server;
    private final File pluginsDir;
    private final PrintStream out;
    private final List<JavaPlugin> loaded = new ArrayList<>();
    private final List<PluginClassLoader> loaders = new ArrayList<>();

    public Host(File serverDir, PrintStream out) {
        this.out = out;
        this.server = new Server(out);
        this.pluginsDir = new File(serverDir, "plugins");
        pluginsDir.mkdirs();
        server.getOrCreateWorld("world");
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "server");
        int port = 25590;
        List<String> standIns = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--licence-port")) port = Integer.parseInt(args[++i]);
            else standIns.add(args[i]);
        }
        Host host = new Host(dir, System.out);
        LicenceServer licence = LicenceServer.start(port);
        System.out.println("Licence server stand-in at " + licence.address() + " (it refuses every licence)");
        for (String name : standIns) host.loadStandIn(name);
        host.loadPlugins();
        host.enablePlugins();
        for (int i = 0; i < 20; i++) host.server.tick();
        System.out.println("Done: the server ran its first 20 ticks. Type a console line, or stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (!line.isBlank()) host.exec(line.stripLeading());
        }
        host.stop();
        licence.stop();
        System.exit(0);
    }

    /** Loads one of the stand-in plug-ins: Vault, ShopGUIPlus or AdvancedEnchantments. */
    public StandInPlugin loadStandIn(String name) {
        if (!List.of(StandInPlugin.VAULT, StandInPlugin.SHOPGUIPLUS, StandInPlugin.ADVANCED_ENCHANTMENTS).contains(name)) {
            throw new IllegalArgumentException("No stand-in plug-in named " + name);
        }
        StandInPlugin plugin = new StandInPlugin();
        plugin.init(server, new PluginDescriptionFile(name, "stand-in", StandInPlugin.class.getName()),
                new File(pluginsDir, name), Host.class.getClassLoader());
        server.getPluginManager().addPlugin(plugin);
        loaded.add(plugin);
        return plugin;
    }

    public void loadPlugins() throws Exception {
        File[] jars = pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) return;
        Arrays.sort(jars);
        for (File jar : jars) loadPlugin(jar);
    }

    /** Loads a plug-in from its jar, or from a classes folder holding its plugin.yml. */
    public JavaPlugin loadPlugin(File jarOrFolder) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(jarOrFolder.toURI().toURL());
        loaders.add(loader);
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(jarOrFolder + " holds no plugin.yml");
        PluginDescriptionFile description;
        try (InputStreamReader reader = new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8)) {
            description = PluginDescriptionFile.load(reader);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(pluginsDir, description.getName()), loader);
        server.getPluginManager().addPlugin(plugin);
        loaded.add(plugin);
        return plugin;
    }

    /** A plug-in's class loader: the host's classes, then its own jar, then the other loaded plug-ins' jars, as on Paper. */
    private class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(URL jarOrFolder) {
            super(new URL[] {jarOrFolder}, Host.class.getClassLoader());
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return findOwnClass(name);
            } catch (ClassNotFoundException notOwn) {
                for (PluginClassLoader other : loaders) {
                    if (other == this) continue;
                    try {
                        return other.findOwnClass(name);
                    } catch (ClassNotFoundException ignored) {
                        // not in that plug-in either
                    }
                }
                throw notOwn;
            }
        }

        /** A class of this plug-in's own jar, defined once. */
        Class<?> findOwnClass(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> found = findLoadedClass(name);
                return found != null ? found : super.findClass(name);
            }
        }
    }

    /** Enables the loaded plug-ins in order; bStats is told not to send (plugins/bStats/config.yml). */
    public void enablePlugins() throws IOException {
        File bStats = new File(pluginsDir, "bStats/config.yml");
        if (!bStats.exists()) {
            bStats.getParentFile().mkdirs();
            Files.writeString(bStats.toPath(), "enabled: false\nserverUuid: 00000000-0000-0000-0000-000000000000\n"
                    + "logFailedRequests: false\nlogSentData: false\nlogResponseStatusText: false\n");
        }
        for (JavaPlugin plugin : loaded) server.getPluginManager().enablePlugin(plugin);
    }

    public void stop() {
        for (int i = loaded.size() - 1; i >= 0; i--) server.getPluginManager().disablePlugin(loaded.get(i));
        ShopGuiPlusApi.clearSpawnerProviders();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    public Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " (join first)");
        return player;
    }

    /** Runs one console line. */
    public void exec(String line) {
        String[] a = line.split("\\s+");
        try {
            switch (a[0].toLowerCase(Locale.ROOT)) {
                case "as" -> server.dispatchCommand(player(a[1]), rest(line, 2));
                case "tab" -> {
                    CommandSender sender = a[1].equalsIgnoreCase("console") ? server.getConsoleSender() : player(a[1]);
                    out.println("completions: " + String.join(", ", server.tabComplete(sender, rest(line, 2))));
                }
                case "join" -> {
                    boolean op = a.length > 2 && a[2].equals("op");
                    String world = a.length > (op ? 3 : 2) ? a[op ? 3 : 2] : "world";
                    Player player = server.addPlayer(a[1], op, server.getOrCreateWorld(world));
                    out.println(player.getName() + " joined " + world + (op ? " as an op" : ""));
                }
                case "perm" -> {
                    if (a[2].startsWith("-")) player(a[1]).removePermission(a[2].substring(1));
                    else player(a[1]).addPermission(a[2]);
                    out.println(a[1] + " permissions: " + player(a[1]).getEffectivePermissions().stream()
                            .map(p -> p.getPermission()).collect(Collectors.joining(", ")));
                }
                case "gamemode" -> {
                    player(a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase(Locale.ROOT)));
                    out.println(a[1] + " is in " + player(a[1]).getGameMode());
                }
                case "balance" -> balance(a);
                case "hold" -> hold(a);
                case "inv" -> inventory(player(a[1]));
                case "setblock" -> {
                    Block block = block(a, 1);
                    block.setType(Material.valueOf(a[5].toUpperCase(Locale.ROOT)));
                    if (a.length > 6 && block.getState() instanceof CreatureSpawner spawner) {
                        spawner.setSpawnedType(EntityType.valueOf(a[6].toUpperCase(Locale.ROOT)));
                        spawner.update();
                    }
                    out.println("block " + describe(block));
                }
                case "block" -> out.println("block " + describe(block(a, 1)));
                case "drops" -> drops(server.getWorld(a[1]));
                case "break" -> breakBlock(player(a[1]), int3(a, 2));
                case "place" -> place(player(a[1]), int3(a, 2));
                case "use" -> use(player(a[1]), int3(a, 2), a.length > 5 ? a[5] : "");
                case "explode" -> explode(server.getWorld(a[1]), int3(a, 2), a.length > 5 ? a[5] : "entity", a.length > 6 ? a[6] : null);
                case "craft" -> craft(player(a[1]), Arrays.copyOfRange(a, 2, 11), a.length > 11 && a[11].equals("shift"));
                case "click" -> click(player(a[1]), Integer.parseInt(a[2]), a.length > 3 ? a[3] : "left");
                case "tick" -> {
                    int ticks = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                    tick(ticks);
                    out.println("ticked " + ticks);
                }
                case "sgp" -> shopGuiPlus(a);
                default -> server.dispatchCommand(server.getConsoleSender(), line);
            }
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
    }

    private static String rest(String line, int skip) {
        String[] parts = line.split("\\s+", skip + 1);
        return parts.length > skip ? parts[skip] : "";
    }

    private static int[] int3(String[] a, int from) {
        return new int[] {Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2])};
    }

    private Block block(String[] a, int from) {
        int[] xyz = int3(a, from + 1);
        return server.getOrCreateWorld(a[from]).getBlockAt(xyz[0], xyz[1], xyz[2]);
    }

    private void balance(String[] a) {
        RegisteredServiceProvider<Economy> economy = server.getServicesManager().getRegistration(Economy.class);
        if (economy == null) {
            out.println("no economy (start the host with the Vault stand-in)");
            return;
        }
        Player player = player(a[1]);
        if (a.length > 2) ((MemoryEconomy) economy.getProvider()).setBalance(player, Double.parseDouble(a[2]));
        out.println(player.getName() + " balance: " + economy.getProvider().getBalance(player));
    }

    private void hold(String[] a) {
        Player player = player(a[1]);
        boolean counted = a.length > 3 && a[3].matches("\\d+");
        ItemStack item = new ItemStack(Material.valueOf(a[2].toUpperCase(Locale.ROOT)), counted ? Integer.parseInt(a[3]) : 1);
        boolean offHand = false;
        for (int i = counted ? 4 : 3; i < a.length; i++) {
            String[] enchantment = a[i].toLowerCase(Locale.ROOT).split(":");
            if (enchantment[0].equals("offhand")) {
                offHand = true;
            } else if (enchantment[0].equals("ae")) {
                AEAPI.applyEnchant(enchantment[1], Integer.parseInt(enchantment[2]), item);
            } else {
                Enchantment vanilla = Registry.ENCHANTMENT.get(NamespacedKey.minecraft(enchantment[0]));
                if (vanilla == null) throw new IllegalArgumentException("unknown enchantment " + enchantment[0]);
                item.addUnsafeEnchantment(vanilla, Integer.parseInt(enchantment[1]));
            }
        }
        if (offHand) player.getInventory().setItemInOffHand(item);
        else player.getInventory().setItemInMainHand(item);
        out.println(player.getName() + " holds " + describe(item) + (offHand ? " in the off hand" : ""));
    }

    private void inventory(Player player) {
        PlayerInventory inventory = player.getInventory();
        out.println(player.getName() + " inventory (hand slot " + inventory.getHeldItemSlot() + "):");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) out.println("  " + slot + ": " + describe(inventory.getItem(slot)));
        }
        if (!inventory.getItemInOffHand().isEmpty()) out.println("  off hand: " + describe(inventory.getItemInOffHand()));
        if (!player.getItemOnCursor().isEmpty()) out.println("  cursor: " + describe(player.getItemOnCursor()));
        if (player.hasOpenInventory()) {
            Inventory top = player.getOpenInventory().getTopInventory();
            out.println("  open: \"" + (top.title() == null ? "" : Player.plain(top.title())) + "\" (" + top.getSize() + " slots)");
            for (int slot = 0; slot < top.getSize(); slot++) {
                if (top.getItem(slot) != null) out.println("    " + slot + ": " + describe(top.getItem(slot)));
            }
        }
    }

    private void drops(World world) {
        out.println("lying in " + world.getName() + ":");
        for (Entity entity : world.getEntities()) {
            Location at = entity.getLocation();
            String where = " at " + at.getBlockX() + "," + at.getBlockY() + "," + at.getBlockZ();
            if (entity instanceof Item item) out.println("  item " + describe(item.getItemStack()) + where);
            if (entity instanceof ExperienceOrb orb) out.println("  xp orb " + orb.getExperience() + where);
        }
    }

    private void breakBlock(Player player, int[] xyz) {
        Block block = player.getWorld().getBlockAt(xyz[0], xyz[1], xyz[2]);
        if (block.getType() == Material.AIR) {
            out.println("nothing to break there");
            return;
        }
        int xp = block.getType() == Material.SPAWNER && player.getGameMode() == GameMode.SURVIVAL ? SPAWNER_XP : 0;
        BlockBreakEvent event = new BlockBreakEvent(block, player, xp);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            out.println("the break was cancelled: " + describe(block));
            return;
        }
        block.setType(Material.AIR);
        if (event.getExpToDrop() > 0) {
            // All the XP goes into one orb here, whereas the game may split the same amount over
            // several orbs.
            block.getWorld().spawn(block.getLocation(), ExperienceOrb.class).setExperience(event.getExpToDrop());
        }
        out.println(player.getName() + " broke the block at " + xyz[0] + "," + xyz[1] + "," + xyz[2]
                + (event.getExpToDrop() > 0 ? " (the game dropped " + event.getExpToDrop() + " xp)" : ""));
    }

    private void place(Player player, int[] xyz) {
        ItemStack hand = player.getInventory().getItemInMainHand();
        Block block = player.getWorld().getBlockAt(xyz[0], xyz[1], xyz[2]);
        if (!hand.getType().isBlock() || block.getType() != Material.AIR) {
            out.println("cannot place " + describe(hand) + " there");
            return;
        }
        block.setType(hand.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, hand, player);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            block.setType(Material.AIR);
            out.println("the place was cancelled");
            return;
        }
        if (player.getGameMode() != GameMode.CREATIVE) hand.setAmount(hand.getAmount() - 1);
        out.println(player.getName() + " placed " + describe(block));
    }

    private void use(Player player, int[] xyz, String how) {
        boolean left = how.equals("left");
        boolean offHand = how.equals("offhand");
        ItemStack item = offHand ? player.getInventory().getItemInOffHand() : player.getInventory().getItemInMainHand();
        Block block = player.getWorld().getBlockAt(xyz[0], xyz[1], xyz[2]);
        PlayerInteractEvent event = new PlayerInteractEvent(player, left ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
                item, block, offHand ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            out.println("the interaction was cancelled: " + describe(block));
            return;
        }
        if (!left && block.getState() instanceof CreatureSpawner spawner && item.getItemMeta() instanceof SpawnEggMeta egg) {
            EntityType mob = egg.getCustomSpawnedType() != null ? egg.getCustomSpawnedType()
                    : EntityType.valueOf(item.getType().name().replace("_SPAWN_EGG", ""));
            spawner.setSpawnedType(mob);
            spawner.update();
            if (player.getGameMode() != GameMode.CREATIVE) item.setAmount(item.getAmount() - 1);
            out.println("the game set the spawner's mob: " + describe(block));
        } else {
            out.println("nothing happened: " + describe(block));
        }
    }

    private void explode(World world, int[] xyz, String kind, String nameTag) {
        List<Block> blocks = new ArrayList<>();
        // Every non-air block in the 3x3x3 cube around the point is listed. The game's explosions
        // pick blocks by power and blast resistance, so obsidian or bedrock that would survive
        // there is destroyed here.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    Block block = world.getBlockAt(xyz[0] + dx, xyz[1] + dy, xyz[2] + dz);
                    if (block.getType() != Material.AIR) blocks.add(block);
                }
            }
        }
        Location at = new Location(world, xyz[0], xyz[1], xyz[2]);
        boolean cancelled;
        List<Block> destroyed;
        if (kind.equals("block")) {
            BlockExplodeEvent event = new BlockExplodeEvent(at.getBlock(), blocks);
            server.getPluginManager().callEvent(event);
            cancelled = event.isCancelled();
            destroyed = event.blockList();
        } else {
            Entity creeper = new Entity() {
                public String getName() {
                    return nameTag != null ? nameTag : "Creeper";
                }

                public Component customName() {
                    return nameTag != null ? Component.text(nameTag) : null;
                }

                public Location getLocation() {
                    return at.clone();
                }

                public EntityType getType() {
                    return EntityType.CREEPER;
                }
            };
            EntityExplodeEvent event = new EntityExplodeEvent(creeper, at, blocks);
            server.getPluginManager().callEvent(event);
            cancelled = event.isCancelled();
            destroyed = event.blockList();
        }
        if (cancelled) {
            out.println("the explosion was cancelled");
            return;
        }
        // Destroyed blocks just turn to air with no item drops, whereas the game drops some of the
        // blocks an explosion breaks.
        for (Block block : destroyed) block.setType(Material.AIR);
        out.println("the " + kind + " explosion destroyed " + destroyed.size() + " block(s)");
    }

    private void craft(Player player, String[] names, boolean shift) {
        ItemStack[] grid = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            String[] spec = names[i].split(":");
            Material material = Material.valueOf(spec[0].toUpperCase(Locale.ROOT));
            grid[i] = material == Material.AIR ? null : new ItemStack(material, spec.length > 1 ? Integer.parseInt(spec[1]) : 1);
        }
        CraftingInventory table = new CraftingInventory(player);
        table.setMatrix(grid);
        InventoryView view = new InventoryView(table, player);
        ShapedRecipe recipe = null;
        for (Recipe candidate : server.getRecipes()) {
            if (candidate instanceof ShapedRecipe shaped && shaped.matches(grid)) recipe = shaped;
        }
        if (recipe == null) {
            out.println("no recipe matches the grid: nothing crafted");
            return;
        }
        table.setRecipe(recipe);
        table.setResult(recipe.getResult());
        server.getPluginManager().callEvent(new PrepareItemCraftEvent(view));
        ItemStack result = table.getResult();
        if (result == null) {
            out.println("the result was cleared: nothing crafted");
            return;
        }
        CraftItemEvent event = new CraftItemEvent(recipe, view, shift ? ClickType.SHIFT_LEFT : ClickType.LEFT);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            out.println("the craft was cancelled");
            return;
        }
        int times = shift ? Arrays.stream(table.getMatrix()).filter(s -> s != null).mapToInt(ItemStack::getAmount).min().orElse(1) : 1;
        ItemStack made = result.clone();
        made.setAmount(result.getAmount() * times);
        if (shift) player.getInventory().addItem(made);
        else player.setItemOnCursor(made);
        ItemStack[] matrix = table.getMatrix();
        for (ItemStack slot : matrix) {
            if (slot != null) slot.setAmount(slot.getAmount() - times);
        }
        table.setMatrix(matrix);
        out.println(player.getName() + " crafted " + describe(made));
    }

    private void click(Player player, int rawSlot, String how) {
        if (!player.hasOpenInventory()) {
            out.println(player.getName() + " has no inventory open");
            return;
        }
        InventoryView view = player.getOpenInventory();
        ClickType type = switch (how) {
            case "right" -> ClickType.RIGHT;
            case "shift" -> ClickType.SHIFT_LEFT;
            default -> ClickType.LEFT;
        };
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            out.println("the click was cancelled");
            return;
        }
        ItemStack taken = event.getCurrentItem();
        // Whatever the click type, an empty cursor takes the whole stack. In the game a right
        // click takes half the stack and a shift click moves it into the other inventory.
        if (taken != null && player.getItemOnCursor().isEmpty()) {
            event.getClickedInventory().setItem(event.getSlot(), null);
            player.setItemOnCursor(taken);
            out.println(player.getName() + " took " + describe(taken) + " onto the cursor");
        }
    }

    private void shopGuiPlus(String[] a) {
        Map<String, ExternalSpawnerProvider> providers = ShopGuiPlusApi.getSpawnerProviders();
        if (providers.isEmpty()) {
            out.println("no spawner provider is registered in ShopGUI+");
            return;
        }
        for (ExternalSpawnerProvider provider : providers.values()) {
            if (a[1].equals("item")) {
                out.println(provider.getName() + " spawner item: "
                        + describe(provider.getSpawnerItem(EntityType.valueOf(a[2].toUpperCase(Locale.ROOT)))));
            } else {
                ItemStack held = player(a[2]).getInventory().getItemInMainHand();
                out.println(provider.getName() + " reads the held item as: " + provider.getSpawnerEntityType(held));
            }
        }
    }

    public static String describe(Block block) {
        String text = block.toString();
        if (block.getState() instanceof CreatureSpawner spawner) {
            text += " mob=" + mob(spawner.getSpawnedType());
            if (!spawner.getPersistentDataContainer().isEmpty()) text += " data=" + spawner.getPersistentDataContainer();
        }
        return text;
    }

    public static String describe(ItemStack item) {
        if (item == null || item.isEmpty()) return "nothing";
        StringBuilder text = new StringBuilder(item.toString());
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof BlockStateMeta state && state.getBlockState() instanceof CreatureSpawner spawner) {
            text.append(" mob=").append(mob(spawner.getSpawnedType()));
        }
        if (meta.hasDisplayName()) text.append(" name=\"").append(Player.plain(meta.displayName())).append('"');
        if (meta.hasLore()) {
            text.append(" lore=[").append(meta.lore().stream().map(Player::plain).collect(Collectors.joining(" | "))).append(']');
        }
        if (!meta.getEnchants().isEmpty()) text.append(" enchantments=").append(meta.getEnchants());
        if (!meta.getPersistentDataContainer().isEmpty()) text.append(" data=").append(meta.getPersistentDataContainer());
        return text.toString();
    }

    private static String mob(EntityType type) {
        return type == null ? "empty" : type.name().toLowerCase(Locale.ROOT);
    }

    public List<JavaPlugin> getLoaded() {
        return loaded;
    }

    public Plugin plugin(String name) {
        return server.getPluginManager().getPlugin(name);
    }
}
