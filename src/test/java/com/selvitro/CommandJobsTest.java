/*
 * Drives the selvitro command through the test host's console lines (join, as, perm, hold,
 * setblock, break, tick, tab, inv, drops) and checks the printed answers, the saved config.yml and
 * the items in the world. Each test calls start first, then adds players and permissions and
 * issues commands in order. Some tests edit config.yml on disk and reload, so a later answer
 * proves the file was reread. The console helper also captures standard output, where the
 * plug-in's logger writes.
 */
package com.selvitro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** The selvitro command as SelviTro registers it, run at the host's console. */
class CommandJobsTest extends HostTest {

    /** Runs a line; returns what the host printed plus the plug-in's component logger (standard output). */
    String console(String line) {
        // The old stream is kept so the finally block can put it back even when run throws;
        // otherwise every later test would print into this buffer.
        PrintStream old = System.out;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        // Autoflush and UTF-8 on both the writer and the reader keep emoji in messages intact when
        // the buffer is decoded.
        System.setOut(new PrintStream(logged, true, StandardCharsets.UTF_8));
        try {
            return run(line) + logged.toString(StandardCharsets.UTF_8);
        } finally {
            System.setOut(old);
        }
    }

    void setConfig(String key, String value) throws Exception {
        // The (?m) flag makes ^ and $ match at each line, so only the line that starts with the
        // key is replaced: setConfig("global-drop-rate", "13.0") turns that line into
        // "global-drop-rate: 13.0", and indented keys stay as they are. The plug-in sees the
        // change only after a reload.
        String text = Files.readString(dataFile("config.yml").toPath());
        Files.writeString(dataFile("config.yml").toPath(), text.replaceAll("(?m)^" + key + ":.*$", key + ": " + value));
    }

    @Test
    void reloadRereadsFilesAndLicenceThenCoolsDown() throws Exception {
        start();
        run("join Steve");
        run("join Op op");
        setConfig("global-drop-rate", "13.0");
        assertTrue(run("as Steve selvitro reload").contains("[Steve] You don't have permission."));
        // A stock patreon-license.yml has no key, so the licence check that reload runs ends at
        // the no-key message. That message is looked for in the captured output as well as in the
        // host's printout.
        String reload = console("as Op selvitro reload");
        assertTrue(reload.contains("No license key set"), reload);
        assertTrue(reload.contains("[Op] SelviTro reloaded."));
        // The 13.0 written before the reload shows up here, so the reload reread config.yml.
        assertTrue(run("selvitro dumpconfig").contains("Global-drop-rate: 13.0"));
        // The console is refused right after Op's reload, so the cooldown is not kept per sender.
        assertTrue(run("selvitro reload").contains("more second(s) before using this command again."));
    }

    @Test
    void aliasesRegisterFiveTicksAfterEachLoad() throws Exception {
        start();
        // Aliases answer only from the fifth tick after loading: at tick 4 ssx is unknown, and one
        // tick later it runs.
        host.tick(4);
        assertTrue(run("ssx ver").contains("Unknown command"));
        host.tick(1);
        assertTrue(run("ssx ver").contains("SelviTro v1.0.0"));
        // "Spawners" is typed lowercase below, and ssx stops answering once the new list is in
        // place.
        setConfig("aliases", "[Spawners]");
        run("selvitro reload");
        assertTrue(run("spawners ver").contains("Unknown command"));
        host.tick(5);
        assertTrue(run("spawners ver").contains("SelviTro v1.0.0"));
        String removed = run("ssx ver");
        assertFalse(removed.contains("SelviTro v"), removed);
    }

    @Test
    void helpForNoUnknownOrHelpArgumentAndVersionFromPluginYml() throws Exception {
        start();
        // No argument, "help" and an unknown word all print the same help list.
        for (String line : new String[] {"selvitro", "selvitro help", "selvitro nonsense"}) {
            String help = run(line);
            assertTrue(help.startsWith("SelviTro commands:") && help.contains("/selvitro give <player> <mob> [amount]"), line);
        }
        assertEquals("SelviTro v1.0.0", run("selvitro ver").trim());
        assertEquals("SelviTro v1.0.0", run("selvitro VERSION").trim());
        assertEquals("SelviTro v1.0.0\nAuthor(s): SelviTro Team\n"
                + "About: Spawner mining, placing, transforming, crafting and a spawner shop.", run("selvitro about").trim());
    }

    @Test
    void giveFillsInventoryDropsLeftoversAndAnswersEachError() throws Exception {
        start();
        run("join Steve");
        run("join Alex");
        // 2400 spawners: 36 slots of 64 hold 2304, so the last slot holds 64 and the remaining 96
        // drop in the world.
        assertTrue(run("selvitro give Steve zombie 2400").contains("Gave Steve x2400 zombie spawner(s)."));
        String inv = run("inv Steve");
        assertTrue(inv.contains("35: 64 x SPAWNER mob=zombie"), inv);
        assertTrue(run("drops world").contains("item 96 x SPAWNER mob=zombie"));
        assertTrue(run("selvitro give Steve").contains("Usage: /selvitro give <player> <mob> [amount]"));
        assertTrue(run("selvitro give Nobody pig").contains("Player not found."));
        assertTrue(run("selvitro give Steve dragonfly").contains("Unknown mob type."));
        assertTrue(run("selvitro give Steve pig x").contains("Invalid amount."));
        assertTrue(run("as Alex selvitro give Alex pig").contains("[Alex] You don't have permission."));
        run("perm Alex selvitro.admin.give");
        // "empty-spawner" is a valid mob argument and gives an item marked mob=empty.
        run("as Alex selvitro give Alex empty-spawner");
        assertTrue(run("inv Alex").contains("0: 1 x SPAWNER mob=empty"));
    }

