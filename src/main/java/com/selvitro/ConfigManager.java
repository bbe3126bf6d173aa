package com.selvitro;

import com.selvitro.constructors.EmptySpawnerRates;
import com.selvitro.constructors.MessageConstructor;
import com.selvitro.constructors.SettingsConstructor;
import com.selvitro.constructors.SpawnerDisplayData;
import com.selvitro.util.Utilities;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.TileState;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

/** Loads/holds all configuration: messages, worlds, sounds, enchants, eligible tools,
 * craft/transform pricing, drop rates. Also resolves aliases and command registration.
 */
public class ConfigManager {
    public final SelviTro plugin;
    public SettingsConstructor settings; // holds default/global flags and limits

    public MessageConstructor messages;

    public Map<String, Integer> eligibleEnchantments; // enchant key -> min level (lowercased keys)
    public Set<Material> eligibleTools; // tools allowed to drop spawners (empty if NO_TOOL_REQUIRED)

    public List<Sound> successDropSounds; // sounds played on success drop
    public List<Sound> failDropSounds; // sounds played on fail

    public Map<EntityType, Double> perMobCraftBase; // base craft price overrides per mob

    public Map<EntityType, Double> explosionDropRates; // per-mob explosion drop %

    public List<String> commandsOnSuccessfulBreak; // commands to run when mining succeeds
    public List<String> commandsOnFailedBreak; // commands to run when mining fails
    public List<String> commandsOnSuccessfulExplosionBreak; // commands to run when explosive mining succeeds
    public List<String> commandsOnFailedExplosionBreak; // commands to run when explosive mining fails

    public Map<EntityType, SpawnerDisplayData> spawnerNames; // custom spawner display names/lore

    public double globalTransformPrice; // default transform price
    public Map<EntityType, Double> perMobTransformBase; // per mob transform overrides

    public EmptySpawnerRates emptySpawnerRates; // base rates/prices for "empty-spawner"

    public Map<EntityType, Double> perTypeDropRate; // per-mob break drop rates

    public FileConfiguration patreonConfig;
    public FileConfiguration shopConfig;

    public Set<String> aliases;

    public boolean isAEEnabled;


    /** Constructs with plugin reference and initial reload. */
    public ConfigManager(SelviTro plugin) {
        this.plugin = plugin;
        reload();
    }

    /** Reloads all configuration values and dependent services. */
    public void reload() {
        // The default files are written first, then the config is re-read from disk. This way
        // settings and every loader below see the current file rather than a cached copy.
        plugin.saveDefaultConfig();
        Utilities.provisionBundledResources(plugin);
        plugin.reloadConfig();
        // Settings are rebuilt before the loaders, because loadTransformPricing and
        // loadEligibleTools write flags into this object.
        settings = new SettingsConstructor(plugin);

        loadMessages();
        
        // This must exist before the load* calls below, because each of them writes its
        // "empty-spawner" entry into it instead of into the per-mob maps.
        emptySpawnerRates = new EmptySpawnerRates();
        
        loadCraftPricing();
        loadTransformPricing();
        loadDropRates();
        loadCommandLists();
        loadExplosionDropRates();
        loadPatreonConfig();
        loadShopConfig();
        loadEligibleTools();
        loadDropSounds();
        loadEligibleEnchantments();
        loadSpawnerNamesConfig();
        // Runs after settings exist, so the resolved type is stored on the fresh settings object.
        defaultSpawnerResolver();  // Validate/resolve fallback entity once
        checkAEEnabled();

        // Resolve/re-register aliases after a 5 tick delay
        Bukkit.getScheduler().runTaskLater(plugin, () -> resolveAliases(plugin, plugin.getConfig()), 5L);

        if (settings.debug) {
            Utilities.sendMessage(plugin, null, "&a\ud83e\udeb2 SelviTro debug logging is ENABLED");
        }
    }

    /** Loads shops.yml and scans spawner-names section. */
    private void loadShops() {
        File file = new File(plugin.getDataFolder(), "shops.yml");
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = cfg.getConfigurationSection("spawner-names");
    }

