/*
 * Handles the plugin's root command by switching on the first argument to pick a subcommand, and
 * offers tab completions for the same subcommands. Most admin subcommands first check a permission
 * node, then validate their arguments, then act through the shared ConfigManager, build and hand
 * out spawner items, or schedule license work off the main thread. Reload and the two license
 * subcommands share one instance-wide cooldown timestamp, so using any of them blocks all three
 * for seven seconds, whoever sent it. Unknown or missing subcommands fall back to the help
 * listing, and every path returns true.
 */
package com.selvitro.commands;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.internal.LicenseCheck;
import com.selvitro.internal.LicenseState;
import com.selvitro.util.SpawnerBuilder;
import com.selvitro.util.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Registered as both executor and tab completer, so the subcommand names accepted in onCommand and
 * those offered in onTabComplete have to be kept in step by hand.
 */
public class SilkyCommand implements CommandExecutor, TabCompleter {
    private final ConfigManager config;
    private final LicenseCheck license;
    /**
     * Epoch milliseconds before which reload and the license subcommands are refused; starting at
     * zero lets the first use through. It belongs to this instance, not to a sender, so one
     * admin's use delays every other sender too.
     */
    private long hardCooldown_nextUseTime = 0;
    /**
     * Cooldown length in milliseconds, added to the current time after each accepted use.
     */
    private static final long hardCooldown = 7000;
    /**
     * Read for the premium flag that is passed to spawner building and to the config snapshot.
     */
    private LicenseState licenseState;

    public SilkyCommand(ConfigManager config, LicenseCheck license, LicenseState licenseState) {
        this.config = config;
        this.license = license;
        this.licenseState = licenseState;
    }

