/*
 * Routes the plugin's root command and its configured aliases to subcommands and supplies their
 * tab completion. onCommand lowercases the first argument and runs one switch branch. Each branch
 * checks its own permission node (operators pass as well), validates the remaining arguments and
 * replies with Adventure components. Admin branches change the ConfigManager, build spawners
 * through SpawnerBuilder, or hand license work to LicenseCheck on an async task. The transform and
 * shop branches serve only players and pass control to TransformCommand or ShopCommand. Reload and
 * both license branches share one cooldown timestamp on this instance.
 */
package com.selvitro.commands;

import com.selvitro.ConfigManager;
import com.selvitro.SelviTro;
import com.selvitro.internal.LicenseCheck;
import com.selvitro.internal.LicenseRecord;
import com.selvitro.util.SpawnerBuilder;
import com.selvitro.util.Utilities;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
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
 * Implements both the executor and the tab-completer callbacks. The cooldown timestamp lives on
 * the instance, so it is shared by every sender this instance serves and is not kept per sender.
 */
public class CommandHandler implements CommandExecutor, TabCompleter {

    /**
     * Used to read the ConfigManager and the license record, and passed on to LicenseCheck,
     * TransformCommand and ShopCommand.
     */
    private SelviTro plugin;
    // shared cooldown for the reload and license commands
    private long hardCooldown_nextUseTime = 0;
    /**
     * Cooldown length in milliseconds, seven seconds. It is added to the current time whenever
     * reload or either license subcommand passes its cooldown check.
     */
    private static final long hardCooldown = 7000L; // in ms
    
