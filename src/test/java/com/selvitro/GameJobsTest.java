/*
 * Drives SelviTro's spawner handling through console lines on the host and checks the printed
 * output, the world's drops and the messages players received. Most tests start the plug-in,
 * change one config.yml value through config, join players, grant permissions, hold items and act
 * on blocks. Work that SelviTro schedules appears only after run("tick"), so results are asserted
 * after the tick that follows an action. With no licence set, premium-only paths are checked as
 * refusals. The last test builds a second host under its own class loader to check which loader
 * supplies the API event classes.
 */
package com.selvitro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvitro.api.event.SpawnerBreakEvent;
import com.selvitro.api.event.SpawnerCraftEvent;
import com.selvitro.api.event.SpawnerExplosionEvent;
import com.selvitro.api.event.SpawnerPlaceEvent;
import com.selvitro.api.event.SpawnerTransformCommandEvent;
import com.selvitro.api.event.SpawnerTransformEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.brcdev.shopgui.event.ShopGUIPlusPostEnableEvent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.junit.jupiter.api.Test;

/** Spawners in the game: break, place, egg, explosion, crafting, ShopGUI+ and API events, each through SelviTro's own listeners as the host runs them. */
class GameJobsTest extends HostTest {

    /** Replaces text in config.yml and reloads the plug-in as /selvitro reload does (that command waits 7 s between uses). */
    static void config(File file, String from, String to) throws Exception {
        // The text is asserted present first, so a mistyped key fails here instead of silently
        // leaving the old value in place.
        String text = Files.readString(file.toPath());
        assertTrue(text.contains(from), from);
        Files.writeString(file.toPath(), text.replace(from, to));
        // Calling reloadPlugin directly skips the command and its wait between uses.
        SelviTro.getInstance().reloadPlugin();
    }

    /**
     * Shorthand for the plug-in's own config.yml.
     */
    void config(String from, String to) throws Exception {
        config(dataFile("config.yml"), from, to);
    }

    @Test
    void breaking() throws Exception {
        start();
        config("xp-on-success: 0", "xp-on-success: 7");
        config("drop-iron-bars-and-egg-on-spawner-destroy: false", "drop-iron-bars-and-egg-on-spawner-destroy: true");
        run("join Steve");
        // Steve has no permissions yet, so this first break is cancelled and he is told why.
        run("setblock world 0 64 0 spawner zombie");
        assertTrue(run("break Steve 0 64 0").contains("the break was cancelled"));
        assertTrue(player("Steve").getReceived().contains("❌ You don't have permission to break Zombie spawners!"));

        run("perm Steve selvitro.break.*");
        run("perm Steve selvitro.drop.*");
        // Stone has no silk touch, so with drop permission the spawner breaks into iron bars and
        // an egg, as the changed setting asks, and no spawner item drops.
        run("hold Steve stone");
        assertTrue(run("break Steve 0 64 0").contains("broke the block"));
        run("tick");
        String drops = run("drops world");
        assertTrue(drops.contains("8 x IRON_BARS") && drops.contains("1 x ZOMBIE_SPAWN_EGG") && !drops.contains("SPAWNER "), drops);

        run("setblock world 1 64 0 spawner zombie");
        run("hold Steve diamond_pickaxe 1 silk_touch:1");
        // The game's own XP is taken away; the spawner item and xp-on-success come a tick later.
        assertEquals("Steve broke the block at 1,64,0\n", run("break Steve 1 64 0"));
        assertFalse(run("drops world").contains("mob=zombie"));
        run("tick");
        drops = run("drops world");
        // Drops and the orb land one block above the broken spawner, at y 65.
        assertTrue(drops.contains("xp orb 7 at 1,65,0"), drops);
        assertTrue(drops.contains("1 x SPAWNER mob=zombie name=\"Monster Spawner\" data={selvitro:already_mined=1} at 1,65,0"), drops);

        // With the default drop type set to SKELETON, a zombie spawner drops as a skeleton
        // spawner.
        config("default-spawner-drop-type: \"default\"", "default-spawner-drop-type: \"SKELETON\"");
        run("setblock world 2 64 0 spawner zombie");
        run("break Steve 2 64 0");
        run("tick");
        assertTrue(run("drops world").contains("SPAWNER mob=skeleton"));

        // In a disabled world SelviTro leaves the break alone: the game keeps its XP, nothing
        // drops and the player gets no message.
        config("disabled-worlds: []", "disabled-worlds: [nether]");
        run("join Alex nether");
        run("setblock nether 0 64 0 spawner zombie");
        assertTrue(run("break Alex 0 64 0").contains("the game dropped 15 xp"));
        // Two ticks give any delayed drop a chance to appear before the check that none did.
        run("tick 2");
        assertFalse(run("drops nether").contains("item"));
        assertTrue(player("Alex").getReceived().isEmpty());
    }