    /** Loads spawner-names.yml mapping EntityType -> display {name, lore}. */
    private void loadSpawnerNamesConfig() {
        spawnerNames = new HashMap<>();
        File file = new File(plugin.getDataFolder(), "spawner-names.yml");
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
    
        ConfigurationSection section = cfg.getConfigurationSection("spawner-names");
        // Returns without logging when the section is missing, leaving the map empty.
        if (section == null) return;
    
        for (String key : section.getKeys(false)) {
            EntityType type;
            try {
                type = EntityType.valueOf(key.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                continue;
            }
    
            // The name is null when absent, and the lore is an empty list when absent. Unknown
            // entity keys are skipped without a warning.
            String name = cfg.getString("spawner-names." + key + ".name");
            List<String> lore = cfg.getStringList("spawner-names." + key + ".lore");
            // Keys that differ only in case map to the same type; the later one in the section
            // wins.
            spawnerNames.put(type, new SpawnerDisplayData(name, lore));
        }

        plugin.getLogger().info("\ud83d\udfe2 Loaded spawner names for " + spawnerNames.size() + " entity types from spawner-names.yml");
    }

    /** Loads eligible-enchantments map (name -> min level) and logs a summary. */
    public void loadEligibleEnchantments() {
        eligibleEnchantments = new HashMap<>();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("eligible-enchantments");
        if (section == null) return;

        for (String keyName : section.getKeys(false)) {
            if (keyName.length() == 0) continue;
            Integer enchantmentLevel;
            // getInt returns 0 for a missing or non-integer value, so "silk_touch: 0" or a
            // non-numeric level is stored as level 1.
            enchantmentLevel = section.getInt(keyName) != 0 ? section.getInt(keyName) : 1;
            // Keys that differ only in case collapse to one entry; the later one in the section
            // wins.
            eligibleEnchantments.put(keyName.toLowerCase(Locale.ROOT), enchantmentLevel);
        }


        if (eligibleEnchantments.isEmpty()) {
            plugin.getLogger().info("\ud83d\udfe1 No required enchantments configured.");
            return;
        }

        // HashMap order is not preserved, so the logged order can differ from the file.
        String eList = eligibleEnchantments.entrySet().stream()
            .map(e -> e.getKey() + ":" + e.getValue())
            .reduce((a, b) -> a + ", " + b)
            .orElse("None");
        plugin.getLogger().info("\ud83d\udfe2 Loaded required enchantments: " + eList);
        
    }

    /** Loads eligible-tools list and special NO_TOOL_REQUIRED flag, then logs results. */
    private void loadEligibleTools() {
        eligibleTools = new HashSet<>();
        List<String> toolKeys = plugin.getConfig().getStringList("eligible-tools");
        if (toolKeys == null) return;

        for (String raw : toolKeys) {
            if (raw == null || raw.trim().isEmpty()) continue;

            // NO_TOOL_REQUIRED wins wherever it appears in the list. Tools added before it are
            // discarded, and entries after it are not read. This method only ever sets the flag to
            // true.
            if (raw.equalsIgnoreCase("NO_TOOL_REQUIRED")) {
                plugin.getLogger().info("\u26a0\ufe0f \"NO_TOOL_REQUIRED\" flag found. No tool will be required to mine spawners.");
                eligibleTools.clear();
                settings.noToolRequiredFlag = true;
                break;
            }

            String normalized = raw.trim().toUpperCase(Locale.ROOT);
            Material material = Material.matchMaterial(normalized);
            if (material == null) {
                plugin.getLogger().warning("\u274c Unknown material in eligible-tools: " + raw);
                continue;
            }
            eligibleTools.add(material);
        }

        if (eligibleTools.isEmpty() && !settings.noToolRequiredFlag) {
            String msg1 =
                "\u26a0\ufe0f No eligible tools configured! No spawners will be dropped!";
            String msg2 =
                "If you intend to have no tool requirement, please set eligible-tools to [\"NO_TOOL_REQUIRED\"] in the config.";
            plugin.getLogger().warning(msg1 + msg2);
        }

        if (eligibleTools.size() > 0 && !settings.noToolRequiredFlag) {
            String toolList = eligibleTools.stream()
            .map(Enum::name)
            .reduce((a, b) -> a + ", " + b)
            .orElse("None");
            plugin.getLogger().info("\ud83d\udfe2 Loaded eligible tools: " + toolList);
        }
    }

    /** Loads drop sounds (success/fail) and resolves each to a Sound. */
    private void loadDropSounds() {
        successDropSounds = new ArrayList<>();
        failDropSounds = new ArrayList<>();

        List<String> successRaw = plugin.getConfig().getStringList("sound-on-success-drop");
        if (successRaw == null) {
            successRaw = new ArrayList<>();
            String errMsg = "&cWarning! \"sound-on-success-drop\" section was not found! Please verify the integrity of your file!";
            Utilities.sendMessage(plugin, null, errMsg);
        }

        List<String> failRaw = plugin.getConfig().getStringList("sound-on-fail-drop");
        if (failRaw == null) {
             failRaw = new ArrayList<>();
            String errMsg = "&cWarning! \"sound-on-fail-drop\" section was not found! Please verify the integrity of your file!";
            Utilities.sendMessage(plugin, null, errMsg);
        
        }

        // Resolve each entry to a Sound and log unknown keys
        for (String raw : successRaw) {
            Sound sound = parseSound(raw);
            if (sound != null) successDropSounds.add(sound);
        }
        for (String raw : failRaw) {
            Sound sound = parseSound(raw);
            if (sound != null) failDropSounds.add(sound);
        }
    }

    /** Resolves a config sound string (namespaced key or short) to Bukkit Sound. */
    private Sound parseSound(String raw) {
        if (raw == null) return null;
        String normalized = raw.trim();
        if (normalized.isEmpty()) return null;

        NamespacedKey key = resolveSoundKey(normalized);
        if (key == null) {
            plugin.getLogger().warning("Invalid sound key format in config: " + raw);
            return null;
        }

        Sound sound = Registry.SOUNDS.get(key);
        if (sound == null) {
            plugin.getLogger().warning("Unknown sound name in config: " + raw + " (resolved key " + key + ")");
            return null;
        }
        return sound;
    }

    /** Accepts either full key (namespace:key) or a simple name and returns NamespacedKey. */
    private NamespacedKey resolveSoundKey(String raw) {
        // Keys already in valid lowercase form, such as "entity.experience_orb.pickup" or
        // "minecraft:block.note_block.bell", are used as written. A lowercase enum-style name like
        // "entity_player_levelup" also parses here, so it is never converted and fails the
        // registry lookup.
        NamespacedKey direct = NamespacedKey.fromString(raw);
        if (direct != null) return direct;

        // Reached only when direct parsing fails, e.g. for uppercase input.
        // "ENTITY_PLAYER_LEVELUP" becomes "minecraft:entity.player.levelup". Every underscore
        // turns into a dot, so names whose real key keeps an underscore do not resolve this way.
        String lower = raw.toLowerCase(Locale.ROOT);
        if (lower.indexOf(':') < 0) {
            lower = "minecraft:" + lower.replace('_', '.');
        }
        return NamespacedKey.fromString(lower);
    }

    /** Loads per-mob base transform prices and related toggles. */
    private void loadTransformPricing() {
        perMobTransformBase = new HashMap<>();
        // Defaults to true when the key is missing.
        settings.allowEggTransform = plugin.getConfig().getBoolean("allow-spawn-egg-transform", true);
        globalTransformPrice = plugin.getConfig().getDouble("global-transform-price", 0.0);

        ConfigurationSection transformBaseSec = plugin.getConfig().getConfigurationSection("per-mob-transform-price-modifiers");
        if (transformBaseSec == null) return;

        for (String key : transformBaseSec.getKeys(false)) {
            try {
                double val = transformBaseSec.getDouble(key);

                // "empty-spawner" goes to emptySpawnerRates, not the per-mob map.
                if ("empty-spawner".equalsIgnoreCase(key)) {
                    emptySpawnerRates.transformPrice = val;
                    continue;
                }

                EntityType entityType = EntityType.valueOf(key.toUpperCase());
                perMobTransformBase.put(entityType, val);
            } catch (IllegalArgumentException ignored) {

            }
        }

    }

    /** Returns effective transform modifier (prefers largest surcharge, else most negative). */
    public double getTransformModifier(Player player, EntityType type) {
        String targetMobKey = (type == null) ? "empty-spawner" : type.name().toLowerCase(Locale.ROOT);

        double highestPositiveSurcharge = Double.NEGATIVE_INFINITY;
        double mostNegativeDiscount = Double.POSITIVE_INFINITY;

        // Nodes have the form selvitro.transform.bonusprice.<mob>.<value>, where <mob> is
        // the lowercase enum name, "*" or "any". Any positive value beats every negative one: +10,
        // +25 and -30 give 25. Zero is ignored. The player must be non-null.
        for (PermissionAttachmentInfo permInfo : player.getEffectivePermissions()) {
            String node = permInfo.getPermission();
            if (node == null) continue;
            String lower = node.toLowerCase(Locale.ROOT);
            if (!lower.startsWith("selvitro.transform.bonusprice.")) continue;

            int lastDot = lower.lastIndexOf('.');
            if (lastDot <= 0 || lastDot == lower.length() - 1)
                continue;

            // The value is whatever follows the last dot, so it must be a whole number.
            // "...zombie.12.5" is read as mob "12" with value "5" and does not match zombie.
            String valuePart = lower.substring(lastDot + 1);
            String beforeVal = lower.substring(0, lastDot);
            int mobDot = beforeVal.lastIndexOf('.');
            if (mobDot <= 0 || mobDot == beforeVal.length() - 1)
                continue;

            String mobPart = beforeVal.substring(mobDot + 1);
            if (!(mobPart.equals(targetMobKey) || mobPart.equals("*") || mobPart.equals("any"))) continue;

            try {
                double modifierValue = Double.parseDouble(valuePart);
                if (modifierValue > 0.0) {
                    if (modifierValue > highestPositiveSurcharge) highestPositiveSurcharge = modifierValue;
                } else if (modifierValue < 0.0) {
                    if (modifierValue < mostNegativeDiscount) mostNegativeDiscount = modifierValue;
                }
            } catch (NumberFormatException ignored) {

            }
        }

        if (highestPositiveSurcharge != Double.NEGATIVE_INFINITY) return highestPositiveSurcharge;
        if (mostNegativeDiscount != Double.POSITIVE_INFINITY)     return mostNegativeDiscount;
        return 0.0;
    }

    /** Loads explosion drop rates per-mob from config. */
    private void loadExplosionDropRates() {
        explosionDropRates = new HashMap<>();

        ConfigurationSection dropsSection = plugin.getConfig().getConfigurationSection("explosion-drops");
        if (dropsSection == null) return;

        for (String key : dropsSection.getKeys(false)) {
            try {
                // Stored as written, without the 0..100 clamp applied to break drop rates. Unknown
                // names are skipped silently.
                double value = dropsSection.getDouble(key);

                if ("empty-spawner".equalsIgnoreCase(key)) {
                    emptySpawnerRates.explosionDropRate = value;
                    continue;
                }

                EntityType entityType = EntityType.valueOf(key.toUpperCase(Locale.ROOT));
                explosionDropRates.put(entityType, value);
            } catch (IllegalArgumentException ignored) {

            }
        }
    }

    /** Returns effective craft modifier using craftprice perms (prefer surcharge). */
    public double getCraftPriceModifier(Player player, @NotNull String mobKey) {
        // Same rules as the transform modifier, with the prefix selvitro.bonus.craftprice.
        // The node is lowercased before comparison, so mobKey has to be lowercase (e.g.
        // "zombie_villager", "empty-spawner") or it never matches.
        double bestPositive = Double.NEGATIVE_INFINITY;
        double bestNegative = Double.POSITIVE_INFINITY;
        for (PermissionAttachmentInfo permissionAttachmentInfo : player.getEffectivePermissions()) {
            String node = permissionAttachmentInfo.getPermission();
            if (node == null)
                continue;
            String lowerCaseNode = node.toLowerCase(Locale.ROOT);
            if (!lowerCaseNode.startsWith("selvitro.bonus.craftprice."))
                continue;
            int lastDot = lowerCaseNode.lastIndexOf('.');
            if (lastDot <= 0 || lastDot == lowerCaseNode.length() - 1)
                continue;
            String valueString = lowerCaseNode.substring(lastDot + 1);
            String beforeVal = lowerCaseNode.substring(0, lastDot);
            int mobDot = beforeVal.lastIndexOf('.');
            if (mobDot <= 0 || mobDot == beforeVal.length() - 1)
                continue;
            String mobPart = beforeVal.substring(mobDot + 1);
            if (!(mobPart.equals(mobKey) || mobPart.equals("*") || mobPart.equals("any")))
                continue;
            try {
                double value = Double.parseDouble(valueString);
                if (value > 0.0) {
                    if (value > bestPositive)
                        bestPositive = value;
                } else if (value < 0.0) {
                    if (value < bestNegative)
                        bestNegative = value;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        if (bestPositive != Double.NEGATIVE_INFINITY)
            return bestPositive;
        if (bestNegative != Double.POSITIVE_INFINITY)
            return bestNegative;
        return 0.0;
    }

    /** Loads per-mob craft base prices from config. */
    private void loadCraftPricing() {
        perMobCraftBase = new HashMap<>();
        ConfigurationSection craftBaseSection = plugin.getConfig().getConfigurationSection("per-mob-craft-price-modifiers");
        if (craftBaseSection == null)  return;

        for (String key : craftBaseSection.getKeys(false)) {
            try {
                double value = craftBaseSection.getDouble(key);

                if ("empty-spawner".equalsIgnoreCase(key)) {
                    emptySpawnerRates.craftPrice = value;
                    continue;
                }

                EntityType entityType = EntityType.valueOf(key.toUpperCase());
                perMobCraftBase.put(entityType, value);
            } catch (IllegalArgumentException ignored) {

            }
        }
    }

    /** Returns bonus drop percentage from perms for mob or empty-spawner. */
    public double getBonusDropFor(Player player, EntityType type) {
        if (player == null)
            return 0.0;

        double bestPositive = Double.NEGATIVE_INFINITY;
        double bestNegative = Double.POSITIVE_INFINITY;

        String wanted = (type == null) ? "empty-spawner" : type.name().toLowerCase(Locale.ROOT);

        // Any positive value beats every negative one, and zero is ignored. A null type looks up
        // "empty-spawner".
        for (PermissionAttachmentInfo permAttInfo : player.getEffectivePermissions()) {
            String node = permAttInfo.getPermission();
            if (node == null)
                continue;

            node = node.toLowerCase(Locale.ROOT);

            String prefix = "selvitro.bonusdrop.";
            if (!node.startsWith(prefix))
                continue;

            // Everything between the prefix and the last dot is the mob part.
            // "selvitro.bonusdrop.zombie.15" gives mob "zombie" and value 15.
            // "...zombie.12.5" gives mob "zombie.12", which matches nothing.
            String tail = node.substring(prefix.length());

            int idx = tail.lastIndexOf('.');
            if (idx <= 0 || idx == tail.length() - 1)
                continue;

            String mobPart = tail.substring(0, idx);
            String permissionValue = tail.substring(idx + 1);

            if (!(mobPart.equals(wanted) || mobPart.equals("*") || mobPart.equals("any")))
                continue;

            try {
                double v = Double.parseDouble(permissionValue);
                if (v > 0.0) {
                    if (v > bestPositive)
                        bestPositive = v;
                } else if (v < 0.0) {
                    if (v < bestNegative)
                        bestNegative = v;
                }
            } catch (NumberFormatException ignored) {

            }
        }

        if (bestPositive != Double.NEGATIVE_INFINITY) {
            return bestPositive;
        }

        if (bestNegative != Double.POSITIVE_INFINITY) {
            return bestNegative;
        }

        return 0.0;
    }

    /** Loads per-type break drop rates from config. */
    private void loadDropRates() {
        perTypeDropRate = new HashMap<>();

        ConfigurationSection section = plugin.getConfig().getConfigurationSection("per-type-drop-rate");
        // The section form (zombie: 50) takes precedence. The list form is read only when no
        // section exists. Values are clamped to 0..100, so 150 becomes 100 and -5 becomes 0. A
        // non-numeric section value reads as 0.
        if (section != null) {
            for (String key : section.getKeys(false)) {
                double value = section.getDouble(key);
                value = Math.max(0, value);
                value = Math.min(100, value);

                if ("empty-spawner".equalsIgnoreCase(key)) {
                    emptySpawnerRates.breakDropRate = value;
                    continue;
                }

                try {
                    EntityType type = EntityType.valueOf(key.toUpperCase(Locale.ROOT));
                    perTypeDropRate.put(type, value);
                } catch (IllegalArgumentException ignored) {

                }
            }
            return;
        }

        java.util.List<?> list = plugin.getConfig().getList("per-type-drop-rate");
        if (list == null)
            return;

        // Only plain string entries such as "zombie:50" are read. A YAML list item written "-
        // zombie: 50" (with a space) parses as a map and is skipped.
        for (Object object : list) {
            if (!(object instanceof String))
                continue;

            String string = (String) object;
            int index = string.indexOf(':');
            // Both the key and the value must be non-empty; ":50" and "zombie:" are skipped.
            if (index <= 0 || index >= string.length() - 1)
                continue;

            String key = string.substring(0, index).trim();
            String valStr = string.substring(index + 1).trim();
            try {
                double dropRateVal = Double.parseDouble(valStr);

                dropRateVal = Math.max(0, dropRateVal);
                dropRateVal = Math.min(100, dropRateVal);
    
                if ("empty-spawner".equalsIgnoreCase(key)) {
                    emptySpawnerRates.breakDropRate = dropRateVal;
                    continue;
                }

                EntityType type = EntityType.valueOf(key.toUpperCase(Locale.ROOT));
                perTypeDropRate.put(type, dropRateVal);
            } catch (Exception ignored) {
            }
        }
    }

    /** Sets (and saves) per-type drop rate in-memory and config. */
    public void setPerTypeDropRate(EntityType type, double rate) {
        // Clamped to 0..100, like loaded rates. It is always written in section form, which
        // loadDropRates reads first.
        rate = Math.max(0, rate);
        rate = Math.min(100, rate);

        // A null type addresses the empty-spawner rate.
        if (type == null) {
            emptySpawnerRates.breakDropRate = rate;
            plugin.getConfig().set("per-type-drop-rate.empty-spawner", rate);
        } else {
            perTypeDropRate.put(type, rate);
            plugin.getConfig().set("per-type-drop-rate." + type.name().toLowerCase(), rate);
        }
        plugin.saveConfig();
    }

    /** Resolves the default spawner drop type setting to an EntityType or none. */
    private void defaultSpawnerResolver() {
        if (settings.defaultSpawnerDropTypeSetting.equals("default")) return; // no selected entity type => default behaviour

        if (settings.defaultSpawnerDropTypeSetting.equals("empty-spawner")) {
            String msg = "&d\ud83d\udfe3 Default spawner drop type has been set to \"empty-spawner\" in the config.\n";
            String msg2 = "&d This will make all spawner drops be \"empty-spawners\".";
            
            Utilities.sendMessage(plugin, null, msg+msg2);
            return;
        }

        try {
            // valueOf is case-sensitive, so only uppercase names like "ZOMBIE" resolve; "zombie"
            // lands in the warning branch. The "default" and "empty-spawner" checks above are
            // case-sensitive too.
            EntityType resolvedType = EntityType.valueOf(settings.defaultSpawnerDropTypeSetting);
            settings.defaultSpawnerDropType = resolvedType;
            String stringType = resolvedType.name().toLowerCase(Locale.ROOT);
            Utilities.sendMessage(plugin, null, "&d\ud83d\udfe3 Default spawner drop type resolved to: " + stringType);

        } catch (IllegalArgumentException | NullPointerException e) {
            String msg1 = "&4\u26a0\ufe0f Invalid entity-type/setting for \"default-spawner-drop-type\", given value: " + settings.defaultSpawnerDropTypeSetting;
            String msg2 = "\n&4Please use a valid Entity Type name, (e.g., ZOMBIE, SKELETON, CREEPER). \nOr try setting the value to \"empty-spawner\" or \"default\" for the default behavior.";

            plugin.getLogger().warning(msg1+msg2);
        }
    }

    /** Resolves (max 5) aliases from config and re-registers the main command. */
    private void resolveAliases(SelviTro plugin, FileConfiguration config) {
        List<String> configuredList = config.getStringList("aliases");
        // Replaced on every run. Aliases are lowercased, so "SSX" and "ssx" count once. The cap is
        // 5 distinct aliases, taken in list order.
        aliases = new HashSet<>();

        // Fallback to a single alias if none configured
        if (configuredList.isEmpty()) {
            configuredList.add("ssx");
        }

        // Normalize to lowercase and cap to 5 aliases
        for (String alias : configuredList) {
            aliases.add(alias.toLowerCase(Locale.ROOT));
            if (aliases.size() >= 5)
                break;
        }

        // Rebuilt from the HashSet, so the registered order need not match the config.
        configuredList = new ArrayList<>(aliases);

        PluginCommand cmd = plugin.getCommand("selvitro");
        if (cmd == null) {
            Utilities.sendMessage(plugin, null, "&cFailed to register command aliases.");
            return;
        }

        // Re-register command with computed aliases
        if (!reregisterCommand(plugin, cmd, configuredList)) {
            Utilities.sendMessage(plugin, null, "&cFailed to register command aliases.");
            return;
        }

        boolean plural = aliases.size() > 1;
        String aliasesNames = aliases.size() > 0 ? String.join(", ", aliases) : "none";
        String successMsg = "&aSuccessfully loaded " + aliases.size()
                + (plural ? " aliases!\n&aConfigured aliases: &9" + aliasesNames
                        : " alias!\n&aConfigured alias: &9" + aliasesNames);

        String failMsg = "&eWarning, no aliases were found in the config.";

        String msg = aliases.size() > 0 ? successMsg : failMsg;
        Utilities.sendMessage(plugin, null, msg);
    }

    /** Unregisters and registers a PluginCommand with new aliases (reflection on CommandMap). */
    private boolean reregisterCommand(JavaPlugin plugin, PluginCommand command, List<String> aliases) {
        try {
            // Get CommandMap from server
            Field commandMapField = org.bukkit.Bukkit.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            CommandMap commandMap = (CommandMap) commandMapField.get(org.bukkit.Bukkit.getServer());

            // Unregistering first, and dropping the command's labels from the map, removes the old
            // aliases before the new ones are set and registered.
            command.unregister(commandMap);
            commandMap.getKnownCommands().values().removeIf(known -> known == command);

            // Set new aliases
            command.setAliases(aliases);
            // Register command again
            commandMap.register(plugin.getPluginMeta().getName(), command);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Loads command lists that run on break success/fail (normal and explosion). */
    private void loadCommandLists() {
        commandsOnSuccessfulBreak = plugin.getConfig().getStringList("commands-on-break.commands-on-success");

        commandsOnFailedBreak = plugin.getConfig().getStringList("commands-on-break.commands-on-fail");

        commandsOnSuccessfulExplosionBreak = plugin.getConfig()
            .getStringList("commands-on-explosion-break.commands-on-success");

        commandsOnFailedExplosionBreak = plugin.getConfig().getStringList("commands-on-explosion-break.commands-on-fail");
    }

    /** Returns true if the block's tile state metadata has our "already mined" tag. */
    public boolean isSpawnerTagged(Block block) {
        BlockState state = block.getState();
        if (state instanceof TileState) {
            TileState tileState = (TileState) state;
            PersistentDataContainer container = tileState.getPersistentDataContainer();
            // Only presence with BYTE type counts; the stored value itself is not checked. This
            // reads a snapshot of the block's tile state.
            return container.has(getAlreadyMinedTagKey(), PersistentDataType.BYTE);
        }
        return false;
    }

    /** Returns true if a spawner item in hand carries the "already mined" tag in BlockStateMeta. */
    public boolean isItemSpawnerTagged(ItemStack item) {
        if (item == null || item.getType() != Material.SPAWNER) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof BlockStateMeta) {
            PersistentDataContainer container = meta.getPersistentDataContainer();
            // Reads the item's own metadata container, not the container of the block state held
            // inside the meta.
            return container.has(getAlreadyMinedTagKey(), PersistentDataType.BYTE);
        }
        return false;
    }

    /** Loads messages.yml via MessageConstructor for in-chat/lore text. */
    private void loadMessages() {
        File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        messages = new MessageConstructor(plugin, YamlConfiguration.loadConfiguration(messagesFile));
    }

    /** Ensures patreon-license.yml exists and loads it. */
    public void loadPatreonConfig() {
        // Provisions again so this method also works when called on its own, outside reload.
        Utilities.provisionBundledResources(plugin);

        File patreonFile = new File(plugin.getDataFolder(), "patreon-license.yml");
        patreonConfig = YamlConfiguration.loadConfiguration(patreonFile);
    }

    /** Ensures bundled resource files exist and loads shops.yml. */
    public void loadShopConfig() {
        Utilities.provisionBundledResources(plugin);

        File shopFile = new File(plugin.getDataFolder(), "shops.yml");
        shopConfig = YamlConfiguration.loadConfiguration(shopFile);
    }

    /** Returns whether a tool is allowed to drop spawners (NO_TOOL_REQUIRED allows all). */
    public boolean isToolAllowed(Material toolType) {
        // The flag is checked before the empty-set test, because NO_TOOL_REQUIRED leaves
        // eligibleTools empty on purpose.
        if (settings.noToolRequiredFlag) return true;           // No tool required flag is enabled
        if (eligibleTools.isEmpty()) return false;              // Blocks without tool if eligibleTools isn't set to NO_TOOL_REQUIRED

        if (toolType == null) return false;                     // No tool was provided
        return eligibleTools.contains(toolType);
    }

    /** Returns effective explosion drop rate (mob -> empty-spawner -> global). */
    public double getExplosionDropRate(EntityType type) {
        if (type == null) {
            // Fallback order for empty spawners: the empty-spawner rate first, then the global
            // rate.
            return (emptySpawnerRates.explosionDropRate != null) ? emptySpawnerRates.explosionDropRate : settings.globalExplosionDropRate;
        }
        Double typedRate = explosionDropRates.get(type);
        return (typedRate != null) ? typedRate : settings.globalExplosionDropRate;
    }

    /** True if config needs spawner tagging (xp, command or sound suppression enabled). */
    public boolean shouldTagAlreadyMinedSpawners() {
        // Tagging is needed as soon as any one of these three features is on.
        return settings.onlyUntaggedSpawnersDropXp || settings.suppressCommandsOnTaggedSpawners
                || settings.suppressSoundsOnAlreadyMinedSpawners;
    }

    /** Returns base transform price for a mob, empty-spawner, or global default. */
    public double getBaseTransformPriceFor(EntityType type) {
        if (type == null) {
            // A null type uses the empty-spawner price if set, otherwise the global price. Mobs
            // without an override also get the global price.
            return (emptySpawnerRates.transformPrice != null) ? emptySpawnerRates.transformPrice : this.globalTransformPrice;
        }
        return perMobTransformBase.getOrDefault(type, globalTransformPrice);
    }

    /** Formats craft price lore using configured decimals and currency symbol. */
    public String formatCraftPriceLore(double amount) {
        // Negative decimals are treated as 0. Locale.ROOT forces a '.' separator with no grouping.
        // With 2 decimals and symbol "$", 1234.5 becomes "$1234.50".
        String fmt = "%." + Math.max(0, settings.price_decimals) + "f";
        String num = String.format(Locale.ROOT, fmt, amount);
        return settings.currency_symbol + num;
    }

    /** Returns base craft price for mob, empty-spawner, or global default. */
    public double getBaseCraftPriceFor(EntityType type) {
        if (type == null) {
            return (emptySpawnerRates.craftPrice != null) ? emptySpawnerRates.craftPrice : this.settings.globalCraftPrice;
        }
        return perMobCraftBase.getOrDefault(type, this.settings.globalCraftPrice);
    }

    /** Returns base break drop rate for mob, empty-spawner, or global default. */
    public double getBaseDropRate(EntityType type) {
        if (type == null) {
            // A null type uses the empty-spawner rate if set, otherwise the global rate.
            if (emptySpawnerRates.breakDropRate != null) {
                return emptySpawnerRates.breakDropRate;
            }
            return settings.globalDropRate;
        }
        return perTypeDropRate.getOrDefault(type, settings.globalDropRate);
    }

    /** Sets debug flag and persists to config. */
    public void setDebug(boolean debug) {
        settings.debug = debug;
        plugin.getConfig().set("debug", debug);
        plugin.saveConfig();
    }

    /** Formats display name for an EntityType, optionally capitalized. */
    public String formatMobDisplay(EntityType type, boolean capitalizeFirstLetter) {
        String formatedMobName = (type != null) ? type.name() : null;
        if (formatedMobName != null) {
            formatedMobName = formatedMobName.toLowerCase(Locale.ROOT);
            if (capitalizeFirstLetter) {
                // Only the very first letter is capitalized: ZOMBIE_VILLAGER becomes "Zombie
                // villager", or "zombie villager" without capitalizing. A null type gives "Empty"
                // or "empty".
                formatedMobName = formatedMobName.substring(0, 1).toUpperCase(Locale.ROOT)
                        + formatedMobName.substring(1);
            }
            formatedMobName = formatedMobName.replace("_", " ");
        }

        String emptyName = capitalizeFirstLetter ? "Empty" : "empty";
        return (formatedMobName != null) ? formatedMobName : emptyName;
    }

    /** Checks whether Advanced Enchantments plugin is present and logs a message. */
    private void checkAEEnabled() {
        // Reset on every reload so a removed plugin is no longer reported. getPlugin finds a
        // loaded plugin even if it is disabled.
        isAEEnabled = false;
        if (Bukkit.getPluginManager().getPlugin("AdvancedEnchantments") != null) {
            Utilities.sendMessage(plugin, null,
                    "&a\ud83d\udd2e Advanced Enchantments plugin detected. SSX will try to detect Advanced Enchantments.");
            isAEEnabled = true;
        }
    }

    // Getters
    /** Returns debug state. */
    public boolean debugOn() {
        return settings.debug;
    }

    /** Namespaced key for the already-mined marker. */
    public NamespacedKey getAlreadyMinedTagKey() {
        // A new key each call, equal by namespace and name. Renaming "already_mined" would leave
        // spawners tagged earlier unrecognized.
        return new NamespacedKey(plugin, "already_mined");
    }

    /** Namespaced key for the spawner name. */
    public NamespacedKey getSpawnerNameKey() {
        // Data stored under this name is read back only while the name stays the same.
        return new NamespacedKey(plugin, "spawner_name");
    }

    /** True if any explosion drop rates are configured. */
    public boolean isExplosionDropsConfigured() {
        // True if any one of the three sources (per-mob, empty-spawner or global) is set.
        return !explosionDropRates.isEmpty() || emptySpawnerRates.explosionDropRate!= null || settings.globalExplosionDropRate != null;
    }

    /** True if the given world is in disabled-worlds. */
    public boolean isWorldDisabled(String worldName) {
        return settings.disabledWorlds.contains(worldName);
    }

    /** Returns map of spawnerNames (EntityType -> SpawnerDisplayData). */
    public Map<EntityType, SpawnerDisplayData> getSpawnerNames() {
        return spawnerNames;
    }
}