    public CommandHandler(SelviTro plugin){
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
        // Fetched anew on every call, so each command sees whatever ConfigManager the plugin holds
        // at that moment.
        ConfigManager config = plugin.getConfigManager();

        // accept the main command name and any alias configured for it
        String used = label.toLowerCase(Locale.ROOT);
        Set<String> configuredAliases = config.aliases;
        // Only the literal name selvitro or an entry of the configured alias set passes. Any other
        // label returns false, which Bukkit treats as a failed command.
        if(!used.equals("selvitro") && !configuredAliases.contains(used)){
            // Not our command
            return false;
        }
        // No arguments, or "help" in any case, shows the help list. Unknown subcommands reach the
        // same list through the default branch.
        if(args.length == 0 || args[0].equalsIgnoreCase("help")){
            sendHelp(sender, label);
            return true;
        }

        // Lowercasing with Locale.ROOT makes "RELOAD" and "reload" match the same case regardless
        // of the server's default locale.
        switch(args[0].toLowerCase(Locale.ROOT)){
            case "reload" -> {
                // A permission failure still returns true, so the sender sees only this message
                // and not a usage failure.
                if(!sender.hasPermission("selvitro.admin.reload") && !sender.isOp()){ sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED)); return true; }
                // cooldown logic
                long now = System.currentTimeMillis();
                // The cooldown is checked only after the permission check, so a sender without
                // permission never starts it and never sees it.
                if (now < hardCooldown_nextUseTime) {
                    // Integer division truncates. For example, a reload at 10000 ms sets the next
                    // use to 17000, and a call at 12500 is told "4 more second(s)" because 4500 /
                    // 1000 is 4.
                    long secondsLeft = (hardCooldown_nextUseTime - now) / 1000;
                    sender.sendMessage(Component.text("Please wait " + secondsLeft + " more second(s) before using this command again.", NamedTextColor.RED));
                    return true;
                }
                // The stamp is set before the reload runs, so the cooldown starts even if the
                // reload throws. Because all three guarded branches write this one field, a reload
                // also blocks both license subcommands for seven seconds.
                hardCooldown_nextUseTime = now + hardCooldown;
                // The reload runs synchronously on this thread, so the success message below is
                // sent only after it returns.
                SelviTro.getInstance().reloadPlugin();
                sender.sendMessage(Component.text("SelviTro reloaded.", NamedTextColor.GREEN));
                return true;
            }
            // Same permission-then-cooldown sequence as reload, with its own permission node but
            // the shared timestamp.
            case "verify_patreon_license" -> {
                // check permission
                if(!sender.hasPermission("selvitro.admin.verify_patreon_license") && !sender.isOp()){ sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED)); return true; }
                // cooldown logic
                long now = System.currentTimeMillis();
                if (now < hardCooldown_nextUseTime) {
                    long secondsLeft = (hardCooldown_nextUseTime - now) / 1000;
                    sender.sendMessage(Component.text("Please wait " + secondsLeft + " more second(s) before using this command again.", NamedTextColor.RED));
                    return true;
                }
                hardCooldown_nextUseTime = now + hardCooldown;
                // The license check runs on an async scheduler task, so it does not hold the
                // server's main thread. The branch returns true at once, and the task receives the
                // sender along with a fresh LicenseCheck built from the config captured when the
                // command began.
                Bukkit.getScheduler().runTaskAsynchronously(SelviTro.getInstance(), () -> {
                    LicenseCheck licenseCheck = new LicenseCheck(plugin, config);
                    licenseCheck.patreonLicenseCheck(sender);
                });
                return true;
            }
            // Mirrors the license verification branch. Only the LicenseCheck method called inside
            // the async task differs.
            case "remove_license_records" -> {
                // check permission
                if(!sender.hasPermission("selvitro.admin.remove_license_records") && !sender.isOp()){ sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED)); return true; }
                // cooldown logic
                long now = System.currentTimeMillis();
                if (now < hardCooldown_nextUseTime) {
                    long secondsLeft = (hardCooldown_nextUseTime - now) / 1000;
                    sender.sendMessage(Component.text("Please wait " + secondsLeft + " more second(s) before using this command again.", NamedTextColor.RED));
                    return true;
                }
                hardCooldown_nextUseTime = now + hardCooldown;
                // Runs asynchronously like the verification task, with a new LicenseCheck for each
                // run.
                Bukkit.getScheduler().runTaskAsynchronously(SelviTro.getInstance(), () -> {
                    LicenseCheck licenseCheck = new LicenseCheck(plugin, config);
                    licenseCheck.removeLicenseRecords(sender);
                });
                return true;
            }
            case "about" -> {
                // Always prints name and version. The author line appears only when the author
                // list is non-empty, and the description line only when it is neither null nor
                // empty.
                PluginMeta meta = SelviTro.getInstance().getPluginMeta();
                sender.sendMessage(
                    Component.text(meta.getName(), NamedTextColor.AQUA)
                        .append(Component.text(" v", NamedTextColor.GRAY))
                        .append(Component.text(String.valueOf(meta.getVersion()), NamedTextColor.YELLOW))
                );
                if (!meta.getAuthors().isEmpty()) {
                    sender.sendMessage(
                        Component.text("Author(s): ", NamedTextColor.GRAY)
                            .append(Component.text(String.join(", ", meta.getAuthors()), NamedTextColor.WHITE))
                    );
                }
                if (meta.getDescription() != null && !meta.getDescription().isEmpty()) {
                    sender.sendMessage(
                        Component.text("About: ", NamedTextColor.GRAY)
                            .append(Component.text(meta.getDescription(), NamedTextColor.WHITE))
                    );
                }
                return true;
            }
            // Both spellings share this branch, which prints the same first line as about.
            case "ver", "version" -> {
                PluginMeta meta = SelviTro.getInstance().getPluginMeta();
                sender.sendMessage(
                    Component.text(meta.getName(), NamedTextColor.AQUA)
                        .append(Component.text(" v", NamedTextColor.GRAY))
                        .append(Component.text(String.valueOf(meta.getVersion()), NamedTextColor.YELLOW))
                );
                return true;
            }
            case "give" -> {
                if(!sender.hasPermission("selvitro.admin.give") && !sender.isOp()){ sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED)); return true; }
                // Needs at least the subcommand, a player and a mob, so args.length 3 is the
                // minimum. A fourth argument is the optional amount.
                if(args.length < 3){ sender.sendMessage(Component.text("Usage: /" + label + " give <player> <mob> [amount]", NamedTextColor.YELLOW)); return true; }
                // Looks up an online player by full name. A partial name yields null and the
                // "Player not found" reply.
                Player target = Bukkit.getPlayerExact(args[1]);
                if(target == null){ sender.sendMessage(Component.text("Player not found.", NamedTextColor.RED)); return true; }

                EntityType type;
                try{
                    // "empty-spawner" maps to a null type, meaning a spawner with no mob. Any
                    // other value is uppercased and looked up: "zombie" becomes ZOMBIE, while
                    // "zomb" throws and is reported as an unknown mob.
                    if(args[2].equalsIgnoreCase("empty-spawner")) type = null;
                    else type = EntityType.valueOf(args[2].toUpperCase(Locale.ROOT));
                } catch(IllegalArgumentException ex){
                    sender.sendMessage(Component.text("Unknown mob type.", NamedTextColor.RED)); return true;
                }
                // The amount defaults to 1 when the fourth argument is absent.
                int amount = 1;
                if(args.length >= 4){
                    // The parsed amount has a floor of 1: "0" and "-5" both become 1, "16" stays
                    // 16. Text or numbers beyond int range fail to parse and are rejected.
                    try{ amount = Math.max(1, Integer.parseInt(args[3])); }
                    catch(NumberFormatException ex){ sender.sendMessage(Component.text("Invalid amount.", NamedTextColor.RED)); return true; }
                }
                // check premium
                LicenseRecord licenseRecord = plugin.getLicenseRecord();
                // The premium flag is read from the current license record when the spawner is
                // built. The whole amount is passed in a single build call.
                ItemStack spawner =  SpawnerBuilder.buildSpawner(target, type, amount, false, licenseRecord.isPremiumUser());
                // addItem returns whatever did not fit, keyed by argument index.
                Map<Integer, ItemStack> leftovers = target.getInventory().addItem(spawner);
                // Each leftover stack is dropped at the target's feet, so a full inventory loses
                // nothing.
                for(ItemStack drop : leftovers.values()){
                    target.getWorld().dropItemNaturally(target.getLocation(), drop);
                }
                // The text uses section-sign colour codes, which Utilities.buildComponent turns
                // into a component. A null type is shown as "empty".
                String msg = "§aGave §f" + target.getName() + " §ax" + amount + " " + (type == null ? "empty" : type.name().toLowerCase(Locale.ROOT)) + " spawner(s).";
                sender.sendMessage(Utilities.buildComponent(msg));
                return true;
            }
            case "setdroprate" -> {
                if(!sender.hasPermission("selvitro.admin.set.droprate") && !sender.isOp()){ sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED)); return true; }
                // The usage puts the mob first, but the rate is parsed first, so a bad rate is
                // reported before a bad mob name.
                if(args.length < 3){ sender.sendMessage(Component.text("Usage: /" + label + " setdroprate <mob> <-1|0-100>", NamedTextColor.YELLOW)); return true; }
                double rate;
                try{
                    // Parsed as a whole number, then clamped to -1..100: "150" becomes 100, "-7"
                    // becomes -1, and "42.5" fails to parse. The result is stored as a double, so
                    // the reply reads "100.0%".
                    Integer parsed = Integer.parseInt(args[2]);
                    // -1 disables the drop, otherwise clamp to 0-100
                    rate = Math.max(-1, Math.min(100, parsed));
                } catch(NumberFormatException ex){
                    sender.sendMessage(Component.text("Invalid rate.", NamedTextColor.RED)); return true;
                }

                EntityType type;
                try{ 
                    if(args[1].equalsIgnoreCase("empty-spawner")) type = null; 
                    else type = EntityType.valueOf(args[1].toUpperCase(Locale.ROOT)); 
                }
                catch (IllegalArgumentException ex){ sender.sendMessage(Component.text("Unknown mob type.", NamedTextColor.RED)); return true; }

                // A null type is passed on for empty-spawner. ConfigManager decides how the rate
                // is kept.
                config.setPerTypeDropRate(type, rate);
                // After clamping, -1 is the only negative value, so this branch is exactly the
                // disabled case.
                if(rate < 0){
                    sender.sendMessage(Component.text((type == null ? "empty" : type.name().toLowerCase(Locale.ROOT)) + " drop rate DISABLED.", NamedTextColor.GREEN));
                } else {
                    sender.sendMessage(Component.text((type == null ? "empty" : type.name().toLowerCase(Locale.ROOT)) + " drop rate set to " + rate + "%.", NamedTextColor.GREEN));
                }
                return true;
            }
            // Switches debug logging on the live ConfigManager.
            case "debug" -> {
                if(!sender.hasPermission("selvitro.admin.debug") && !sender.isOp()){ sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED)); return true; }
                if(args.length < 2){ sender.sendMessage(Component.text("Usage: /" + label + " debug <on|off>", NamedTextColor.YELLOW)); return true; }
                boolean on;
                // Only "on" or "off" in any case are accepted. Anything else repeats the usage.
                if(args[1].equalsIgnoreCase("on")) on = true; else if(args[1].equalsIgnoreCase("off")) on = false; else { sender.sendMessage(Component.text("Usage: /" + label + " debug <on|off>", NamedTextColor.YELLOW)); return true; }
                // The reply that follows assumes the setter succeeded.
                config.setDebug(on);
                sender.sendMessage(Component.text("Debug mode " + (on ? "enabled" : "disabled") + ".", NamedTextColor.GREEN));
                return true;
            }
            // Sends the in-memory configuration to the sender.
            case "dumpconfig" -> {
                if(!sender.hasPermission("selvitro.admin.dumpconfig") && !sender.isOp()){ sender.sendMessage(Component.text("You don't have permission.", NamedTextColor.RED)); return true; }
                LicenseRecord licenseRecord = plugin.getLicenseRecord();
                // The snapshot string is built with the current premium flag, then parsed into one
                // component.
                String configSnapshot = Utilities.buildConfigSnapshotString(config, licenseRecord.isPremiumUser());
                Component snapshotComponent = Utilities.buildComponent(configSnapshot);
                sender.sendMessage(snapshotComponent);
                return true;
            }
            // Checks run in this order: permission, premium, economy setting, argument count,
            // player sender, mob, quantity. A console sender with correct arguments therefore gets
            // the premium or economy message before the player-only one.
            case "transform" -> {
                if(!sender.hasPermission("selvitro.command.transform") && !sender.isOp()){
                    String msg =     "&cYou don't have permission to use this command.\n";
                    String msg2 = "&ePlease ask administrators to grant you permission \"selvitro.command.transform\".";
                    sender.sendMessage(Utilities.buildComponent(msg + msg2));
                    return true;
                }
                // check if this user has patreon version of this plugin enabled or not
                if(!plugin.getLicenseRecord().isPremiumUser()){
                    // Sent when the license record reports no premium user. The command stops
                    // here.
                    String msg =     "&cSorry but this feature is reserved for patreon members only.\n";
                    String msg2 = "&dIf you'd like to unlock all features of this plugin, please consider supporting this project on Patreon \uD83D\uDC96";
                    Component msgComponent = Utilities.buildComponent(msg + msg2);
                    sender.sendMessage(msgComponent);
                    return true;
                }
                // check if economy is enabled in config or not
                if(!config.settings.economyEnabled){
                    // Gated on config.settings.economyEnabled, the same flag the shop branch
                    // checks.
                    String msg =  "&4You can't use this command because the economy setting in config is disabled!\n";
                    String msg2 = "&cTo use this command you must enable the economy setting first.";
                    sender.sendMessage(Utilities.buildComponent(msg + msg2));
                    return true;
                }
                // Accepts two or three arguments: "transform zombie" gives quantity 1, "transform
                // zombie 5" gives quantity 5, and a fourth argument is rejected.
                if(args.length > 3 || args.length < 2){
                    String msg1 =    "&cWrong input.\n";
                    String msg2 = "&aUsage: /ssx transform mob-type quantity\n"; 
                    String msg3 =    "&fPlease try again.";
                    sender.sendMessage(Utilities.buildComponent(msg1 + msg2 + msg3));
                    return true;
                }
                // valid input, now check if it's player or not
                if(sender instanceof Player player){
                    EntityType type;
                    try {
                        // Same mob parsing as give: "empty-spawner" becomes null, any other value
                        // is looked up uppercased.
                        if(args[1].equalsIgnoreCase("empty-spawner")) type = null;
                        else type = EntityType.valueOf(args[1].toUpperCase(Locale.ROOT));
                    } catch (IllegalArgumentException ex){
                        String badType = (args != null && args.length > 1) ? args[1] : "Unknown";
                        sender.sendMessage(Utilities.buildComponent("&4Unknown mob type \"&f" + badType + "&4\". &cPlease try a valid mob type."));
                        return true;
                    }
                    // Quantity defaults to 1 when only the mob is given.
                    int quantity = 1;
                    // With a third argument, values below 1 become 1. No upper bound is applied
                    // here.
                    if(args.length == 3) {
                        try {
                            quantity = Integer.parseInt(args[2]);
                            quantity = Math.max(1, quantity);
                        } catch (NumberFormatException ex) {
                            sender.sendMessage(Utilities.buildComponent("&cQuantity must be a number."));
                            return true;
                        }
                    }
                    // everything is fine
                    TransformCommand transformCommand = new TransformCommand(plugin, config, player, type, quantity);
                    // TransformCommand performs the transformation. This branch returns true
                    // whatever it does.
                    transformCommand.executeTransform();
                    return true;
                } else {
                    String msg = "&cSorry but this is a player command and can't be ran in the console.";
                    Component msgComponent = Utilities.buildComponent(msg);
                    sender.sendMessage(msgComponent);
                    return true;
                }

            }
            // Checks run as permission, economy setting, argument count, player sender. Unlike
            // transform, there is no premium check.
            case "shop" -> {
                if(!sender.hasPermission("selvitro.command.shop") && !sender.isOp()){
                    String msg =     "&cYou don't have permission to use this command.\n";
                    String msg2 = "&ePlease ask administrators to grant you permission \"selvitro.command.shop\".";
                    sender.sendMessage(Utilities.buildComponent(msg + msg2));
                    return true;
                }
                // check if economy is enabled in config or not
                if(!config.settings.economyEnabled){
                    String msg =  "&4You can't use this command because the economy setting in config is disabled!\n";
                    String msg2 = "&cTo use this command you must enable the economy setting first.";
                    sender.sendMessage(Utilities.buildComponent(msg + msg2));
                    return true;
                }
                // "shop" alone or with one extra word is accepted, and the extra word is ignored.
                // "shop a b" has three arguments and is rejected.
                if(args.length > 2){
                    String msg1 =    "&cWrong input.\n";
                    String msg2 = "&aUsage: /ssx shop\n"; 
                    String msg3 =    "&fPlease try again.";
                    sender.sendMessage(Utilities.buildComponent(msg1 + msg2 + msg3));
                    return true;
                }
                // valid input, now check if it's player or not
                if(sender instanceof Player player){
                    // A new ShopCommand is built for each invocation with the current config and
                    // then opens the shop screen.
                    ShopCommand shopCommand = new ShopCommand(plugin, config, player);
                    shopCommand.executeShop();
                    return true;
                } else {
                    String msg = "&cSorry but this is a player command and can't be ran in the console.";
                    Component msgComponent = Utilities.buildComponent(msg);
                    sender.sendMessage(msgComponent);
                    return true;
                }

            }
            // Needs no permission.
            case "perms" -> {
                sender.sendMessage(Component.text("SelviTro permissions:", NamedTextColor.AQUA));
                // Only players get the per-node list. A console sender sees just the header and
                // the closing line.
                if(sender instanceof Player p){
                    // A fixed list of node strings, each checked literally with hasPermission on
                    // the player.
                    String[] nodes = new String[]{
                        "selvitro.break.*",
                        "selvitro.break.any",
                        "selvitro.drop.*",
                        "selvitro.bonusdrop.*",
                        "selvitro.admin.reload",
                        "selvitro.admin.give",
                        "selvitro.admin.set.droprate",
                        "selvitro.admin.debug",
                        "selvitro.admin.dumpconfig",
                        "selvitro.craft.*",
                        "selvitro.craft.empty-spawner",
                        "selvitro.bonus.craftprice.empty-spawner",
                        "selvitro.bonus.craftprice.*",
                        "selvitro.transform.*",
                        "selvitro.transform.any",
                        "selvitro.transform.bonusprice.empty-spawner",
                        "selvitro.transform.bonusprice.*"
                    };
                    // One line per node, showing true in green or false in red.
                    for(String node : nodes){
                        boolean has = p.hasPermission(node);
                        sender.sendMessage(
                            Component.text(" - ", NamedTextColor.GRAY)
                                .append(Component.text(node + ": ", NamedTextColor.WHITE))
                                .append(Component.text(String.valueOf(has), has ? NamedTextColor.GREEN : NamedTextColor.RED))
                        );
                    }
                }
                // Sent to every sender, players included.
                sender.sendMessage(Component.text("(Console has all permissions by default)", NamedTextColor.GRAY));
                return true;
            }
            default -> {
                sendHelp(sender, label);
                return true;
            }
        }
    }

    /**
     * Completion depends on how many arguments are present. Any position not handled below gets an
     * empty list.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The first five entries are always offered. The rest are added only when the sender holds
        // the matching permission node.
        if(args.length == 1){
            List<String> subs = new ArrayList<>();
            subs.addAll(Arrays.asList("help","ver","version","about","perms"));
            if(sender.hasPermission("selvitro.admin.reload")) subs.add("reload");
            if(sender.hasPermission("selvitro.admin.give")) subs.add("give");
            if(sender.hasPermission("selvitro.admin.set.droprate")) subs.add("setdroprate");
            if(sender.hasPermission("selvitro.admin.debug")) subs.add("debug");
            if(sender.hasPermission("selvitro.admin.dumpconfig")) subs.add("dumpconfig");
            if(sender.hasPermission("selvitro.admin.verify_patreon_license")) subs.add("verify_patreon_license");
            if(sender.hasPermission("selvitro.admin.remove_license_records")) subs.add("remove_license_records");
            if(sender.hasPermission("selvitro.command.transform")) subs.add("transform");
            if(sender.hasPermission("selvitro.command.shop")) subs.add("shop");
            // Prefix match on the lowercased input. With both reload and remove_license_records
            // allowed, "re" yields both, and an empty prefix yields the whole list.
            String prefix = args[0].toLowerCase(Locale.ROOT);
            return subs.stream().filter(s -> s.startsWith(prefix)).collect(Collectors.toList());
        } else if(args.length >= 2) {
            // An arrow switch, so cases do not fall through. A branch whose inner conditions all
            // miss drops to the final empty list.
            switch(args[0].toLowerCase(Locale.ROOT)) {
                case "give" -> {
                    if(args.length == 2) {
                        String p = args[1].toLowerCase(Locale.ROOT);
                        // Names of online players whose lowercased name starts with the lowercased
                        // input.
                        return Bukkit.getOnlinePlayers().stream().map(Player::getName).filter(n -> n.toLowerCase(Locale.ROOT).startsWith(p)).collect(Collectors.toList());
                    } else if(args.length == 3) {
                        // The third argument of give is the mob, so the living types plus
                        // empty-spawner are suggested.
                        return entityTypeCompletions(args[2]);
                    } else if(args.length == 4) {
                        // Fixed amount suggestions, not filtered by what was typed.
                        return Arrays.asList("1", "2", "4", "8", "16", "64");
                    }
                }
                // For transform the mob comes second and the quantity third, one position earlier
                // than in give.
                case "transform" -> {
                    if(args.length == 2) {
                        return entityTypeCompletions(args[1]);
                    } else if(args.length == 3) {
                        return Arrays.asList("1", "2", "4", "8", "16", "64");
                    }
                }
                // For setdroprate the mob comes second and the rate third.
                case "setdroprate" -> {
                    if(args.length == 2) {
                        List<String> opts = new ArrayList<>();
                        opts.addAll(entityTypeCompletions(args[1]));
                        return opts;
                    } else if(args.length == 3) {
                        // Fixed rate suggestions covering the disable value and the ends of the
                        // 0..100 range.
                        return Arrays.asList("-1","0","25","50","75","100");
                    }
                }
                case "debug" -> {
                    if(args.length == 2) {
                        String p = args[1].toLowerCase(Locale.ROOT);
                        // Filters the two states by the typed prefix, so "o" yields both and "of"
                        // yields off.
                        return Arrays.asList("on","off").stream().filter(o -> o.startsWith(p)).collect(Collectors.toList());
                    }
                }
            }
        }
        // Returning an empty list offers no suggestions, rather than Bukkit's default list of
        // player names.
        return List.of();
    }

    /**
     * Prints each entry with the label as typed, so an alias appears in the help it produced.
     */
    private void sendHelp(CommandSender sender, String label){
        sender.sendMessage(Component.text("SelviTro commands:", NamedTextColor.AQUA));
        sender.sendMessage(Component.text("/" + label + " reload", NamedTextColor.YELLOW).append(Component.text(" - Reload the config", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/" + label + " ver", NamedTextColor.YELLOW).append(Component.text(" - Show plugin version", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/" + label + " about", NamedTextColor.YELLOW).append(Component.text(" - About this plugin", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/" + label + " give <player> <mob> [amount]", NamedTextColor.YELLOW).append(Component.text(" - Give typed spawner", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/" + label + " setdroprate <mob> <-1|0-100>", NamedTextColor.YELLOW).append(Component.text(" - Set drop rate (-1 disables)", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/" + label + " debug <on|off>", NamedTextColor.YELLOW).append(Component.text(" - Toggle debug logging", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/" + label + " dumpconfig", NamedTextColor.YELLOW).append(Component.text(" - Print in-memory config snapshot", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/" + label + " perms", NamedTextColor.YELLOW).append(Component.text(" - Show your SSX permissions", NamedTextColor.GRAY)));
    }

    /**
     * Shared by give, transform and setdroprate. It matches on the lowercased prefix.
     */
    private List<String> entityTypeCompletions(String prefix){
        String p = prefix.toLowerCase(Locale.ROOT);
        // isAlive keeps only living entity types, leaving out items, projectiles and similar
        // non-living types.
        List<EntityType> livingTypes = Arrays.stream(EntityType.values())
            .filter(EntityType::isAlive)
            .toList();
        // Wrapped in an ArrayList because Stream.toList returns an unmodifiable list, and
        // empty-spawner may be appended next.
        List<String> completions = new ArrayList<>(livingTypes.stream().map(et -> et.name().toLowerCase(Locale.ROOT)).filter(n -> n.startsWith(p)).toList());
        // surface meta option as suggestion
        if("empty-spawner".startsWith(p)) completions.add("empty-spawner");
        return completions;
    }
}
