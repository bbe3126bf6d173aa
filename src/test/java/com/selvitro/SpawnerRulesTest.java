/*
 * Checks ConfigManager's rules for drop rates, bonus permissions, tools and enchantments in two
 * ways. Some checks read its getters right after editing config.yml on disk. Others have a player
 * break spawners through host console lines and then look for a dropped item. Each test fetches
 * the ConfigManager once, and it still shows later file edits, so those edits take effect without
 * a restart. Each edit is a text replacement that expects the text left by the edit before it, so
 * the edits in a test only work in their written order.
 */
package com.selvitro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

/** The rules breaking rests on: drop rates, bonus permissions, tools and enchantments. */
class SpawnerRulesTest extends HostTest {

    /**
     * Swaps the text from for to in the plug-in's config.yml by way of GameJobsTest.config. The
     * from text is expected to be what earlier edits left there.
     */
    void config(String from, String to) throws Exception {
        GameJobsTest.config(dataFile("config.yml"), from, to);
    }

    /** Breaks a fresh zombie spawner at x with what Steve holds; true when a spawner item dropped. */
    boolean mines(int x) {
        // Each call needs its own x. Dropped items stay in the world between calls, so reusing a
        // column would let an older drop satisfy the check.
        run("setblock world " + x + " 64 9 spawner zombie");
        run("break Steve " + x + " 64 9");
        run("tick");
        // Only something at y 65 matches. Any experience orb the host spawns for the break lies at
        // the block's own y 64, so it never counts.
        return run("drops world").contains("at " + x + ",65,9");
    }

    @Test
    void dropRatesComeFromMobThenEmptySpawnerThenGlobalAndAreClamped() throws Exception {
        ConfigManager rates = start().getConfigManager();
        config("global-drop-rate: 100.0", "global-drop-rate: 250");
        config("per-type-drop-rate: {}", "per-type-drop-rate: {zombie: 150, skeleton: -5, empty-spawner: 30}");
        // Per-mob rates are clamped to 0..100. Zombie 150 gives 100 and skeleton -5 gives 0. A
        // null type is the empty spawner and uses its own 30. Creeper has no entry, so it falls to
        // the global 250, clamped to 100.
        assertEquals(100, rates.getBaseDropRate(EntityType.ZOMBIE));
        assertEquals(0, rates.getBaseDropRate(EntityType.SKELETON));
        assertEquals(30, rates.getBaseDropRate(null));
        assertEquals(100, rates.getBaseDropRate(EntityType.CREEPER));
        // The list form, and an empty spawner without its own rate takes the global one.
        config("global-drop-rate: 250", "global-drop-rate: -20");
        config("{zombie: 150, skeleton: -5, empty-spawner: 30}", "[\"zombie:50\", \"skeleton:x\"]");
        // The list form parses "zombie:50" to 50. Both "skeleton:x" and the empty spawner, which
        // has no rate of its own now, come out at 0, the clamped global.
        assertEquals(50, rates.getBaseDropRate(EntityType.ZOMBIE));
        assertEquals(0, rates.getBaseDropRate(EntityType.SKELETON));
        assertEquals(0, rates.getBaseDropRate(null));
        rates.setPerTypeDropRate(EntityType.CREEPER, 150);
        // A rate set in code is clamped as well: 150 comes back as 100.
        assertEquals(100, rates.getBaseDropRate(EntityType.CREEPER));

        config("global-explosion-drop-rate: 100.0", "global-explosion-drop-rate: 150");
        config("explosion-drops: {}", "explosion-drops: {zombie: 40, empty-spawner: 5}");
        // Explosion rates follow the same order: zombie 40, empty spawner 5, and creeper the
        // global 150 clamped to 100.
        assertEquals(40, rates.getExplosionDropRate(EntityType.ZOMBIE));
        assertEquals(5, rates.getExplosionDropRate(null));
        assertEquals(100, rates.getExplosionDropRate(EntityType.CREEPER));

        // The roll: 0 % never drops, a bonus permission on top of it does.
        run("join Steve");
        run("perm Steve selvitro.break.*");
        run("perm Steve selvitro.drop.*");
        run("hold Steve diamond_pickaxe 1 silk_touch:1");
        // With the zombie rate at 0 the first break drops nothing. The bonus node then adds 100,
        // so the break at the next x must drop.
        run("selvitro setdroprate zombie 0");
        assertFalse(mines(0));
        run("perm Steve selvitro.bonusdrop.zombie.100");
        assertTrue(mines(1));
    }

