package com.selvitro.internal;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.util.Utilities;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.regex.Pattern;

import org.bukkit.command.CommandSender;

/**
 * Checks the key in patreon-license.yml against the license server set there and stores the
 * outcome in the plugin's LicenseRecord. No key, no server address, an error or a refusal all
 * mean not premium. Messages go to the sender, or to the console when the sender is null.
 */
public class LicenseCheck {

    // The server's answer must say "valid": true; whitespace around the colon is allowed.
    private static final Pattern VALID_ANSWER = Pattern.compile("\"valid\"\\s*:\\s*true");

    private final SelviTro plugin;
    private final ConfigManager config;

    public LicenseCheck(SelviTro plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    /**
     * Asks the license server about the stored key and sets the premium flag from its answer. The
     * request blocks for at most about 10 seconds (5 s to connect, 5 s for the answer).
     *
     * @param sender Who asked for the check, or null for the console.
     */
    public void patreonLicenseCheck(CommandSender sender) {
        // The file is read again, so a key or server written since the last reload counts.
        config.loadPatreonConfig();
        String key = config.patreonConfig.getString("license-key", "").trim();
        String server = config.patreonConfig.getString("license-server", "").trim();

        boolean premium = false;
        String msg;
        if (key.isEmpty()) {
            msg = "&e\u26a0\ufe0f No license key set in patreon-license.yml. Premium features stay disabled.";
        } else if (server.isEmpty()) {
            msg = "&e\u26a0\ufe0f No license server set in patreon-license.yml. Premium features stay disabled.";
        } else {
            try (HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build()) {
                String body = "{\"key\":\"" + key.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
                HttpRequest request = HttpRequest.newBuilder(URI.create(server))
                        .timeout(Duration.ofSeconds(5))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(body))
                        .build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                // Only a 200 answer that says the key is valid counts.
                premium = response.statusCode() == 200 && VALID_ANSWER.matcher(response.body()).find();
                msg = premium
                        ? "&a\u2705 License verified by the license server. Premium features are unlocked."
                        : "&c\u274c License refused by the license server (HTTP " + response.statusCode() + "). Premium features stay disabled.";
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                // Some connection failures carry no message, so the exception's name stands in.
                String cause = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                msg = "&c\u274c Could not reach the license server: " + cause + ". Premium features stay disabled.";
            }
        }

        plugin.getLicenseRecord().setPremiumUser(premium);
        Utilities.sendMessage(plugin, sender, msg);
    }

    /**
     * Reads patreon-license.yml, blanks the key in it, saves it, and turns premium off.
     *
     * @param sender Who asked for the removal, or null for the console.
     */
    public void removeLicenseRecords(CommandSender sender) {
        // The file as it stands is read first, so only the key is blanked and its other lines stay.
        config.loadPatreonConfig();
        config.patreonConfig.set("license-key", "");
        try {
            config.patreonConfig.save(new File(plugin.getDataFolder(), "patreon-license.yml"));
        } catch (IOException e) {
            Utilities.sendMessage(plugin, sender, "&cFailed to remove the license records: " + e.getMessage());
            return;
        }
        plugin.getLicenseRecord().setPremiumUser(false);
        Utilities.sendMessage(plugin, sender, "&aLicense records removed. Premium features are now disabled.");
    }
}