    @Test
    void placing() throws Exception {
        start();
        run("join Steve");
        run("perm Steve selvitro.break.*");
        run("perm Steve selvitro.drop.*");
        // The given zombie spawner is what place uses, and without selvitro.place.* the placement
        // is cancelled.
        run("selvitro give Steve zombie 1");
        assertTrue(run("place Steve 0 64 0").contains("the place was cancelled"));
        assertTrue(player("Steve").getReceived().contains("❌ You don't have permission to place zombie spawners!"));

        run("perm Steve selvitro.place.*");
        // The placed block holds the mob and a spawner_name tag built from it.
        assertTrue(run("place Steve 0 64 0").contains("SPAWNER mob=zombie data={selvitro:spawner_name=\"zombie Spawner\"}"));
        // A mined spawner carries already_mined onto the block it is placed as.
        run("hold Steve diamond_pickaxe 1 silk_touch:1");
        run("break Steve 0 64 0");
        run("tick");
        // The first Item entity is the mined spawner, since nothing else has dropped in this
        // world.
        Item dropped = (Item) Bukkit.getWorld("world").getEntities().stream().filter(e -> e instanceof Item).findFirst().orElseThrow();
        player("Steve").getInventory().setItemInMainHand(dropped.getItemStack());
        String placed = run("place Steve 5 64 5");
        assertTrue(placed.contains("mob=zombie") && placed.contains("selvitro:already_mined=1"), placed);
        // Mined again, the tagged spawner drops without the xp-on-success orb.
        config("xp-on-success: 0", "xp-on-success: 7");
        run("hold Steve diamond_pickaxe 1 silk_touch:1");
        run("break Steve 5 64 5");
        run("tick");
        String drops = run("drops world");
        assertTrue(drops.contains("SPAWNER mob=zombie") && drops.contains("at 5,65,5") && !drops.contains("xp orb"), drops);
    }

    @Test
    void spawnEggOnSpawner() throws Exception {
        start();
        run("join Steve");
        run("setblock world 0 64 0 spawner zombie");
        // Three eggs, so the count left after the transform shows exactly one was used.
        run("hold Steve skeleton_spawn_egg 3");
        // Without transform permission, both a left and a right click with the egg are cancelled.
        assertTrue(run("use Steve 0 64 0 left").contains("cancelled"));
        assertTrue(run("use Steve 0 64 0").contains("cancelled"));
        assertTrue(player("Steve").getReceived().contains("❌ You don't have permission to transform spawners to skeleton."));
        run("perm Steve selvitro.transform.*");
        // Even with the permission granted, an egg used from the off hand is cancelled.
        run("hold Steve skeleton_spawn_egg 3 offhand");
        assertTrue(run("use Steve 0 64 0 offhand").contains("cancelled"));
        // An egg of the spawner's own mob is refused with a message of its own.
        run("hold Steve zombie_spawn_egg 3");
        assertTrue(run("use Steve 0 64 0").contains("cancelled"));
        assertTrue(player("Steve").getReceived().contains("❌The spawner is already of type zombie."));
        // Not premium: free, and the game sets the egg's mob and uses one egg.
        run("hold Steve skeleton_spawn_egg 3");
        assertTrue(run("use Steve 0 64 0").contains("the game set the spawner's mob: world 0,64,0 SPAWNER mob=skeleton"));
        assertTrue(run("inv Steve").contains("2 x SKELETON_SPAWN_EGG"));
        // With the permission removed, creative mode still changes the spawner to creeper.
        run("perm Steve -selvitro.transform.*");
        run("gamemode Steve creative");
        run("hold Steve creeper_spawn_egg");
        assertTrue(run("use Steve 0 64 0").contains("mob=creeper"));

        // Once egg transforms are turned off in config, even this creative use is cancelled.
        config("allow-spawn-egg-transform: true", "allow-spawn-egg-transform: false");
        assertTrue(run("use Steve 0 64 0").contains("cancelled"));
        assertTrue(player("Steve").getReceived().contains("❌ Sorry but this server does not allow spawner transformations with eggs"));
    }

