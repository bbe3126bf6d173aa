/*
 * Checks two paths of SelviTro on the in-process host: merging an older config.yml with the
 * shipped defaults when the plug-in enables, and the replies of the licence commands. The first
 * test writes a version-1.0 config, starts the plug-in, reads the merged file back and then swaps
 * the file for a directory so loading fails. The second starts a local licence server, edits the
 * licence file while the plug-in runs and moves the command cooldown so that each command is
 * accepted.
 */
package com.selvitro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.LicenceServer;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ConfigAndLicenceTest extends HostTest {

    @Test
    void olderConfigIsMergedKeepingUserValuesAndUnreadableOneDisablesThePlugin() throws Exception {
        Files.createDirectories(dataFile("").toPath());
        // The old file has one changed default (xp-on-success 7), one key the defaults lack, a
        // commands-on-break section without commands-on-fail, and a map of enchantments of the
        // user's own.
        Files.writeString(dataFile("config.yml").toPath(), "config-version: 1.0\nxp-on-success: 7\nmystery-key: 3\n"
                + "commands-on-break:\n  commands-on-success: [say hi]\neligible-enchantments:\n  fortune: 3\n");
        SelviTro plugin = start();
        YamlConfiguration merged = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        // The file started at 1.0, so reading 2.0 shows that the merge rewrote the version.
        assertEquals(2.0, merged.getDouble("config-version"));
        assertEquals(7, merged.getInt("xp-on-success"));
        assertTrue(merged.contains("eligible-tools"));
        assertFalse(merged.contains("mystery-key"));
        // A section is merged key by key, so its new keys are added; a map of the user's own stays whole.
        assertEquals(List.of("say hi"), merged.getStringList("commands-on-break.commands-on-success"));
        assertTrue(merged.contains("commands-on-break.commands-on-fail"));
        assertEquals(Set.of("fortune"), merged.getConfigurationSection("eligible-enchantments").getKeys(false));
        // The loaded settings follow the merged file, not the old one.
        assertEquals(2.0, plugin.getConfigManager().settings.configVersion);
        assertEquals(6, plugin.getConfigManager().eligibleTools.size());

        // A directory named config.yml cannot be read as a file, so the second start must leave
        // the plug-in disabled.
        Files.delete(dataFile("config.yml").toPath());
        Files.createDirectories(dataFile("config.yml").toPath());
        plugin = start();
        assertFalse(plugin.isEnabled());
    }

    @Test
    void licenceCommandsReplyOffTheMainThreadWithPermission() throws Exception {
        // A local licence server, which the test later expects to refuse the key with HTTP 403.
        LicenceServer licence = LicenceServer.start(0);
        try {
            SelviTro plugin = start();
            run("join Alex");
            run("join Olga op");
            assertTrue(run("as Alex selvitro verify_patreon_license").contains("You don't have permission."));

            // Olga is op, so the command is accepted, but its own output carries no licence text;
            // the answer only shows up on the following tick.
            assertFalse(run("as Olga selvitro verify_patreon_license").contains("license"));
            assertTrue(run("tick").contains("No license key set"));

            // The file is edited while the plug-in runs; both commands read it as it stands, with no reload.
            Files.writeString(dataFile("patreon-license.yml").toPath(), "license-key: \"ABC-123\"\nlicense-server: \"" + licence.address() + "\"\n");
            // Moving the end one millisecond into the past lets the next command through the
            // cooldown left by the previous one.
            cooldownEndsIn(plugin, -1);
            run("as Olga selvitro verify_patreon_license");
            assertTrue(run("tick").contains("License refused by the license server (HTTP 403)"));
            assertFalse(plugin.getLicenseRecord().isPremiumUser());

            cooldownEndsIn(plugin, -1);
            // Issued from the console line rather than as a player.
            run("selvitro remove_license_records");
            assertTrue(run("tick").contains("License records removed."));
            YamlConfiguration file = YamlConfiguration.loadConfiguration(dataFile("patreon-license.yml"));
            // Removal blanks only the key and keeps the server address.
            assertEquals("", file.getString("license-key"));
            assertEquals(licence.address(), file.getString("license-server"));
            assertFalse(plugin.getLicenseRecord().isPremiumUser());
        } finally {
            licence.stop();
        }
    }
}