    /**
     * Always returns true, so Bukkit never prints the usage text from the plugin description; each
     * error sends its own message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The length check has to come first, since reading args[0] would throw on an empty array.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender, label);
            return true;
        }
        switch (args[0].toLowerCase(Locale.ROOT)) 
        {
            // /ssx reload
            case "reload" -> {
                if (!sender.hasPermission("selvitro.admin.reload")) { sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED)); return true; }
                        long now = System.currentTimeMillis();
                        if (now < hardCooldown_nextUseTime) {
                            // Example: an accepted use at 10000 ms sets the next allowed time to
                            // 17000; a retry at 12500 reports 4500 / 1000 = 4 seconds, and because
                            // integer division truncates, less than one second left reads as 0.
                            long secondsLeft = (hardCooldown_nextUseTime - now) / 1000L;
                            sender.sendMessage(Component.text("Please wait " + secondsLeft + " more second(s) before using this command again.", NamedTextColor.RED));
                            return true;
                        }
                        // The timestamp is set before the reload runs, so a reload that throws
                        // still starts the cooldown.
                        hardCooldown_nextUseTime = now + hardCooldown;
                        SelviTro.getInstance().reloadPlugin();
                        sender.sendMessage(Component.text("SelviTro reloaded.", NamedTextColor.GREEN));
                        return true;
            }

            // /ssx perms (self)
            case "perms" -> {
                // Header
                sender.sendMessage(Component.text("SelviTro permissions:", NamedTextColor.AQUA));

                // Only show per-player effective values for Players
                if (sender instanceof Player p) {
                    // Fixed set of nodes whose effective values are printed for the calling
                    // player, in this order.
                    String[] nodes = new String[]{
                        // Breaking
                        "selvitro.break.*",
                        "selvitro.break.any",

                        // Drop variance / bonus chance
                        "selvitro.drop.*",
                        "selvitro.bonusdrop.*",

                        // Admin
                        "selvitro.admin.reload",
                        "selvitro.admin.give",
                        "selvitro.admin.set.droprate",
                        "selvitro.admin.debug",
                        "selvitro.admin.dumpconfig",

                        // Crafting / transforming
                        "selvitro.craft.*",
                        "selvitro.craft.empty-spawner",
                        "selvitro.bonus.craftprice.empty-spawner",
                        "selvitro.bonus.craftprice.*",
                        "selvitro.transform.*",
                        "selvitro.transform.any",
                        "selvitro.transform.bonusprice.empty-spawner",
                        "selvitro.transform.bonusprice.*"
                    };

                    for (String node : nodes) {
                        // hasPermission gives the effective value as the server resolves it, so
                        // defaults and operator status count, not only nodes set explicitly.
                        boolean has = p.hasPermission(node);
                        sender.sendMessage(Component.text(" - ", NamedTextColor.GRAY)
                            .append(Component.text(node + ": ", NamedTextColor.WHITE))
                            .append(Component.text(String.valueOf(has), has ? NamedTextColor.GREEN : NamedTextColor.RED)));
                    }
                }

                // Hint
                sender.sendMessage(Component.text("(Console has all permissions by default)", NamedTextColor.GRAY));
                // Non-player senders get only the header and this hint, since the node loop runs
                // for players alone.
                return true;
            }

            // /ssx ver  (and /ssx version)
            case "ver", "version" -> {
                var meta = SelviTro.getInstance().getPluginMeta();
                sender.sendMessage(
                    Component.text(meta.getName(), NamedTextColor.AQUA)
                        .append(Component.text(" v", NamedTextColor.GRAY))
                        .append(Component.text(String.valueOf(meta.getVersion()), NamedTextColor.YELLOW))
                );
                return true;
            }

            // /ssx about
            case "about" -> {
                var meta = SelviTro.getInstance().getPluginMeta();
                sender.sendMessage(
                    Component.text(meta.getName(), NamedTextColor.AQUA)
                        .append(Component.text(" v", NamedTextColor.GRAY))
                        .append(Component.text(String.valueOf(meta.getVersion()), NamedTextColor.YELLOW))
                );
                // The author line is skipped when the metadata lists no authors; several authors
                // are joined with a comma and a space.
                if (!meta.getAuthors().isEmpty()) {
                    sender.sendMessage(Component.text("Author(s): ", NamedTextColor.GRAY)
                        .append(Component.text(String.join(", ", meta.getAuthors()), NamedTextColor.WHITE)));
                }
                // Null and empty descriptions are both skipped, so no bare "About: " line is sent.
                if (meta.getDescription() != null && !meta.getDescription().isEmpty()) {
                    sender.sendMessage(Component.text("About: ", NamedTextColor.GRAY)
                        .append(Component.text(meta.getDescription(), NamedTextColor.WHITE)));
                }
                return true;
            }

            //dumpconfig
            case "dumpconfig" -> {
                if (!sender.hasPermission("selvitro.admin.dumpconfig")) { sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED)); return true; }
                    // The premium flag is read at call time, so the snapshot reflects the current
                    // license state; the whole snapshot goes out as one grey message.
                    String configSnapshot = Utilities.buildConfigSnapshotString(config, licenseState.isPremiumUser());
                    sender.sendMessage(Component.text(configSnapshot, NamedTextColor.GRAY));
                    return true;
            }

            // /ssx give <player> <mob> [amount]
            case "give" -> {
                if (!sender.hasPermission("selvitro.admin.give")) { sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED)); return true; }
                // Needs the subcommand, a player and a mob; the amount is optional, so three
                // arguments is the minimum.
                if (args.length < 3) { sender.sendMessage(Component.text("Usage: /" + label + " give <player> <mob> [amount]", NamedTextColor.YELLOW)); return true; }
                // Matches an online player's whole name, not a prefix; offline or unknown names
                // yield null.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) { sender.sendMessage(Component.text("Player not found.", NamedTextColor.RED)); return true; }

                EntityType type = null;
                try {
                    // The literal "empty-spawner" maps to a null type, which stands for an empty
                    // spawner; any other value is uppercased and looked up, so "zombie" becomes
                    // ZOMBIE and an unknown name throws IllegalArgumentException.
                    type = args[2].equalsIgnoreCase("empty-spawner") ? null : EntityType.valueOf(args[2].toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    sender.sendMessage(Component.text("Unknown mob type.", NamedTextColor.RED)); return true;
                }

                int amount = 1;
                if (args.length >= 4) {
                    // Amounts below one are raised to one, so "0" or "-3" gives 1; non-numbers and
                    // values beyond int range throw NumberFormatException and stop the command.
                    try { amount = Math.max(1, Integer.parseInt(args[3])); }
                    catch (NumberFormatException e) { sender.sendMessage(Component.text("Invalid amount.", NamedTextColor.RED)); return true; }
                }

                // Built for the target player, with the false argument and the current premium
                // flag passed through unchanged.
                ItemStack spawner = SpawnerBuilder.buildSpawner(target, type, amount, false, licenseState.isPremiumUser());

                //give spawner
                if (target.getInventory().firstEmpty() == -1) {
                    // Refused only when no slot at all is empty; one free slot is enough to go
                    // ahead.
                    sender.sendMessage(Component.text("Target player's inventory is full, make sure they have at least 1 empty slot.", NamedTextColor.RED));
                    return true;
                } else {
                    // Stacks that did not fit are dropped at the target's feet, so the full amount is given.
                    for (ItemStack drop : target.getInventory().addItem(spawner).values()) {
                        // addItem returns the stacks that did not fit, so an empty result means
                        // nothing is dropped.
                        target.getWorld().dropItemNaturally(target.getLocation(), drop);
                    }
                }

                // The reply echoes the requested amount and the lowercased type name, or "empty"
                // for a null type.
                sender.sendMessage(Component.text("Gave ", NamedTextColor.GREEN)
                    .append(Component.text(target.getName(), NamedTextColor.WHITE))
                    .append(Component.text(" x" + amount + " " + (type == null ? "empty" : type.name().toLowerCase(Locale.ROOT)) + " spawner(s).", NamedTextColor.GREEN)));
                return true;
            }

            // /ssx setdroprate <mob> <-1|0-100>  (-1 = disable override)
            case "setdroprate" -> {
                if (!sender.hasPermission("selvitro.admin.set.droprate")) { sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED)); return true; }
                if (args.length < 3) { sender.sendMessage(Component.text("Usage: /" + label + " setdroprate <mob> <-1|0-100>", NamedTextColor.YELLOW)); return true; }
                double rate;
                try {
                    // The rate is parsed before the mob type, so when both are bad the rate error
                    // is the one reported.
                    Integer parsed = Integer.parseInt(args[2]);
                    // Clamped to -1..100 and widened to double: "150" becomes 100.0 and "-7"
                    // becomes -1.0, while "abc" or a decimal such as "12.5" fails to parse.
                    rate = Math.max(-1, Math.min(100, parsed));
                } catch (NumberFormatException e) { sender.sendMessage(Component.text("Invalid rate.", NamedTextColor.RED)); return true; }

                EntityType type = null;
                try {
                    // Same name-to-type rule as give; a null type for the empty spawner is passed
                    // on to the config as it is.
                    type = args[1].equalsIgnoreCase("empty-spawner") ? null : EntityType.valueOf(args[1].toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    sender.sendMessage(Component.text("Unknown mob type.", NamedTextColor.RED)); return true;
                }
                config.setPerTypeDropRate(type, rate);

                // After clamping, the only negative value is -1, which the reply treats as turning
                // the override off; other rates print as doubles, e.g. "50.0%".
                if (rate < 0) {
                    // disable override
                    sender.sendMessage(Component.text((type == null ? "empty" : type.name().toLowerCase(Locale.ROOT)) + " drop rate DISABLED.", NamedTextColor.GREEN));
                } else {
                // set override
                    sender.sendMessage(Component.text((type == null ? "empty" : type.name().toLowerCase(Locale.ROOT)) + " drop rate set to " + rate + "%.", NamedTextColor.GREEN));
                }
                return true;
            }

            // /ssx debug <on|off>
            case "debug" -> {
                if (!sender.hasPermission("selvitro.admin.debug")) { sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED)); return true; }
                if (args.length < 2) { sender.sendMessage(Component.text("Usage: /" + label + " debug <on|off>", NamedTextColor.YELLOW)); return true; }
                // Matching ignores case, so "ON" or "Off" work; any other word gets the usage
                // message.
                boolean on = args[1].equalsIgnoreCase("on");
                if (!on && !args[1].equalsIgnoreCase("off")) { sender.sendMessage(Component.text("Usage: /" + label + " debug <on|off>", NamedTextColor.YELLOW)); return true; }
                config.setDebug(on);
                sender.sendMessage(Component.text("Debug mode " + (on ? "enabled" : "disabled") + ".", NamedTextColor.GREEN));
                return true;
            }

            case "verify_patreon_license" -> {
                
                // This permission node differs from the reload node, yet the cooldown below is
                // shared with reload.
                if (!sender.hasPermission("selvitro.admin.verify_patreon_license")) {
                    sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED));
                    return true;
                }

                long now = System.currentTimeMillis();
                if (now < hardCooldown_nextUseTime) {
                    long secondsLeft = (hardCooldown_nextUseTime - now) / 1000L;
                    sender.sendMessage(Component.text("Please wait " + secondsLeft + " more second(s) before using this command again.", NamedTextColor.RED));
                    return true;
                }

                // The cooldown starts when the task is queued, not when the check finishes, so a
                // slow or failing check still blocks repeats for the full seven seconds.
                hardCooldown_nextUseTime = now + hardCooldown;
                // Runs on an async scheduler thread so the check does not stall the server tick;
                // the sender is handed over for replies, and this method returns before any result
                // exists.
                Bukkit.getScheduler().runTaskAsynchronously(SelviTro.getInstance(), () -> license.patreonLicenseCheck(sender));
                return true;

            }

            case "remove_license_records" -> {
                
                if (!sender.hasPermission("selvitro.admin.remove_license_records")) {
                    sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED));
                    return true;
                }

                long now = System.currentTimeMillis();
                if (now < hardCooldown_nextUseTime) {
                    long secondsLeft = (hardCooldown_nextUseTime - now) / 1000L;
                    sender.sendMessage(Component.text("Please wait " + secondsLeft + " more second(s) before using this command again.", NamedTextColor.RED));
                    return true;
                }

                hardCooldown_nextUseTime = now + hardCooldown;

                // Queued the same way as the verification task, after the shared cooldown
                // timestamp has been advanced.
                Bukkit.getScheduler().runTaskAsynchronously(SelviTro.getInstance(), () -> license.removeLicenseRecords(sender));
                
                return true;
                
            }

            // Any unrecognized first argument gets the same help as no argument at all.
            default -> {
                sendHelp(sender, label);
                return true;
            }
        }
    }

    /**
     * Sends the same list to every sender without checking permissions, so admin entries appear
     * even to senders who cannot run them; the version alias and the two license subcommands are
     * not listed.
     */
    private void sendHelp(CommandSender s, String label) {
        s.sendMessage(Component.text("SelviTro commands:", NamedTextColor.AQUA));

        s.sendMessage(Component.text("/" + label + " reload", NamedTextColor.YELLOW)
            .append(Component.text(" - Reload the config", NamedTextColor.GRAY)));

        s.sendMessage(Component.text("/" + label + " ver", NamedTextColor.YELLOW)
            .append(Component.text(" - Show plugin version", NamedTextColor.GRAY)));

        s.sendMessage(Component.text("/" + label + " about", NamedTextColor.YELLOW)
            .append(Component.text(" - About this plugin", NamedTextColor.GRAY)));

        s.sendMessage(Component.text("/" + label + " give <player> <mob> [amount]", NamedTextColor.YELLOW)
            .append(Component.text(" - Give typed spawner", NamedTextColor.GRAY)));

        s.sendMessage(Component.text("/" + label + " setdroprate <mob> <-1|0-100>", NamedTextColor.YELLOW)
            .append(Component.text(" - Set drop rate (-1 disables)", NamedTextColor.GRAY)));

        s.sendMessage(Component.text("/" + label + " debug <on|off>", NamedTextColor.YELLOW)
            .append(Component.text(" - Toggle debug logging", NamedTextColor.GRAY)));

        s.sendMessage(Component.text("/" + label + " dumpconfig", NamedTextColor.YELLOW)
            .append(Component.text(" - Print in-memory config snapshot", NamedTextColor.GRAY)));

        s.sendMessage(Component.text("/" + label + " perms", NamedTextColor.YELLOW)
            .append(Component.text(" - Show your SSX permissions", NamedTextColor.GRAY)));
    }