    /** What the plug-in's component logger (debug lines) wrote to standard output while the line ran. */
    String debugOf(String line) {
        PrintStream console = System.out;
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        // Autoflush sends each printed line straight into the buffer, decoded below with the same
        // charset.
        System.setOut(new PrintStream(lines, true, StandardCharsets.UTF_8));
        try {
            run(line);
        } finally {
            // Restored in finally, so a failing line cannot leave later output going to the
            // buffer.
            System.setOut(console);
        }
        return lines.toString(StandardCharsets.UTF_8);
    }

    @Test
    void explosionsDropNothingWithoutPremium() throws Exception {
        start();
        // Debug output makes the explosion handler print the cause and the non-premium skip
        // checked below.
        run("selvitro debug on");
        run("setblock world 0 64 0 spawner zombie");
        String entity = debugOf("explode world 0 64 0 entity");
        assertTrue(entity.contains("cause=Creeper") && entity.contains("[Non-premium user]: Skipping premium logic."), entity);
        // A name tag's text is the player's, so it never becomes the cause that {entity} puts into commands.
        run("setblock world 0 64 0 spawner zombie");
        // The cause must end right after Creeper, so the tag text Bob never follows cause=.
        assertTrue(debugOf("explode world 0 64 0 entity Bob").contains("cause=Creeper\n"));
        run("setblock world 0 64 0 spawner zombie");
        // A block explosion reaches the same non-premium skip.
        assertTrue(debugOf("explode world 0 64 0 block").contains("[Non-premium user]"));
        // After these ticks no item may lie in the world, because the non-premium explosions drop
        // nothing.
        run("tick 12");
        assertFalse(run("drops world").contains("item"));
    }

    @Test
    void craftingWithoutPremium() throws Exception {
        SelviTro plugin = start();
        run("join Steve");
        // The ticks come first, so a recipe registered after enable would already be in place when
        // the grid and the lookup check that none exists.
        run("tick 2");
        String grid = "craft Steve iron_bars iron_bars iron_bars iron_bars zombie_spawn_egg iron_bars iron_bars iron_bars iron_bars";
        assertTrue(run(grid).contains("no recipe matches the grid: nothing crafted"));
        assertNull(Bukkit.getRecipe(new NamespacedKey(plugin, "spawner_from_egg")));
        // A spawner recipe from elsewhere: PrepareListener clears the result, CraftingListener cancels.
        ShapedRecipe recipe = new ShapedRecipe(new NamespacedKey(plugin, "other_spawner"), new ItemStack(Material.SPAWNER));
        recipe.shape("III", "IEI", "III").setIngredient('I', Material.IRON_BARS).setIngredient('E', Material.ZOMBIE_SPAWN_EGG);
        Bukkit.addRecipe(recipe);
        assertTrue(run(grid).contains("the result was cleared: nothing crafted"));
        // The CraftItemEvent is built by hand because the grid run above ends with the result
        // cleared, leaving no craft to cancel.
        CraftingInventory table = new CraftingInventory(player("Steve"));
        table.setResult(new ItemStack(Material.SPAWNER));
        CraftItemEvent craft = new CraftItemEvent(recipe, new InventoryView(table, player("Steve")), ClickType.LEFT);
        Bukkit.getPluginManager().callEvent(craft);
        assertTrue(craft.isCancelled());
        assertTrue(player("Steve").getReceived().contains("Sorry but this feature is reserved for premium users only."));
    }

