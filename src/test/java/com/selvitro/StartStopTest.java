/*
 * Starts the plug-in in the test host and checks what enabling does. It writes six data files,
 * registers the selvitro command with version 1.0.0, starts without a premium licence, and puts
 * listeners in place that cancel a spawner break by a player without permission. After host.stop
 * the plug-in must report itself disabled.
 */
package com.selvitro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class StartStopTest extends HostTest {

    @Test
    void enableProvisionsFilesRegistersCommandAndListenersAndDisableStops() throws Exception {
        SelviTro plugin = start();
        for (String file : new String[] {"config.yml", "messages.yml", "patreon-license.yml", "spawner-names.yml", "documentation.md", "shops.yml"}) {
            assertTrue(dataFile(file).isFile(), file);
        }
        assertTrue(plugin.isEnabled());
        // A fresh data folder holds no premium licence, so the licence record starts as
        // non-premium.
        assertFalse(plugin.getLicenseRecord().isPremiumUser());
        assertNotNull(plugin.getCommand("selvitro"));
        assertTrue(run("selvitro ver").contains("SelviTro v1.0.0"));
        // The listeners are in place: a spawner broken without permission is refused.
        run("join Steve");
        run("setblock world 0 64 0 spawner zombie");
        assertTrue(run("break Steve 0 64 0").contains("the break was cancelled"));

        host.stop();
        assertFalse(plugin.isEnabled());
        assertEquals(0, Bukkit.getPluginManager().getPlugins().length - 1);
    }
}
