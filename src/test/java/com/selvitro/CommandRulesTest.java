/*
 * Pins the rules behind the selvitro subcommands: one cooldown shared by reload and both licence
 * commands, how aliases are normalized, how give amounts and drop rates are bounded, and how tab
 * completion filters. Tests that reload more than once move the cooldown out of the way with
 * cooldownEndsIn between reloads.
 */
package com.selvitro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** The rules the selvitro subcommands rest on: cooldown, aliases, give amounts, drop rates, completion filters. */
class CommandRulesTest extends HostTest {

    @Test
    void reloadAndLicenceCommandsShareOneCooldown() throws Exception {
        SelviTro plugin = start();
        run("join Op op");
        assertTrue(run("selvitro reload").contains("SelviTro reloaded."));
        // All three commands are refused inside the cooldown that the console's reload started.
        for (String sub : new String[] {"reload", "verify_patreon_license", "remove_license_records"}) {
            assertTrue(run("as Op selvitro " + sub).contains("[Op] Please wait "), sub);
        }
        // Once the cooldown has ended, the licence check runs and starts a fresh cooldown that
        // blocks the next reload.
        cooldownEndsIn(plugin, -1);
        run("selvitro verify_patreon_license");
        assertTrue(run("selvitro reload").contains("more second(s) before using this command again."));
    }

    @Test
    void aliasesAreLowercasedCappedAtFiveAndFallBackToSsx() throws Exception {
        SelviTro plugin = start();
        String config = Files.readString(dataFile("config.yml").toPath());
        // Seven entries: AA and aa merge into aa after lowercasing, leaving aa, bb, cc, dd, ee,
        // ff, and only the first five are kept, so ff is dropped.
        Files.writeString(dataFile("config.yml").toPath(), config.replaceAll("(?m)^aliases:.*$", "aliases: [AA, aa, Bb, cc, dd, ee, ff]"));
        run("selvitro reload");
        host.tick(5);
        assertEquals(Set.of("aa", "bb", "cc", "dd", "ee"), Set.copyOf(plugin.getCommand("selvitro").getAliases()));
        // Typed aliases match regardless of case.
        assertTrue(run("BB ver").contains("SelviTro v1.0.0"));
        assertTrue(run("ff ver").contains("Unknown command"));
        // An empty alias list falls back to ssx alone.
        Files.writeString(dataFile("config.yml").toPath(), config.replaceAll("(?m)^aliases:.*$", "aliases: []"));
        cooldownEndsIn(plugin, -1);
        run("selvitro reload");
        host.tick(5);
        assertEquals(List.of("ssx"), plugin.getCommand("selvitro").getAliases());
        assertTrue(run("ssx ver").contains("SelviTro v1.0.0"));
    }

    @Test
    void giveAmountIsRaisedToOneAndRefusedWhenNotAnInt() throws Exception {
        start();
        run("join Steve");
        // Zero and negative amounts are raised to 1, so the two gives stack as 2 pigs in slot 0.
        assertTrue(run("selvitro give Steve pig 0").contains("Gave Steve x1 pig spawner(s)."));
        assertTrue(run("selvitro give Steve pig -5").contains("Gave Steve x1 pig spawner(s)."));
        // Decimals and numbers beyond the int range are both refused.
        assertTrue(run("selvitro give Steve pig 2.5").contains("Invalid amount."));
        assertTrue(run("selvitro give Steve pig 99999999999").contains("Invalid amount."));
        // The mob name is matched regardless of case, and the answer calls it "empty".
        assertTrue(run("selvitro give Steve EMPTY-SPAWNER 3").contains("Gave Steve x3 empty spawner(s)."));
        String inv = run("inv Steve");
        assertTrue(inv.contains("0: 2 x SPAWNER mob=pig") && inv.contains("1: 3 x SPAWNER mob=empty"), inv);
    }

    @Test
    void setdroprateClampsToHundredAndStoresNegativeAsZero() throws Exception {
        start();
        // 150 is clamped to 100.
        assertTrue(run("selvitro setdroprate zombie 150").contains("zombie drop rate set to 100.0%."));
        // Any negative rate is answered as DISABLED and saved as 0.0, as the checks below show.
        assertTrue(run("selvitro setdroprate skeleton -7").contains("skeleton drop rate DISABLED."));
        assertTrue(run("selvitro setdroprate empty-spawner -1").contains("empty drop rate DISABLED."));
        assertTrue(run("selvitro setdroprate zombie 50.5").contains("Invalid rate."));
        // The rate is checked before the mob: "dragonfly x" is reported as an invalid rate, and
        // "dragonfly 5" as an unknown mob.
        assertTrue(run("selvitro setdroprate dragonfly x").contains("Invalid rate."));
        assertTrue(run("selvitro setdroprate dragonfly 5").contains("Unknown mob type."));
        assertTrue(run("selvitro setdroprate zombie").contains("Usage: /selvitro setdroprate <mob> <-1|0-100>"));
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        assertEquals(100.0, saved.getDouble("per-type-drop-rate.zombie"));
        assertEquals(0.0, saved.getDouble("per-type-drop-rate.skeleton", -5));
        assertEquals(0.0, saved.getDouble("per-type-drop-rate.empty-spawner", -5));
    }

    @Test
    void tabCompletionFiltersSubcommandsByPermissionAndEveryListByPrefix() throws Exception {
        start();
        run("join Steve");
        run("join Alex");
        // Without permission nodes, no admin subcommand is offered.
        assertEquals("completions:", run("tab Steve selvitro r").trim());
        run("perm Steve selvitro.admin.reload");
        assertEquals("completions: reload", run("tab Steve selvitro RE").trim());
        run("perm Steve selvitro.admin.remove_license_records");
        run("perm Steve selvitro.command.shop");
        assertEquals("completions: reload, remove_license_records", run("tab Steve selvitro re").trim());
        assertEquals("completions: shop", run("tab Steve selvitro sh").trim());
        assertEquals("completions: Alex", run("tab Steve selvitro give a").trim());
        // Mob suggestions come in a fixed order rather than alphabetically.
        assertEquals("completions: creeper, cave_spider, cow, chicken", run("tab Steve selvitro transform c").trim());
        assertEquals("completions: off", run("tab Steve selvitro debug OF").trim());
        // Nothing is offered after the amount or after an unknown subcommand.
        assertEquals("completions:", run("tab Steve selvitro give Alex pig 1 x").trim());
        assertEquals("completions:", run("tab Steve selvitro nothing x").trim());
    }
}