    @Test
    void shopGuiPlusProvider() throws Exception {
        // ShopGUI+ is loaded before SelviTro; the provider is registered only on a later tick, so
        // sgp finds none at first.
        start("ShopGUIPlus");
        assertTrue(run("sgp item zombie").contains("no spawner provider"));
        assertTrue(run("tick").contains("Registered spawner provider in ShopGUI+"));
        assertEquals("SelviTro spawner item: 1 x SPAWNER mob=zombie name=\"Monster Spawner\"\n", run("sgp item zombie"));
        run("join Steve");
        run("selvitro give Steve skeleton 1");
        // A spawner given by SelviTro is read by its mob, while stone and an enchanted pickaxe
        // both read as UNKNOWN.
        assertEquals("SelviTro reads the held item as: SKELETON\n", run("sgp type Steve"));
        run("hold Steve stone");
        assertEquals("SelviTro reads the held item as: UNKNOWN\n", run("sgp type Steve"));
        run("hold Steve diamond_pickaxe 1 efficiency:5");
        assertEquals("SelviTro reads the held item as: UNKNOWN\n", run("sgp type Steve"));
        // ShopGUI+ enabling again finds the name taken: a warning and no success line.
        Bukkit.getScheduler().runTask(host.plugin("ShopGUIPlus"), () -> Bukkit.getPluginManager().callEvent(new ShopGUIPlusPostEnableEvent()));
        // The event fires from a task owned by ShopGUI+, so its output shows on this tick.
        String again = run("tick");
        assertTrue(again.contains("Failed to hook into ShopGUI+"), again);
        assertFalse(again.contains("Registered spawner provider"), again);
    }