    @Test
    void bonusPermissionTakesTheBestPositiveElseTheMostNegative() throws Exception {
        ConfigManager rates = start().getConfigManager();
        run("join Steve");
        for (String node : new String[] {"zombie.10", "any.25", "zombie.-30", "skeleton.90", "empty-spawner.-4", "zombie.12.5", "zombie.x"}) {
            run("perm Steve selvitro.bonusdrop." + node);
        }
        // Zombie's positive bonuses are zombie.10 and any.25, and the best one, 25, wins.
        assertEquals(25, rates.getBonusDropFor(player("Steve"), EntityType.ZOMBIE));
        // Skeleton's own 90 beats any.25.
        assertEquals(90, rates.getBonusDropFor(player("Steve"), EntityType.SKELETON));
        // A null type means the empty spawner, and any.25 beats its -4.
        assertEquals(25, rates.getBonusDropFor(player("Steve"), null));
        run("perm Steve -selvitro.bonusdrop.zombie.10");
        run("perm Steve -selvitro.bonusdrop.any.25");
        // With both positive bonuses removed zombie gets -30, so neither zombie.12.5 nor zombie.x
        // counted as a positive bonus.
        assertEquals(-30, rates.getBonusDropFor(player("Steve"), EntityType.ZOMBIE));
        assertEquals(-4, rates.getBonusDropFor(player("Steve"), null));
        // Creeper has no node and no any node is left, so the bonus is 0.
        assertEquals(0, rates.getBonusDropFor(player("Steve"), EntityType.CREEPER));
    }

    @Test
    void toolsAndEnchantmentsWithLevelsVanillaAndAdvancedEnchantments() throws Exception {
        ConfigManager rules = start("AdvancedEnchantments").getConfigManager();
        assertTrue(rules.isToolAllowed(Material.DIAMOND_PICKAXE));
        assertFalse(rules.isToolAllowed(Material.STONE));
        assertFalse(rules.isToolAllowed(null));
        // The single silk_touch 1 requirement becomes silk_touch 2 or telepathy 2. The breaks
        // below show that either one alone is enough.
        config("  silk_touch: 1", "  silk_touch: 2\n  telepathy: 2");
        run("join Steve");
        run("perm Steve selvitro.break.*");
        run("perm Steve selvitro.drop.*");
        run("hold Steve diamond_pickaxe 1 silk_touch:1");
        // Silk touch 1 is below the level 2 now required, so nothing drops and the player's last
        // message names the level.
        assertFalse(mines(0));
        assertTrue(player("Steve").getReceived().getLast().startsWith("Your tool's enchantments (silk touch 1) are below the required level"));
        run("hold Steve diamond_pickaxe 1 silk_touch:2");
        assertTrue(mines(1));
        // The ae: prefix makes the host apply the enchantment through AEAPI rather than as a
        // vanilla enchantment.
        run("hold Steve diamond_pickaxe 1 ae:telepathy:2");
        assertTrue(mines(2));
        run("hold Steve diamond_pickaxe 1 efficiency:5");
        // Efficiency is not in the list at all, and that gives a different message from a level
        // that is too low.
        assertFalse(mines(3));
        assertTrue(player("Steve").getReceived().getLast().startsWith("Your tool needs one of these enchantments"));

        // NO_TOOL_REQUIRED lets a bare hand through; an empty enchantment list asks for none.
        config("eligible-tools:\n  - WOODEN_PICKAXE", "eligible-tools:\n  - NO_TOOL_REQUIRED\n  - WOODEN_PICKAXE");
        config("  silk_touch: 2\n  telepathy: 2", "  {}");
        // NO_TOOL_REQUIRED also makes isToolAllowed true for a non-tool such as stone, not only
        // for an empty hand.
        assertTrue(rules.isToolAllowed(Material.STONE));
        run("hold Steve air");
        assertTrue(mines(4));

        // Without the AdvancedEnchantments plug-in its enchantments do not count.
        host.stop();
        start();
        // The restart keeps the data folder, so config.yml still holds the "  {}" written above,
        // which this edit expects.
        config("  {}", "  telepathy: 2");
        run("join Steve");
        run("perm Steve selvitro.break.*");
        run("perm Steve selvitro.drop.*");
        run("hold Steve diamond_pickaxe 1 ae:telepathy:2");
        // This is the same tool that dropped at x 2, but without the AdvancedEnchantments plug-in
        // loaded its telepathy no longer counts.
        assertFalse(mines(5));
    }
}