    /**
     * Completes the subcommand name in the first position, then per-subcommand arguments; anything
     * unmatched gets an empty immutable list.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            List<String> subs = new ArrayList<>();
            subs.addAll(Arrays.asList("help", "ver", "version", "about", "perms"));
            // Each admin subcommand is offered only to senders holding the same node that
            // onCommand checks for it.
            if (sender.hasPermission("selvitro.admin.reload")) subs.add("reload");
            if (sender.hasPermission("selvitro.admin.give")) subs.add("give");
            if (sender.hasPermission("selvitro.admin.set.droprate")) subs.add("setdroprate");
            if (sender.hasPermission("selvitro.admin.debug")) subs.add("debug");
            if (sender.hasPermission("selvitro.admin.dumpconfig")) subs.add("dumpconfig");
            if (sender.hasPermission("selvitro.admin.verify_patreon_license")) subs.add("verify_patreon_license");
            if (sender.hasPermission("selvitro.admin.remove_license_records")) subs.add("remove_license_records");
            String p = args[0].toLowerCase(Locale.ROOT);
            // Filtering on the lowercased prefix means "re" offers reload, and an empty first
            // argument offers every permitted entry.
            return subs.stream().filter(s -> s.startsWith(p)).collect(Collectors.toList());
        }
        if (args.length >= 2) {
            switch (args[0].toLowerCase(Locale.ROOT)) {
                // Arrow-form cases do not fall through, so give with five or more arguments leaves
                // the switch and gets the empty list.
                case "give" -> {
                    if (args.length == 2) {
                        String p = args[1].toLowerCase(Locale.ROOT);
                        // Names are compared in lowercase but returned with the players' real
                        // capitalization.
                        return Bukkit.getOnlinePlayers().stream().map(Player::getName)
                            .filter(n -> n.toLowerCase(Locale.ROOT).startsWith(p))
                            .collect(Collectors.toList());
                    }
                    if (args.length == 3) {
                        return entityTypeCompletions(args[2]);
                    }
                    if (args.length == 4) {
                        // Fixed suggestions, not filtered by what has been typed.
                        return Arrays.asList("1","2","4","8","16","64");
                    }
                }
                case "setdroprate" -> {
                    if (args.length == 2) {
                        List<String> opts = new ArrayList<>();
                        opts.addAll(entityTypeCompletions(args[1]));
                        return opts;
                    }
                    if (args.length == 3) {
                        // Also unfiltered; -1 is included because onCommand treats it as turning
                        // the override off.
                        return Arrays.asList("-1", "0", "25", "50", "75", "100");
                    }
                }
                case "debug" -> {
                    if (args.length == 2) {
                        String p = args[1].toLowerCase(Locale.ROOT);
                        return Arrays.asList("on","off").stream().filter(o -> o.startsWith(p)).collect(Collectors.toList());
                    }
                }
                default -> { }
            }
        }
        return List.of();
    }

    /**
     * Offers lowercased names of living entity types only, because isAlive filters out things such
     * as items and projectiles, plus the "empty-spawner" keyword that give and setdroprate map to
     * a null type.
     */
    private List<String> entityTypeCompletions(String prefix) {
        String p = prefix.toLowerCase(Locale.ROOT);
        List<String> completions = Arrays.stream(EntityType.values())
            .filter(EntityType::isAlive)
            .map(et -> et.name().toLowerCase(Locale.ROOT))
            .filter(n -> n.startsWith(p))
            .collect(Collectors.toList());
        // Added after the mob names and only while the typed text is still a prefix of it, e.g.
        // "emp" or an empty string.
        if ("empty-spawner".startsWith(p)) completions.add("empty-spawner");
            return completions;
    }

}