    @Test
    void apiEventsReachOtherPlugins() throws Exception {
        start();
        // Synchronized so the list stays consistent even if a handler runs on another thread.
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        // Registered under SelviTro's own plug-in, with one handler per API event, each storing
        // the event in the order it arrives.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler void on(SpawnerBreakEvent e) { events.add(e); }
            @EventHandler void on(SpawnerPlaceEvent e) { events.add(e); }
            @EventHandler void on(SpawnerTransformEvent e) { events.add(e); }
            @EventHandler void on(SpawnerExplosionEvent e) { events.add(e); }
            @EventHandler void on(SpawnerCraftEvent e) { events.add(e); }
            @EventHandler void on(SpawnerTransformCommandEvent e) { events.add(e); }
        }, host.plugin("SelviTro"));
        run("join Steve");
        run("setblock world 0 64 0 spawner zombie");
        run("break Steve 0 64 0");
        // Nothing arrives within 39 ticks and the refused break event arrives on the 40th, so its
        // delivery is delayed.
        run("tick 39");
        assertTrue(events.isEmpty());
        run("tick");
        // removeFirst reads events in arrival order, so each part of the test consumes only its
        // own.
        SpawnerBreakEvent refused = (SpawnerBreakEvent) events.removeFirst();
        assertEquals(SpawnerBreakEvent.Result.FAILURE, refused.getResult());
        assertEquals("missing-permission", refused.getContext().get("reason"));
        assertEquals(player("Steve"), refused.getPlayer());

        run("perm Steve selvitro.break.*");
        run("perm Steve selvitro.drop.*");
        run("perm Steve selvitro.place.*");
        run("perm Steve selvitro.transform.*");
        // With all four permissions and silk touch, the break succeeds, with a drop rate of 100
        // and a passed chance roll.
        run("hold Steve diamond_pickaxe 1 silk_touch:1");
        run("break Steve 0 64 0");
        // 41 ticks cover the same delay as before.
        run("tick 41");
        SpawnerBreakEvent mined = (SpawnerBreakEvent) events.removeFirst();
        assertEquals(SpawnerBreakEvent.Result.SUCCESS, mined.getResult());
        assertEquals(EntityType.ZOMBIE, mined.getEntityType());
        assertEquals(1, mined.getQuantity());
        assertEquals(0, mined.getLocation().getBlockX());
        assertEquals(100.0, mined.getContext().get("drop-rate"));
        assertEquals("chance-roll-success", mined.getContext().get("reason"));

        // The hand is emptied so that the given skeleton spawner is what gets placed.
        run("hold Steve air");
        run("selvitro give Steve skeleton 1");
        run("place Steve 3 64 3");
        run("tick 20");
        SpawnerPlaceEvent placed = (SpawnerPlaceEvent) events.removeFirst();
        assertEquals("success", placed.getReason());
        assertEquals(EntityType.SKELETON, placed.getEntityType());
        assertEquals(3, placed.getLocation().getBlockZ());

        run("hold Steve creeper_spawn_egg");
        run("use Steve 3 64 3");
        run("tick 20");
        SpawnerTransformEvent transformed = (SpawnerTransformEvent) events.removeFirst();
        assertEquals(SpawnerTransformEvent.Result.SUCCESS, transformed.getResult());
        assertEquals(EntityType.SKELETON, transformed.getSpawnerType());
        assertEquals(EntityType.CREEPER, transformed.getEggType());
        // Without premium the transform still succeeds, and its context records that premium
        // features were ignored.
        assertEquals("non-premium-detected-|-premium-features-will-be-ignored", transformed.getContext().get("reason"));

        // Explosions and crafting fire their events only behind the premium gate.
        run("explode world 3 64 3 entity");
        // Fifty ticks pass with neither an explosion nor a craft event arriving.
        run("tick 50");
        assertTrue(events.isEmpty(), events.toString());
    }

    @Test
    void anotherPluginLoadedBeforeSelviTroResolvesItsEventClasses() throws Exception {
        // A host of its own whose class path leaves SelviTro out, as a server's does: only the plug-in loaders hold it.
        List<URL> hostPath = new ArrayList<>();
        // Every entry ending in classes is dropped, which includes target/classes, so SelviTro is
        // absent from the new loader's path.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.endsWith("classes")) hostPath.add(new File(entry).toURI().toURL());
        }
        // The parent is the platform loader rather than this test's loader, so no lookup falls
        // through to a path that holds SelviTro.
        try (URLClassLoader hostLoader = new URLClassLoader(hostPath.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            Class<?> hostClass = hostLoader.loadClass("host.Host");
            Object other = hostClass.getConstructor(File.class, PrintStream.class)
                    .newInstance(serverDir.toFile(), new PrintStream(OutputStream.nullOutputStream()));
            Path listener = Files.createDirectories(serverDir.resolve("listener"));
            // This plug-in depends on SelviTro and is loaded first, the order in which it must
            // still resolve SelviTro's classes.
            Files.writeString(listener.resolve("plugin.yml"), "name: Listener\nversion: 1\nmain: host.StandInPlugin\ndepend: [SelviTro]\n");
            Method loadPlugin = hostClass.getMethod("loadPlugin", File.class);
            Object listenerPlugin = loadPlugin.invoke(other, listener.toFile());
            Object selvitro = loadPlugin.invoke(other, new File("target/classes"));
            // classLoader is read by reflection from JavaPlugin as the new host's loader defines
            // it.
            Field loader = hostLoader.loadClass("org.bukkit.plugin.java.JavaPlugin").getDeclaredField("classLoader");
            loader.setAccessible(true);
            // Resolved without initialising, through the listener's loader, the class must be the
            // very one SelviTro's loader gives, and not the copy this test sees.
            Class<?> seen = Class.forName(SpawnerBreakEvent.class.getName(), false, (ClassLoader) loader.get(listenerPlugin));
            assertSame(Class.forName(SpawnerBreakEvent.class.getName(), false, (ClassLoader) loader.get(selvitro)), seen);
            assertNotSame(SpawnerBreakEvent.class, seen);
        }
    }
}