    @Test
    void setdroprateIsSavedAndUsedByTheNextBreak() throws Exception {
        start();
        run("join Op op");
        // The same silk-touch pickaxe is held for both breaks, so only the per-type rate changes
        // between the two outcomes.
        run("hold Op diamond_pickaxe 1 silk_touch:1");
        assertTrue(run("as Op selvitro setdroprate zombie 0").contains("[Op] zombie drop rate set to 0.0%."));
        // The -5 fallback shows that the key was really saved as 0.0.
        assertEquals(0.0, YamlConfiguration.loadConfiguration(dataFile("config.yml")).getDouble("per-type-drop-rate.zombie", -5));
        run("setblock world 0 64 0 spawner zombie");
        run("break Op 0 64 0");
        host.tick(2);
        assertFalse(run("drops world").contains("SPAWNER"));
        // The console's new rate applies to the very next break without a reload.
        run("selvitro setdroprate zombie 100");
        run("setblock world 0 64 0 spawner zombie");
        run("break Op 0 64 0");
        host.tick(2);
        assertTrue(run("drops world").contains("SPAWNER mob=zombie"));
    }

    @Test
    void debugOnOffIsSavedAndDebugLinesStartAndStop() throws Exception {
        start();
        run("join Steve");
        assertTrue(run("as Steve selvitro debug on").contains("[Steve] You don't have permission."));
        run("perm Steve selvitro.admin.debug");
        assertTrue(run("as Steve selvitro debug on").contains("[Steve] Debug mode enabled."));
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("config.yml")).getBoolean("debug"));
        run("setblock world 0 64 0 spawner zombie");
        // With debug on, a debug line shows in standard output at the break, and the player
        // receives one in chat within ten ticks.
        assertTrue(console("break Steve 0 64 0").contains("[Debugger]"));
        assertTrue(run("tick 10").contains("[Steve] \uD83E\uDEB2[Debugger]"));
        assertTrue(run("as Steve selvitro debug off").contains("Debug mode disabled."));
        assertFalse(YamlConfiguration.loadConfiguration(dataFile("config.yml")).getBoolean("debug"));
        assertFalse(console("break Steve 0 64 0").contains("[Debugger]"));
        assertFalse(run("tick 10").contains("[Debugger]"));
    }

    @Test
    void dumpconfigPrintsSnapshotAndPermsListsNodesForPlayersOnly() throws Exception {
        start();
        run("join Steve");
        run("perm Steve selvitro.admin.give");
        String dump = run("selvitro dumpconfig");
        // No licence key is set, so the snapshot reports premium as off.
        assertTrue(dump.contains("SelviTro Configuration Snapshot") && dump.contains("Premium: ❌ No"), dump);
        assertTrue(run("as Steve selvitro dumpconfig").contains("[Steve] You don't have permission."));
        String perms = run("as Steve selvitro perms");
        assertTrue(perms.contains("[Steve]  - selvitro.admin.give: true"), perms);
        assertTrue(perms.contains("[Steve]  - selvitro.admin.reload: false"));
        // The console gets only the note and no node list.
        assertEquals("SelviTro permissions:\n(Console has all permissions by default)", run("selvitro perms").trim());
    }

    @Test
    void transformNeedsPermissionThenStopsAtThePremiumGate() throws Exception {
        start("Vault");
        run("join Steve");
        run("join Op op");
        assertTrue(run("as Steve selvitro transform zombie").contains("[Steve] You don't have permission to use this command."));
        run("perm Steve selvitro.command.transform");
        // Each sender gets the patreon-only answer: the permitted player with an amount, the op
        // with no mob, and the console with a mob.
        for (String line : new String[] {"as Steve selvitro transform zombie 2", "as Op selvitro transform", "selvitro transform pig"}) {
            assertTrue(run(line).contains("Sorry but this feature is reserved for patreon members only."), line);
        }
    }

    @Test
    void tabCompletesSubcommandsPlayersMobsAmountsRatesAndOnOff() throws Exception {
        start();
        run("join Steve");
        run("join Op op");
        // A player with no admin nodes is offered only the five public subcommands.
        assertEquals("completions: help, ver, version, about, perms", run("tab Steve selvitro ").trim());
        assertTrue(run("tab Op selvitro ").contains("perms, reload, give, setdroprate, debug, dumpconfig, "));
        // Player order in completions is not fixed, so it is normalized before the comparison.
        assertEquals("completions: Op, Steve", run("tab Op selvitro give ").trim().replace("Steve, Op", "Op, Steve"));
        // Mob prefixes match regardless of case: "ZO" finds both zombie types.
        assertEquals("completions: zombie, zombie_villager", run("tab Op selvitro give Steve ZO").trim());
        assertEquals("completions: empty-spawner", run("tab Op selvitro setdroprate em").trim());
        assertEquals("completions: 1, 2, 4, 8, 16, 64", run("tab Op selvitro give Steve pig ").trim());
        assertEquals("completions: -1, 0, 25, 50, 75, 100", run("tab Op selvitro setdroprate pig ").trim());
        assertEquals("completions: on, off", run("tab Op selvitro debug ").trim());
    }
}
