/*
 * Loads config.yml, spawnerNames.yml and a license YAML file into cached fields, and answers the
 * plugin's questions about spawner drop rates, craft and transform prices, tools, enchantments,
 * sounds, commands and debug output. reload() drives loading: it makes sure the files exist,
 * re-reads config.yml, then runs the load steps in a fixed order, each replacing or clearing its
 * own state before filling it. Rate and price lookups choose a per-entity-type value, an
 * empty-spawner value for a null type, or a global fallback. Permission-based modifiers are parsed
 * from the player's effective permission nodes. A few setters write back to config.yml and save
 * it, and runConfigUpgrader merges user values into a newer bundled config.yml.
 */
package com.selvitro.util;

import com.selvitro.SelviTro;
import com.selvitro.constructors.MessageConstructor;
import com.selvitro.constructors.SpawnerDisplayData;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.TileState;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

public class ConfigManager {

    /**
     * Owning plugin; supplies config.yml access, the data folder, the logger and the namespace for
     * the persistent-data keys.
     */
    private final SelviTro plugin;

    // Set when eligible-tools contains NO_TOOL_REQUIRED; spawners can then be
    // broken with any tool.
    private boolean noToolRequiredFlag = false;
    private boolean craftingEnabled;
    private boolean economyEnabled;
    private boolean analyticsDataConsent;
    private boolean dropIronBarsAndEggOnSpawnerDestroy;

    /**
     * Fallback drop rate for types with no per-type or empty-spawner entry; getEffectiveRateFor
     * clamps the rate plus bonus to 0–100.
     */
    private double globalDropRate;
    /**
     * Fallback craft price used by getBaseCraftPriceFor when neither a per-mob nor an
     * empty-spawner value is set.
     */
    private double globalCraftPrice;

    /**
     * Materials accepted by isToolAllowed; left empty when NO_TOOL_REQUIRED is present, since that
     * flag bypasses this set.
     */
    private Set<Material> eligibleTools = new HashSet<>();

    // Sounds loaded from config.yml
    private List<Sound> successDropSounds = new ArrayList<>();
    private List<Sound> failDropSounds = new ArrayList<>();

    /* === Crafting pricing === */
    // Per-mob craft base price modifiers (vanilla EntityType). Missing => use globalCraftPrice.
    private Map<EntityType, Double> perMobCraftBase = new HashMap<>();
    // Global fallback for empty spawner (used when NULL or not matched elsewhere).
    private Double emptySpawnerCraftBaseOverride = null; // "empty-spawner" key maps here.

    /**
     * Base drop rates from per-type-drop-rate, in either section or list form; types absent here
     * fall back to globalDropRate.
     */
    private Map<EntityType, Double> perTypeRate = new HashMap<>();
    /**
     * Drop rate for spawners with no entity type; null means getBaseDropRate falls back to
     * globalDropRate.
     */
    private Double emptySpawnerDropRate = null;

    /**
     * Per-type drop rates used when a spawner is destroyed by an explosion, read from the
     * explosion-drops section.
     */
    private Map<EntityType, Double> explosionDropRates = new HashMap<>();
    private Double explosionEmptySpawnerOverride = null; // "empty-spawner" for explosion context
    /**
     * Boxed so getExplosionDropRate can test it for null; loadGeneralSettings fills it from
     * global-explosion-drop-rate with a default of 100.
     */
    private Double globalExplosionDropRate;

    private boolean preventBreakIfNoConditionsMet;

    private int xpOnSuccess;
    private boolean onlyUntaggedSpawnersDropXp;
    private boolean debug;

    /**
     * World names from disabled-worlds; isWorldDisabled matches them exactly, so case must agree
     * with the world's name.
     */
    private Set<String> disabledWorlds = new HashSet<>();

    /**
     * The four command lists are replaced, not cleared, by loadCommandLists, so a list obtained
     * from a getter before a reload keeps the old commands.
     */
    private List<String> commandsOnSuccessfulBreak = new ArrayList<>();
    private List<String> commandsOnFailedBreak = new ArrayList<>();
    private List<String> commandsOnSuccessfulExplosionBreak = new ArrayList<>();
    private List<String> commandsOnFailedExplosionBreak = new ArrayList<>();

    /**
     * Display name and lore per entity type from spawnerNames.yml; cleared and refilled in place
     * on reload, so the map returned by getSpawnerNames follows reloads.
     */
    private final Map<EntityType, SpawnerDisplayData> spawnerNames = new HashMap<>();

    /**
     * Enchantment to configured level from eligible-enchantments; a level of 0 or a missing number
     * is stored as 1.
     */
    private final Map<Enchantment, Integer> eligibleEnchantments = new HashMap<>();
    /**
     * Read from config-version with a default of 1.0; runConfigUpgrader compares it with the
     * bundled file's version.
     */
    private double configVersion;

    /**
     * Negative values are clamped to 0 by getDelayBetweenCmdExecution.
     */
    private int delayBetweenCommandExecution;
    private float soundVolume;
    private boolean allowEmptySpawnerCraft;
    private boolean allowEggTransform;
    private boolean allowTransformCommand;

    private boolean executeCommandsOnExplosionBreak;
    private int soundRadiusOnExplosion;
    private double globalTransformPrice;
    private boolean suppressCommandsOnTaggedSpawners;
    private boolean suppressSoundsOnAlreadyMinedSpawners;
    private boolean canCreativePlayersCraft;

    /**
     * Transform price per entity type from per-mob-transform-price-modifiers; absent types use
     * globalTransformPrice.
     */
    private Map<EntityType, Double> perMobTransformBase = new HashMap<>();

    /* === Transform (SPAWN_EGG -> spawner) pricing === */
    private Double emptySpawnerTransformValue = null;

    /**
     * Contents of the license file read by loadPatreonConfig; replaced on every reload.
     */
    private FileConfiguration patreonConfig;

    /**
     * Message texts built from config.yml on each reload; the field is replaced with a new
     * instance, so callers should read it each time rather than keep a copy.
     */
    public MessageConstructor messages;


    /**
     * Loads everything during construction, so all getters hold config values as soon as the
     * object exists.
     */
    public ConfigManager(SelviTro plugin) {
        this.plugin = plugin;
        reload();
    }


    public void reload() {
        // Writes the bundled config.yml to the data folder only when no file is there yet, so user
        // edits survive; it must come before reloadConfig so there is a file to read.
        plugin.saveDefaultConfig(); // Ensure exists in plugins folder

        // Provisions the other bundled files before any of them is read by the steps below.
        Utilities.provisionBundledResources(plugin);

        // Re-reads config.yml from disk, discarding the in-memory copy, so every load step below
        // sees the file's current contents.
        plugin.reloadConfig();

        // Order matters: loadTransformPricing re-reads allow-spawn-egg-transform after this step
        // with a default of true, so its result is the one kept, and loadExplosionDropRates reads
        // back the global explosion rate set here.
        loadGeneralSettings();

        loadCraftPricing();

        loadTransformPricing();
        loadCommandLists();

        // Messages are rebuilt from the freshly reloaded config; formatCraftPriceLore reads its
        // decimals and currency symbol from this object.
        messages = new MessageConstructor(plugin, plugin.getConfig());

        loadDropRates();

        loadExplosionDropRates();
        // Provisions bundled resources again before reading the license file.
        loadPatreonConfig();
        loadEligibleTools();
        loadDropSounds();
        loadEligibleEnchantments();
        loadSpawnerNamesConfig();
    }

    private void loadGeneralSettings() {
        // Each read supplies its own default, so a missing key or a value of the wrong type yields
        // the default instead of failing the load.
        configVersion = plugin.getConfig().getDouble("config-version", 1.0);
        craftingEnabled = plugin.getConfig().getBoolean("crafting-enabled", true);
        preventBreakIfNoConditionsMet = plugin.getConfig().getBoolean("prevent-spawner-break-if-no-conditions-met", false);
        allowEmptySpawnerCraft = plugin.getConfig().getBoolean("allow-crafting-empty-spawners", false);
        allowEggTransform = plugin.getConfig().getBoolean("allow-spawn-egg-transform", false);
        allowTransformCommand = plugin.getConfig().getBoolean("allow-transform-command", false);
        economyEnabled = plugin.getConfig().getBoolean("economy-enabled", true);
        analyticsDataConsent = plugin.getConfig().getBoolean("analytics-data-consent", true);
        globalDropRate = plugin.getConfig().getDouble("global-drop-rate", 100.0);
        globalCraftPrice = plugin.getConfig().getDouble("global-craft-price", 0.0);
        globalExplosionDropRate = plugin.getConfig().getDouble("global-explosion-drop-rate", 100.0);
        xpOnSuccess = plugin.getConfig().getInt("xp-on-success", 0);
        onlyUntaggedSpawnersDropXp = plugin.getConfig().getBoolean("only-untagged-spawners-drop-xp", true);
        debug = plugin.getConfig().getBoolean("debug", false);
        // Cleared before refilling so worlds removed from the file stop being disabled after a
        // reload.
        disabledWorlds.clear();
        disabledWorlds.addAll(plugin.getConfig().getStringList("disabled-worlds"));
        dropIronBarsAndEggOnSpawnerDestroy = plugin.getConfig().getBoolean("drop-iron-bars-and-egg-on-spawner-destroy", false);
        soundRadiusOnExplosion = plugin.getConfig().getInt("sound-radius-on-explosion", 0);
        // Narrowed to float from the double read from sound-volume.
        soundVolume = (float) plugin.getConfig().getDouble("sound-volume", 0.2);
        suppressCommandsOnTaggedSpawners = plugin.getConfig().getBoolean("suppress-commands-on-tagged-spawners", false);
        suppressSoundsOnAlreadyMinedSpawners = plugin.getConfig().getBoolean("suppress-sounds-on-already-mined-spawners", false);
        canCreativePlayersCraft = plugin.getConfig().getBoolean("can-creative-players-craft", false);
        executeCommandsOnExplosionBreak = plugin.getConfig().getBoolean("execute-commands-on-explosion-break", false);
        delayBetweenCommandExecution = plugin.getConfig().getInt("delay-between-command-execution", 5);
        if (debug) {
            plugin.getLogger().info("\ud83e\udeb2 SelviTro debug logging is ENABLED");
        }
    }

    private void loadSpawnerNamesConfig() {
        // Cleared first so entity types removed from the file disappear on reload.
        spawnerNames.clear();

        // Read from the data folder, separate from config.yml; when the file has no spawner-names
        // section the method returns early below.
        File file = new File(plugin.getDataFolder(), "spawnerNames.yml");
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);

        ConfigurationSection section = cfg.getConfigurationSection("spawner-names");
        if (section == null) return; // Nothing to load

        for (String key : section.getKeys(false)) {
            EntityType type;
            try {
                // Keys are matched case-insensitively against EntityType constants, e.g.
                // zombie_villager becomes ZOMBIE_VILLAGER; keys that name no type are skipped
                // without a warning.
                type = EntityType.valueOf(key.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
                continue;
            }

            // A missing name is passed on as null and a missing lore as an empty list.
            String name = cfg.getString("spawner-names." + key + ".name");
            List<String> lore = cfg.getStringList("spawner-names." + key + ".lore");
            spawnerNames.put(type, new SpawnerDisplayData(name, lore));
        }

        // Not reached when the spawner-names section is missing, so no count is logged in that
        // case.
        plugin.getLogger().info("\ud83d\udfe2 Loaded spawner names for " + spawnerNames.size() + " entity types from spawnerNames.yml");
    }


    public void loadEligibleEnchantments() {
        // Cleared in place; the map returned by getEligibleEnchantments is this same object and
        // sees the new contents.
        eligibleEnchantments.clear();

        // Enchantments are resolved through Paper's registry, so the config names them by registry
        // key.
        Registry<Enchantment> enchantmentRegistry
                = RegistryAccess.registryAccess().getRegistry(RegistryKey.ENCHANTMENT);

        ConfigurationSection section =
                plugin.getConfig().getConfigurationSection("eligible-enchantments");
        if (section == null) return;

        for (String keyName : section.getKeys(false)) {
            // Lower-cased before parsing; a key without a namespace such as sharpness is read in
            // the minecraft namespace, and text that cannot form a key gives null and a warning.
            NamespacedKey key = NamespacedKey.fromString(keyName.toLowerCase());
            if (key == null) {
                plugin.getLogger().warning("\u26a0\ufe0f Invalid required enchantment key: " + keyName);
                continue;
            }
            Enchantment validatedEnchantment = enchantmentRegistry.get(key);
            if (validatedEnchantment == null) {
                plugin.getLogger().warning("\u26a0\ufe0f Unknown required enchantment: " + keyName);
                continue;
            }

            // getInt returns 0 for a missing or non-numeric value as well as for an explicit 0,
            // and each case is stored as level 1; e.g. sharpness: 3 gives 3, sharpness: 0 gives 1.
            // Negative numbers are kept as given.
            int enchantmentLevel = section.getInt(keyName) != 0
                    ? section.getInt(keyName)
                    : 1;

            eligibleEnchantments.put(validatedEnchantment, enchantmentLevel);
        }

        if (eligibleEnchantments.isEmpty()) {
            plugin.getLogger().info("\ud83d\udfe1 No required enchantments configured.");

        } else {
            // Joins entries as key:level, e.g. sharpness:3, efficiency:1; orElse is not reached
            // because the map is non-empty in this branch.
            String eList = eligibleEnchantments.entrySet().stream()
                    .map(e -> e.getKey().getKey().getKey() + ":" + e.getValue())
                    .reduce((a, b) -> a + ", " + b)
                    .orElse("None");

            plugin.getLogger().info("\ud83d\udfe2 Loaded required enchantments: " + eList);
        }
    }

    private void loadEligibleTools() {
        // The set and the flag are both reset before parsing, so a reload that drops
        // NO_TOOL_REQUIRED restores the tool check.
        eligibleTools.clear();
        List<String> toolKeys = plugin.getConfig().getStringList("eligible-tools");
        noToolRequiredFlag = false;

        for (String raw : toolKeys) {
            if (raw == null || raw.trim().isEmpty()) {
                continue;
            }

            // The flag wins wherever it appears in the list: tools added before it are cleared and
            // later entries are not read.
            if (raw.equalsIgnoreCase("NO_TOOL_REQUIRED")) {
                plugin.getLogger().info("\u26a0\ufe0f \"NO_TOOL_REQUIRED\" flag found. No tool will be required to mine spawners."
                );
                eligibleTools.clear();
                noToolRequiredFlag = true;
                break;
            }

            // Trimmed and upper-cased before matching, so diamond_pickaxe and DIAMOND_PICKAXE
            // resolve to the same material; an unknown name is logged and skipped.
            String normalized = raw.trim().toUpperCase(Locale.ROOT);
            Material mat = Material.matchMaterial(normalized);
            if (mat == null) {
                plugin.getLogger().warning("\u274c Unknown material in eligible-tools: " + raw);
                continue;
            }

            eligibleTools.add(mat);
        }

        // With neither tools nor the flag, isToolAllowed returns false for every tool.
        if (eligibleTools.isEmpty() && !noToolRequiredFlag) {
            String message = "\u26a0\ufe0f No eligible tools configured! No spawners will be dropped!"
                    + "If you intend to have no tool requirement, please set eligible-tools to [\"NO_TOOL_REQUIRED\"] in the config.";
            plugin.getLogger().warning(message);
        }

        // Lists the accepted tools only when the tool check is active.
        if (eligibleTools.size() > 0 && !noToolRequiredFlag) {
            String toolList = eligibleTools.stream()
                    .map(Enum::name)
                    .reduce((a, b) -> a + ", " + b)
                    .orElse("None");

            plugin.getLogger().info("\ud83d\udfe2 Loaded eligible tools: " + toolList);
        }
    }

    /**
     * Resolves a Sound from a string in config.yml.
     */
    private Sound parseSound(String raw) {
        // Null, blank and unparseable entries return null, and loadDropSounds drops them, so one
        // bad entry removes one sound rather than the whole list.
        if (raw == null) return null;
        String normalized = raw.trim();
        if (normalized.isEmpty()) return null;

        // Accepts namespaced keys (e.g., "minecraft:block.anvil.use") or underscore names
        NamespacedKey key = resolveSoundKey(normalized);
        if (key == null) {
            plugin.getLogger().warning("Invalid sound key format in config: " + raw);
            return null;
        }

        // Looks the key up in the sound registry; a well-formed key that names no sound is logged
        // with the resolved key, so the rewrite made by resolveSoundKey is visible.
        Sound sound = Registry.SOUNDS.get(key);
        if (sound == null) {
            plugin.getLogger().warning("Unknown sound name in config: " + raw + " (resolved key " + key + ")");
            return null;
        }
        return sound;
    }

    /**
     * Loads the success/fail drop sound lists from config.yml.
     */
    private void loadDropSounds() {
        // Both lists are cleared in place, so the read-only views handed out by the getters
        // reflect each reload.
        successDropSounds.clear();
        failDropSounds.clear();

        // Each key holds a list; a missing key or a single string value gives an empty list here.
        List<String> successRaw = plugin.getConfig().getStringList("sound-on-success-drop");
        List<String> failRaw = plugin.getConfig().getStringList("sound-on-fail-drop");

        // The stored list keeps the order of the config list.
        for (String raw : successRaw) {
            Sound sound = parseSound(raw);
            if (sound != null) {
                successDropSounds.add(sound);
            }
        }

        for (String raw : failRaw) {
            Sound sound = parseSound(raw);
            if (sound != null) {
                failDropSounds.add(sound);
            }
        }
    }

    /**
     * Resolve common sound identifiers (new or legacy) into a NamespacedKey.
     */
    private NamespacedKey resolveSoundKey(String raw) {
        // Tried first as given; this succeeds for anything that is already a valid key, e.g.
        // minecraft:block.anvil.use or block.anvil.use, and also for lower-case underscore names
        // such as block_anvil_use, which are then looked up unchanged.
        NamespacedKey direct = NamespacedKey.fromString(raw);
        if (direct != null) {
            return direct;
        }

        // Only input that failed direct parsing, such as upper-case enum-style names, reaches this
        // rewrite.
        String lower = raw.toLowerCase(Locale.ROOT);
        // Without a namespace, underscores become dots and minecraft: is prefixed, e.g.
        // BLOCK_ANVIL_USE becomes minecraft:block.anvil.use; with a namespace the text is only
        // lower-cased.
        if (lower.indexOf(':') < 0) {
            lower = "minecraft:" + lower.replace('_', '.');
        }

        return NamespacedKey.fromString(lower);
    }

    private void loadTransformPricing() {
        // Runs after loadGeneralSettings, so this read, whose default is true, decides
        // allowEggTransform when the key is absent.
        allowEggTransform = plugin.getConfig().getBoolean("allow-spawn-egg-transform", true);
        globalTransformPrice = plugin.getConfig().getDouble("global-transform-price", 0.0);
        perMobTransformBase.clear();
        // Reset so a removed empty-spawner entry falls back to globalTransformPrice after reload.
        emptySpawnerTransformValue = null;

        ConfigurationSection transformBaseSec
                = plugin.getConfig().getConfigurationSection("per-mob-transform-price-modifiers");
        if (transformBaseSec == null) {
            return;
        }

        for (String key : transformBaseSec.getKeys(false)) {
            try {
                // getDouble yields 0.0 for a non-numeric value, so such an entry is stored as a
                // price of 0.
                double val = transformBaseSec.getDouble(key);

                // The empty-spawner key is checked before the EntityType lookup because it matches
                // no type.
                if ("empty-spawner".equalsIgnoreCase(key)) {
                    emptySpawnerTransformValue = val;
                } else {
                    // An unknown name throws IllegalArgumentException, caught below, so only that
                    // entry is skipped.
                    EntityType entityType = EntityType.valueOf(key.toUpperCase());
                    perMobTransformBase.put(entityType, val);

                }
            } catch (IllegalArgumentException ignored) {
                // Invalid EntityType
            }
        }
    }

    /**
     * Parses nodes of the form selvitro.transform.bonusprice.<mob>.<value> and returns the largest
     * positive value if any, else the most negative, else 0. A null type is matched as
     * empty-spawner, and the mob part may also be * or any. The value is the text after the last
     * dot, so ...pig.2.5 splits into mob 2 and value 5 and is skipped. Example: pig.10, *.25 and
     * pig.-5 granted together for PIG give 25.
     */
    public double getTransformModifier(Player player, EntityType type) {
        String targetMobKey = (type == null)
                ? "empty-spawner"
                : type.name().toLowerCase(Locale.ROOT);

        // Track the highest positive and most negative modifiers
        double highestPositiveSurcharge = Double.NEGATIVE_INFINITY;
        // Sentinels: an infinity left untouched means no value of that sign was seen.
        double mostNegativeDiscount = Double.POSITIVE_INFINITY;

        for (PermissionAttachmentInfo permInfo : player.getEffectivePermissions()) {
            String node = permInfo.getPermission();
            if (node == null) {
                continue;
            }

            // Lower-cased so node case does not matter; the target key is built lower-case too.
            String lower = node.toLowerCase(Locale.ROOT);
            if (!lower.startsWith("selvitro.transform.bonusprice.")) {
                continue;
            }

            // Find the *last* dot to split mob part and value part
            int lastDot = lower.lastIndexOf('.');
            // Skips a node with nothing after its final dot.
            if (lastDot <= 0 || lastDot == lower.length() - 1) {
                continue;
            }

            String valuePart = lower.substring(lastDot + 1);
            String beforeVal = lower.substring(0, lastDot);

            // Find the *previous* dot to isolate the mob part
            int mobDot = beforeVal.lastIndexOf('.');
            // Requires a non-empty mob segment between the previous dot and the value.
            if (mobDot <= 0 || mobDot == beforeVal.length() - 1) {
                continue;
            }

            String mobPart = beforeVal.substring(mobDot + 1);
            if (!mobPart.equals(targetMobKey)
                    && !mobPart.equals("*")
                    && !mobPart.equals("any")) {
                continue;
            }

            try {
                // A zero value counts as neither sign and is ignored; non-numeric text throws and
                // the node is skipped.
                double modifierValue = Double.parseDouble(valuePart);

                // Track the highest positive and most negative
                if (modifierValue > 0.0) {
                    if (modifierValue > highestPositiveSurcharge) {
                        highestPositiveSurcharge = modifierValue;
                    }
                } else if (modifierValue < 0.0) {
                    if (modifierValue < mostNegativeDiscount) {
                        mostNegativeDiscount = modifierValue;
                    }
                }
            } catch (NumberFormatException ignored) {
            }
        }

        // Return highest positive modifier if found
        if (highestPositiveSurcharge != Double.NEGATIVE_INFINITY) {
            // A positive surcharge beats any discount, even a larger one: +5 and -20 together give
            // +5.
            return highestPositiveSurcharge;
        }

        // Otherwise return most negative
        if (mostNegativeDiscount != Double.POSITIVE_INFINITY) {
            return mostNegativeDiscount;
        }

        // No matching permissions
        return 0.0;
    }

    private void loadExplosionDropRates() {
        // Both the map and the empty-spawner override are reset so entries removed from the file
        // stop applying.
        explosionDropRates.clear();
        explosionEmptySpawnerOverride = null;
        // Re-stores the value loadGeneralSettings already read from global-explosion-drop-rate.
        globalExplosionDropRate = getGlobalExplosionDropRate();
        ConfigurationSection dropsSection = plugin.getConfig().getConfigurationSection("explosion-drops");

        if (dropsSection == null) {
            return;
        }

        for (String key : dropsSection.getKeys(false)) {
            try {
                // A non-numeric value reads as 0.0, giving a rate of 0 for that type.
                double value = dropsSection.getDouble(key);

                if ("empty-spawner".equalsIgnoreCase(key)) {
                    explosionEmptySpawnerOverride = value;
                } else {
                    // Unknown type names throw and are skipped by the catch below.
                    EntityType entityType = EntityType.valueOf(key.toUpperCase(Locale.ROOT));
                    explosionDropRates.put(entityType, value);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Gets the craft price modifier for a given player and mob type based on permission nodes.
     *
     * <p>The method checks the following permission patterns:</p>
     *
     * <ul>
     * <li>{@code selvitro.bonus.craftprice.<mobKey>.<value>} - e.g.
     * {@code selvitro.bonus.craftprice.pig.5}</li>
     * <li>{@code selvitro.bonus.craftprice.*.<value>} or
     * {@code selvitro.bonus.craftprice.any.<value>} for a global default</li>
     * </ul>
     *
     * <p>Examples for pig:</p>
     * <ul>
     * <li>{@code selvitro.bonus.craftprice.pig.55} -> +55.0</li>
     * <li>{@code selvitro.bonus.craftprice.*.10} -> +10.0</li>
     * </ul>
     *
     * <p>If multiple matching nodes exist for the same mob key (or global wildcard):</p>
     * <ul>
     * <li>The highest positive value (largest surcharge) wins</li>
     * <li>If no positive values exist, the most negative value (largest discount) wins</li>
     * </ul>
     *
     * @param player the player whose permissions should be checked
     * @param mobKey the lowercase mob key (e.g., {@code "pig"})
     * @return price modifier to add to the base craft price (positive = surcharge, negative = discount)
     */
    public double getCraftPriceModifier(Player player, @NotNull String mobKey) {
        // Same parsing and sign rules as getTransformModifier, but the caller supplies the mob
        // key, which is compared against the lower-cased node, so an upper-case key such as PIG
        // never matches.
        double bestPositive = Double.NEGATIVE_INFINITY;
        double bestNegative = Double.POSITIVE_INFINITY;

        for (PermissionAttachmentInfo permissionAttachmentInfo : player.getEffectivePermissions()) {
            String node = permissionAttachmentInfo.getPermission();
            if (node == null) {
                continue;
            }

            String lowerCaseNode = node.toLowerCase(Locale.ROOT);
            if (!lowerCaseNode.startsWith("selvitro.bonus.craftprice.")) {
                continue;
            }

            int lastDot = lowerCaseNode.lastIndexOf('.');
            if (lastDot <= 0 || lastDot == lowerCaseNode.length() - 1) {
                continue;
            }

            // Everything after the last dot is the value, so selvitro.bonus.craftprice.pig.7.5
            // yields value 5 with mob part 7 and does not match pig.
            String valueString = lowerCaseNode.substring(lastDot + 1);

            String beforeVal = lowerCaseNode.substring(0, lastDot); // prefix plus mob key
            int mobDot = beforeVal.lastIndexOf('.');
            if (mobDot <= 0 || mobDot == beforeVal.length() - 1) {
                continue;
            }

            String mobPart = beforeVal.substring(mobDot + 1); // mobKey or "*" or "any"

            // A wildcard node applies to every mob and competes with mob-specific nodes under the
            // same sign rules; it is not a fallback used only when no specific node exists.
            if (!mobPart.equals(mobKey) && !mobPart.equals("*") && !mobPart.equals("any")) {
                // This permission is not targeting this mob or global wildcard
                continue;
            }

            try {
                double value = Double.parseDouble(valueString);

                // Track highest positive modifier
                if (value > 0.0) {
                    if (value > bestPositive) {
                        bestPositive = value;
                    }
                } // Track most negative
                else if (value < 0.0) {
                    if (value < bestNegative) {
                        bestNegative = value;
                    }
                }
                // Ignore value == 0.0 (no modifier)
            } catch (NumberFormatException ignored) {
                // Ignore malformed values
            }
        }

        // Prefer highest positive modifier if exists
        if (bestPositive != Double.NEGATIVE_INFINITY) {
            return bestPositive;
        }

        // Otherwise use most negative modifier
        if (bestNegative != Double.POSITIVE_INFINITY) {
            return bestNegative;
        }

        // No applicable nodes: no extra cost
        return 0.0;
    }

    private void loadCraftPricing() {
        // Reset first so deleted entries stop applying after a reload.
        perMobCraftBase.clear();
        emptySpawnerCraftBaseOverride = null;

        ConfigurationSection craftBaseSection
                = plugin.getConfig().getConfigurationSection("per-mob-craft-price-modifiers");

        if (craftBaseSection == null) {
            return;
        }

        for (String key : craftBaseSection.getKeys(false)) {
            try {
                // Read before the key is classified; a non-numeric value becomes 0.0.
                double value = craftBaseSection.getDouble(key);

                if ("empty-spawner".equalsIgnoreCase(key)) {
                    emptySpawnerCraftBaseOverride = value;
                } else {
                    // valueOf throws for a name that is no entity type, and the catch turns that
                    // into a skipped entry.
                    EntityType entityType = EntityType.valueOf(key.toUpperCase());
                    perMobCraftBase.put(entityType, value);
                }
            } catch (IllegalArgumentException ignored) {
                // Invalid EntityType - ignore
            }
        }
    }

    /**
     * Prefixes a debug message with an icon and a short category tag chosen from its text, and for
     * the player copy also turns bracket markers into & color codes. Prefix tests for break:,
     * drop:, place:, transform: and craft: run before substring tests, and the first match wins,
     * so drop: at the start gets one icon and drop: elsewhere another. Example: break: pig spawner
     * gets BRK; text containing economy: gets ECO unless it starts with one of the prefixes.
     */
    private String beautify(String raw, boolean colorized) {
        if (raw == null) {
            // A null message is treated as empty, so the result is just the prefix.
            raw = "";
        }

        String lower = raw.toLowerCase(Locale.ROOT);
        String icon = "\u2699\ufe0f";         // default
        String tag = "&7GEN&r"; // default (gray)

        if (lower.startsWith("break:")) {
            icon = "\u26cf\ufe0f";
            tag = "&aBRK&r";
        } else if (lower.startsWith("drop:")) {
            icon = "\ud83d\udca7";
            tag = "&9DRP&r";
        } else if (lower.startsWith("place:")) {
            icon = "\ud83d\udce6";
            tag = "&bPLC&r";
        } else if (lower.startsWith("transform:")) {
            icon = "\ud83d\udd01";
            tag = "&dTRF&r";
        } else if (lower.startsWith("craft:")) {
            icon = "\ud83d\udee0\ufe0f";
            tag = "&6CRF&r";
        } else if (lower.contains("economy:")) {
            icon = "\ud83d\udcb0";
            tag = "&eECO&r";
        } else if (lower.contains("permission:")) {
            icon = "\ud83d\udd12";
            tag = "&cPERM&r";
        } else if (lower.contains("explosion:")) {
            icon = "\ud83d\udca5";
            tag = "&4EXP&r";
        } else if (lower.contains("drop:")) {
            icon = "\ud83c\udfb2";
            tag = "&9DRP&r";
        } else if (lower.contains("click")) {
            icon = "\ud83d\uddb1\ufe0f";
            tag = "&5CLK&r";
        } else if (lower.contains("xp")) {
            icon = "\u2728";
            tag = "&6XP&r";
        }

        String prefix = icon + " SSX/" + tag + ": ";

        String message = raw;
        if (colorized) {
            // Each marker pair is replaced by codes, so the bracket characters themselves vanish
            // from the player copy: (x) becomes &7x&r. The console copy keeps them.
            message = message.replace("(", "&7").replace(")", "&r");
            message = message.replace("[", "&4").replace("]", "&r");
            // &< and &> are markers, not color codes, and are rewritten to &a and &r before the
            // legacy serializer sees them.
            message = message.replace("&<", "&a").replace("&>", "&r");

            // The player copy builds its own colored prefix instead of using prefix: gold icon,
            // yellow and gold label, then the message starting in blue.
            return "&a&k000" // hidden green
                    + "&6" + icon + " " // gold icon
                    + "&eSSX/&6" + tag + ":&9 " // yellow label + default color
                    + message;           // (, [, &< ... are already color-coded
        } else {
            // Console copy: the & codes inside the tag stay as literal text because nothing
            // converts them for the logger.
            return prefix + message;
        }
    }

    /**
     * Aliases for Adventure's named colors under shorter names; the private constructor keeps it
     * from being instantiated.
     */
    public final class Colors {

        public static final NamedTextColor Red = NamedTextColor.RED;
        public static final NamedTextColor Green = NamedTextColor.GREEN;
        public static final NamedTextColor Blue = NamedTextColor.BLUE;
        public static final NamedTextColor Yellow = NamedTextColor.YELLOW;
        public static final NamedTextColor Aqua = NamedTextColor.AQUA;
        public static final NamedTextColor White = NamedTextColor.WHITE;
        public static final NamedTextColor Black = NamedTextColor.BLACK;
        public static final NamedTextColor Gray = NamedTextColor.GRAY;
        public static final NamedTextColor DarkGray = NamedTextColor.DARK_GRAY;
        public static final NamedTextColor DarkRed = NamedTextColor.DARK_RED;
        public static final NamedTextColor DarkGreen = NamedTextColor.DARK_GREEN;
        public static final NamedTextColor DarkBlue = NamedTextColor.DARK_BLUE;
        public static final NamedTextColor LightPurple = NamedTextColor.LIGHT_PURPLE;
        public static final NamedTextColor DarkPurple = NamedTextColor.DARK_PURPLE;
        public static final NamedTextColor Gold = NamedTextColor.GOLD;

        private Colors() {
        }
    }

    /**
     * Logs a debug message to the console and, if a player is given, sends a colorized copy to them.
     *
     * <p>Theming for the player copy:</p>
     * <ul>
     *   <li><code>&amp;&lt;...&amp;&gt;</code> - green</li>
     *   <li><code>(...)</code> - gray</li>
     *   <li><code>[...]</code> - dark red</li>
     * </ul>
     *
     * @param player the player to notify (may be {@code null} for console only)
     * @param msg the message to log
     */
    public void debug(Player player, String msg) {
        // Returns before any formatting when debug is off, so neither the console nor the player
        // receives anything.
        if (!debug) {
            return;
        }

        // Two renderings of the same text: plain-prefixed for the console, color-coded for the
        // player.
        String prettyForConsole = beautify(msg, false);
        String prettyForPlayer = beautify(msg, true);

        if (player != null) {
            // The legacy ampersand serializer turns the & codes produced by beautify into
            // component colors.
            Component c = LegacyComponentSerializer.legacyAmpersand().deserialize(prettyForPlayer);
            player.sendMessage(c);
        }
        // The console copy is logged whether or not a player was given.
        plugin.getLogger().info(prettyForConsole);
    }

    /**
     * Console-only variant with the same debug gate and the uncolored rendering.
     */
    public void debug(String msg) {
        if (!debug) {
            return;
        }
        String pretty = beautify(msg, false);
        plugin.getLogger().info(pretty);
    }

    /**
     * Drop-rate bonus from nodes selvitro.bonusdrop.<mob>.<value>, where the mob part is
     * everything between the prefix and the last dot; a null type matches empty-spawner, and * or
     * any match every type. A null player yields 0. Largest positive wins over any negative, else
     * the most negative, else 0. Example for ZOMBIE with bonusdrop.zombie.15 and bonusdrop.*.-30:
     * returns 15.
     */
    public double getBonusFor(Player player, EntityType type) {
        if (player == null) {
            return 0.0;
        }

        double bestPositive = Double.NEGATIVE_INFINITY;
        double bestNegative = Double.POSITIVE_INFINITY;
        String wanted = (type == null) ? "empty-spawner" : type.name().toLowerCase(Locale.ROOT);

        for (PermissionAttachmentInfo permAttInfo : player.getEffectivePermissions()) {
            String node = permAttInfo.getPermission();
            if (node == null) {
                continue;
            }

            node = node.toLowerCase(Locale.ROOT);
            if (!node.startsWith("selvitro.bonusdrop.")) {
                continue;
            }

            // Remove prefix -> "<entityKey>.<value>"
            String tail = node.substring("selvitro.bonusdrop.".length());
            // Splits on the last dot; tail pig.25 gives mob pig and value 25. A tail with no dot,
            // or ending in a dot, is skipped.
            int idx = tail.lastIndexOf('.');
            if (idx <= 0 || idx == tail.length() - 1) {
                continue;
            }

            // Because the mob part is everything before the last dot, a tail like pig.2.5 yields
            // mob pig.2 and matches nothing.
            String mobPart = tail.substring(0, idx);
            String permissionValue = tail.substring(idx + 1);

            // Match mob or wildcard 
            if (!mobPart.equals(wanted) && !mobPart.equals("*") && !mobPart.equals("any")) {
                continue;
            }

            try {
                // Parse permission value
                double v = Double.parseDouble(permissionValue);
                // Zero values are ignored, leaving the sentinels untouched.
                if (v > 0.0) {
                    if (v > bestPositive) {
                        bestPositive = v;
                    }
                } else if (v < 0.0) {
                    if (v < bestNegative) {
                        bestNegative = v;
                    }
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

    private void loadDropRates() {
        // Both storage forms reset the same state, so a reload that switches form leaves no stale
        // entries.
        perTypeRate.clear();
        emptySpawnerDropRate = null;

        // ---- SECTION STYLE ----
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("per-type-drop-rate");
        // Section form: a key per type under per-type-drop-rate, e.g. pig: 40 or empty-spawner:
        // 10.
        if (section != null) {
            for (String key : section.getKeys(false)) {
                // getDouble reads a non-numeric value as 0.0, so such a type gets a rate of 0.
                double value = section.getDouble(key);

                if ("empty-spawner".equalsIgnoreCase(key)) {
                    emptySpawnerDropRate = value;
                } else {
                    try {
                        EntityType type = EntityType.valueOf(key.toUpperCase(Locale.ROOT));
                        perTypeRate.put(type, value);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            // When the section form is present the list form is not consulted.
            return; // Done if format matched
        }

        // ---- LIST STYLE ("<key>:<number>") ----
        List<?> list = plugin.getConfig().getList("per-type-drop-rate");
        // List form, read only when no section exists: strings such as pig:40. In YAML these need
        // no space after the colon, otherwise the entry parses as a map and the instanceof check
        // below skips it.
        if (list == null) {
            return;
        }

        for (Object object : list) {
            if (!(object instanceof String string)) {
                continue;
            }
            int index = string.indexOf(':');
            // Requires a non-empty key before the colon and at least one character after it.
            if (index <= 0 || index >= string.length() - 1) {
                continue;
            }
            String key = string.substring(0, index).trim();
            String valStr = string.substring(index + 1).trim();
            // Non-numeric values and unknown type names both end in the catch, skipping only that
            // entry.
            try {
                double dropRateVal = Double.parseDouble(valStr);

                if ("empty-spawner".equalsIgnoreCase(key)) {
                    emptySpawnerDropRate = dropRateVal;
                } else {
                    EntityType type = EntityType.valueOf(key.toUpperCase(Locale.ROOT));
                    perTypeRate.put(type, dropRateVal);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Adds the player's permission bonus to the base rate and clamps the sum to 0–100: base 80
     * with bonus 30 gives 100, base 10 with bonus -20 gives 0, base 40 with no bonus gives 40.
     */
    public double getEffectiveRateFor(Player player, EntityType type) {
        double base = getBaseDropRate(type);
        double bonus = getBonusFor(player, type);
        double sum = base + bonus;
        if (sum < 0) {
            sum = 0;
        }
        if (sum > 100) {
            sum = 100;
        }
        return sum;
    }

    /**
     * Updates the cached value and persists it; saveConfig writes the whole in-memory config.yml,
     * including any other unsaved changes to it.
     */
    public void setGlobalRate(double rate) {
        globalDropRate = rate;
        plugin.getConfig().set("global-drop-rate", rate);
        plugin.saveConfig();
    }

    /**
     * A null type sets the empty-spawner rate; otherwise the type's lower-cased name is the key,
     * matching the section form that loadDropRates reads first.
     */
    public void setPerTypeRate(EntityType type, double rate) {
        if (type == null) {
            emptySpawnerDropRate = rate;
            plugin.getConfig().set("per-type-drop-rate.empty-spawner", rate);
        } else {
            perTypeRate.put(type, rate);
            plugin.getConfig().set("per-type-drop-rate." + type.name().toLowerCase(), rate);
        }
        plugin.saveConfig();
    }

    /**
     * Loads the default config from the JAR and compares its version against the live config. If the
     * jar has a newer version, it upgrades the live config, preserving user settings.
     *
     * @param configManager The instance managing the live configuration.
     * @return true if the upgrade was successful or not needed, false if an error occurred.
     */
    public boolean runConfigUpgrader(ConfigManager configManager) {
        // Any exception while reading, merging or saving lands in the catch below, which logs a
        // colored report and returns false.
        try {
            plugin.getLogger().info("\ud83d\udd35 [SelviTro] Checking config version for potential upgrade...");

            // Load versions
            InputStreamReader inputStreamReader = new InputStreamReader(plugin.getResource("config.yml"));
            // Reads the config.yml bundled in the plugin jar.
            YamlConfiguration jarConfig = YamlConfiguration.loadConfiguration(inputStreamReader);
            inputStreamReader.close();

            double jarConfigVersion = jarConfig.getDouble("config-version", 0.0);
            // The disk version comes from the cached configVersion, so the manager passed in must
            // have been loaded from the current file; it defaults to 1.0 while the jar's defaults
            // to 0.0.
            double diskConfigVersion = configManager.getConfigVersion();

            plugin.getLogger().info("\ud83d\udcc3 Disk config version: " + diskConfigVersion + " | \ud83d\udcc3 Jar Version: " + jarConfigVersion);

            // Compare versions
            if (diskConfigVersion >= jarConfigVersion) {
                // Equal or newer disk versions skip the upgrade: disk 1.2 with jar 1.2 returns
                // true without writing, while disk 1.0 with jar 1.2 goes on to merge.
                plugin.getLogger().info("\u2705 Config version is up to date (disk: " + diskConfigVersion + ", jar: " + jarConfigVersion + "). No upgrade needed.");
                return true;
            }

            // Create an in-memory copy of the current (old) configuration
            FileConfiguration diskConfig = plugin.getConfig(); // Use the live config
            // Copies every key, nested ones included, from the live config into a separate
            // configuration that the merge reads from.
            YamlConfiguration oldConfCopy = new YamlConfiguration();
            for (String key : diskConfig.getKeys(true)) {
                oldConfCopy.set(key, diskConfig.get(key));
            }

            // Compare the old config against the new JAR defaults
            for (String key : jarConfig.getKeys(true)) {
                // If the key is version, skip it so we take the new version.
                if ("config-version".equals(key)) {
                    // config-version is never copied from disk, so the saved file carries the
                    // jar's newer version.
                    continue;
                }

                // If the key exists in old config, preserve the user's value
                if (oldConfCopy.contains(key)) {
                    // Jar keys are visited parents before children, so a section is decided on
                    // before its own keys come up.
                    Object oldVal = oldConfCopy.get(key);

                    // Only preserve if there's actual data (not null/empty lists)
                    if (oldVal != null) {
                        // Null, empty maps, empty lists and empty sections are not copied, so the
                        // jar's value stays for them; e.g. disabled-worlds: [] on disk keeps
                        // whatever the jar lists.
                        if (oldVal instanceof Map && ((Map<?, ?>) oldVal).isEmpty()) {
                            continue;
                        }

                        if (oldVal instanceof List && ((List<?>) oldVal).isEmpty()) {
                            continue;
                        }

                        if (oldVal instanceof ConfigurationSection && !((ConfigurationSection) oldVal).getKeys(false).iterator().hasNext()) {
                            continue;
                        }

                        // A section whose keys the jar's section all holds is merged key by key,
                        // so the jar's new keys in it stay. One with keys of its own is kept whole.
                        if (oldVal instanceof ConfigurationSection && jarConfig.isConfigurationSection(key)
                                && jarConfig.getConfigurationSection(key).getKeys(false).containsAll(((ConfigurationSection) oldVal).getKeys(false))) {
                            continue;
                        }

                        // Scalars and lists overwrite the jar value, e.g. a disk global-drop-rate
                        // of 50 replaces the jar's; a disk section holding a key the jar's section
                        // lacks replaces that section whole.
                        jarConfig.set(key, oldVal);
                    }
                }
                // If the key is new (doesn't exist in old config), keep the default from the Jar.
            }

            // Save the merged configuration to the disk
            File file = new File(plugin.getDataFolder(), "config.yml");
            // The merged jar configuration overwrites config.yml in the data folder; top-level
            // disk keys absent from the jar are not carried over.
            jarConfig.save(file);

            // Reload the plugin's in-memory config to reflect the changes
            plugin.reloadConfig();

            // Bukkit's in-memory config was refreshed just above, but the cached fields of this
            // class keep their old values until reload() runs.
            plugin.getLogger().info("\u2705 Config upgrade successful! Updated from version " + diskConfigVersion + " to " + jarConfigVersion);
            return true;

        } catch (Exception e) {
            // Reached on any failure, including a missing bundled config.yml or a failed save; the
            // report is logged and false is returned.
            String headerMessage = "&c"
                    + "[SelviTro] \u26a0\ufe0f Fatal error during config upgrade."
                    + "&f";

            String reasonMessage = "&e"
                    + "Reason: "
                    + "&f"
                    + e.getMessage()
                    + "&f";

            String corruptionHint = "&6"
                    + "Your config.yml may be corrupted or unreadable."
                    + "&f";

            String recoveryInstruction = "&b"
                    + "Please delete it and let the plugin regenerate a fresh one."
                    + "&f";

            // Combine all parts with newlines.
            String finalMessage = String.join(
                    "\n",
                    headerMessage,
                    reasonMessage,
                    corruptionHint,
                    recoveryInstruction
            );

            // Logged at info level through the component logger, followed by the stack trace on
            // standard error.
            plugin.getComponentLogger().info(Utilities.buildComponent(finalMessage));

            e.printStackTrace();
            return false;
        }
    }

    /**
     * Helper method to load both success and failure command lists.
     */
    private void loadCommandLists() {
        // getStringList returns an empty list for a missing key, so each list is non-null after
        // loading.
        List<String> breakSuccessCmds = plugin.getConfig().getStringList("commands-on-break.commands-on-success");
        List<String> breakFailCmds = plugin.getConfig().getStringList("commands-on-break.commands-on-fail");

        // The fields point at the lists Bukkit returned; a later reload assigns new lists instead
        // of changing these.
        this.commandsOnSuccessfulBreak = breakSuccessCmds;
        this.commandsOnFailedBreak = breakFailCmds;

        List<String> commandsOnSuccessExplosion = plugin.getConfig().getStringList("commands-on-explosion-break.commands-on-success");
        List<String> commandsOnFailExplosion = plugin.getConfig().getStringList("commands-on-explosion-break.commands-on-fail");

        this.commandsOnSuccessfulExplosionBreak = commandsOnSuccessExplosion;
        this.commandsOnFailedExplosionBreak = commandsOnFailExplosion;
    }

    /**
     * Checks if a block has the "already mined" tag.
     */
    public boolean isSpawnerTagged(Block block) {
        // Reads a snapshot of the block's state; only tile states carry a persistent data
        // container.
        BlockState state = block.getState();

        if (state instanceof TileState) {
            TileState tileState = (TileState) state;
            PersistentDataContainer container = tileState.getPersistentDataContainer();
            // Only the presence of a byte under already_mined counts; its value is not read.
            return container.has(getAlreadyMinedTagKey(), PersistentDataType.BYTE);
        }
        return false;
    }

    /**
     * Checks if an ItemStack has the "already mined" tag.
     */
    public boolean isItemSpawnerTagged(ItemStack item) {
        // Null and non-spawner items return false before any data is read.
        if (item == null || item.getType() != org.bukkit.Material.SPAWNER) {
            return false;
        }

        ItemMeta meta = item.getItemMeta();
        // The tag is read from the item meta's own container, not from the block state inside the
        // meta, so it must be written there too.
        if (meta instanceof BlockStateMeta) {
            PersistentDataContainer container = meta.getPersistentDataContainer();
            return container.has(getAlreadyMinedTagKey(), PersistentDataType.BYTE);
        }
        return false;
    }

    /**
     * Reads the license file into patreonConfig, replacing the previous object; it can be called
     * alone because it provisions bundled files itself.
     */
    public void loadPatreonConfig() {
        // Make sure bundled resources are provisioned before loading
        Utilities.provisionBundledResources(plugin);

        // Load it as a YamlConfiguration
        File patreonFile = new File(plugin.getDataFolder(), "patreonLicense.yml");
        this.patreonConfig = YamlConfiguration.loadConfiguration(patreonFile);
    }

    /**
     * Returns true if 'toolType' is in our eligible tools set, false otherwise.
     *
     * @param toolType the Material of the tool used to break the spawner
     * @return true if eligible, false if not
     */
    public boolean isToolAllowed(Material toolType) {
        // If "NO_TOOL_REQUIRED" was found in eligible-tools, skip the check.
        if (noToolRequiredFlag) {
            return true;
        }

        // If no eligible-tools at all, then no spawner drop will happen
        if (eligibleTools.isEmpty()) {
            return false;
        }

        // If the tool is null, it cannot be eligible.
        if (toolType == null) {
            return false;
        }

        // Normal logic:
        return eligibleTools.contains(toolType);
    }

    /**
     * A null type uses the explosion empty-spawner override, else the global explosion rate; a
     * typed spawner uses its explosion-drops entry, else the global rate, else 0. Example:
     * explosion-drops pig: 30 with global 100 gives 30 for PIG and 100 for COW.
     */
    public double getExplosionDropRate(EntityType type) {
        if (type == null) {
            return explosionEmptySpawnerOverride != null
                    ? explosionEmptySpawnerOverride : globalExplosionDropRate;
        }
        Double rate = explosionDropRates.get(type);
        return rate != null ? rate : (globalExplosionDropRate != null ? globalExplosionDropRate : 0.0);
    }

    /**
     * Tagging is needed when any of the three features that tell mined spawners apart is on; with
     * all three off it returns false.
     */
    public boolean shouldTagAlreadyMinedSpawners() {
        return onlyUntaggedSpawnersDropXp
                || suppressCommandsOnTaggedSpawners
                || suppressSoundsOnAlreadyMinedSpawners;
    }

    /**
     * A null type uses the empty-spawner transform value when set; every other type uses its own
     * entry or globalTransformPrice.
     */
    public double getBaseTransformPriceFor(EntityType type) {
        if (type == null) {
            return emptySpawnerTransformValue != null
                    ? emptySpawnerTransformValue : globalTransformPrice;
        }
        return perMobTransformBase.getOrDefault(type, globalTransformPrice);
    }

    /**
     * Builds a pattern such as %.2f from price_decimals, clamping negatives to 0, and formats with
     * Locale.ROOT so the decimal separator is a dot: with 2 decimals and symbol $, 12.5 becomes
     * $12.50. Needs messages, which reload sets.
     */
    public String formatCraftPriceLore(double amount) {
        String fmt = "%." + Math.max(0, messages.price_decimals) + "f";
        String num = String.format(Locale.ROOT, fmt, amount);
        return messages.currency_symbol + num;
    }

    /**
     * Same lookup order as getBaseTransformPriceFor: empty-spawner override for null, otherwise
     * the per-mob entry, then globalCraftPrice.
     */
    public double getBaseCraftPriceFor(EntityType type) {
        if (type == null) {
            return emptySpawnerCraftBaseOverride != null
                    ? emptySpawnerCraftBaseOverride : globalCraftPrice;
        }
        return perMobCraftBase.getOrDefault(type, globalCraftPrice);
    }

    /**
     * Per-type or empty-spawner rate, else globalDropRate; permission bonuses are added only by
     * getEffectiveRateFor.
     */
    public double getBaseDropRate(EntityType type) {
        if (type == null) {
            return emptySpawnerDropRate != null ? emptySpawnerDropRate : globalDropRate;
        }
        return perTypeRate.getOrDefault(type, globalDropRate);
    }

    /**
     * Takes effect at once for both debug overloads and is saved to config.yml so it survives
     * reloads.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
        plugin.getConfig().set("debug", debug);
        plugin.saveConfig();
    }

    /**
     * Lower-cases the enum name, optionally upper-cases its very first letter, then turns
     * underscores into spaces: ZOMBIE_VILLAGER gives Zombie villager or zombie villager. A null
     * type gives Empty or empty.
     */
    public String formatMobDisplay(EntityType type, boolean capitalizeFirstLetter) {
        String formatedMobName = (type != null) ? type.name() : null;
        if (formatedMobName != null) {
            formatedMobName = formatedMobName.toLowerCase(Locale.ROOT);
            if (capitalizeFirstLetter) {
                formatedMobName = formatedMobName.substring(0, 1).toUpperCase(Locale.ROOT)
                        + formatedMobName.substring(1);
            }
            formatedMobName = formatedMobName.replace("_", " ");
        }
        String emptyName = capitalizeFirstLetter ? "Empty" : "empty";
        return (formatedMobName != null) ? formatedMobName : emptyName;
    }

    public FileConfiguration getPatreonConfig() {
        return patreonConfig;
    }

    public boolean isPreventBreakIfNoConditionsMet() {
        return preventBreakIfNoConditionsMet;
    }

    /**
     * @return The NamespacedKey for the "already mined" tag.
     */
    public NamespacedKey getAlreadyMinedTagKey() {
        // Built on each call; keys compare by namespace and name, so separate instances still find
        // the same stored tag.
        return new NamespacedKey(plugin, "already_mined");
    }

    /**
     * @return The NamespacedKey under which the spawner name is stored.
     */
    public NamespacedKey getSpawnerNameKey() {
        // Created fresh on each call in this plugin's namespace, like the already-mined key.
        return new NamespacedKey(plugin, "spawner_name");
    }

    /* =====================
       == GETTERS
       ===================== */
    public Map<Enchantment, Integer> getEligibleEnchantments() {
        // Returns the live map, not a copy; loadEligibleEnchantments clears and refills it, and
        // callers can modify it.
        return eligibleEnchantments;
    }

    /**
     * Boxed from the primitive field on each call, so it is never null.
     */
    public Double getConfigVersion() {
        return configVersion;
    }

    public double getGlobalDropRate() {
        return globalDropRate;
    }

    public Set<Material> getEligibleTools() {
        // Read-only view of the live set, so it reflects later reloads; empty when
        // NO_TOOL_REQUIRED is set.
        return Collections.unmodifiableSet(eligibleTools);
    }

    /**
     * Gets the sounds to play on a successful spawner drop.
     *
     * @return The success drop sounds.
     */
    public List<Sound> getSuccessDropSounds() {
        // Read-only view backed by the list that loadDropSounds refills, so it follows reloads.
        return Collections.unmodifiableList(successDropSounds);
    }

    /**
     * Gets the sounds to play on a failed spawner drop.
     *
     * @return The fail drop sounds.
     */
    public List<Sound> getFailDropSounds() {
        return Collections.unmodifiableList(failDropSounds);
    }

    public double getGlobalCraftPrice() {
        return globalCraftPrice;
    }

    public Set<String> getDisabledWorlds() {
        // Read-only view of the live set; isWorldDisabled is the direct membership test.
        return Collections.unmodifiableSet(disabledWorlds);
    }

    public boolean isExplosionDropsConfigured() {
        return !explosionDropRates.isEmpty()
                || explosionEmptySpawnerOverride != null
                || globalExplosionDropRate != null;
    }

    public double getGlobalExplosionDropRate() {
        return globalExplosionDropRate;
    }

    public boolean isCraftingEnabled() {
        return craftingEnabled;
    }

    public boolean canCreativePlayersCraft() {
        return canCreativePlayersCraft;
    }

    public boolean areCommandsOnExplosionEnabled() {
        return executeCommandsOnExplosionBreak;
    }

    public float getSoundVolume() {
        return soundVolume;
    }

    public int getSoundRadiusOnExplosion() {
        return soundRadiusOnExplosion;
    }

    public boolean suppressCommandsOnTaggedSpawners() {
        return suppressCommandsOnTaggedSpawners;
    }

    public boolean isEconomyEnabled() {
        return economyEnabled;
    }

    public boolean isAnalyticsDataConsent() {
        return analyticsDataConsent;
    }

    public int getXpOnSuccess() {
        return xpOnSuccess;
    }

    public int getDelayBetweenCmdExecution() {
        // Negative configured delays come back as 0.
        return Math.max(0, delayBetweenCommandExecution);
    }

    public boolean isOnlyUntaggedSpawnersDropXp() {
        return onlyUntaggedSpawnersDropXp;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isWorldDisabled(String worldName) {
        // Exact, case-sensitive match against the names from disabled-worlds.
        return disabledWorlds.contains(worldName);
    }

    public List<String> getCommandsOnSuccessfulBreak() {
        // Returns the stored list itself; loadCommandLists replaces it on reload rather than
        // changing it.
        return commandsOnSuccessfulBreak;
    }

    public List<String> getCommandsOnFailedBreak() {
        return commandsOnFailedBreak;
    }

    public List<String> getCommandsOnSuccessfulExplosionBreak() {
        return commandsOnSuccessfulExplosionBreak;
    }

    public List<String> getCommandsOnFailedExplosionBreak() {
        return commandsOnFailedExplosionBreak;
    }

    public boolean isAllowEmptySpawnerCraft() {
        return allowEmptySpawnerCraft;
    }

    public boolean isAllowEggTransform() {
        return allowEggTransform;
    }

    public boolean isTransforCommandAllowed() {
        return allowTransformCommand;
    }

    public double getGlobalTransformPrice() {
        return globalTransformPrice;
    }

    public boolean isSuppressCommandsOnTaggedSpawners() {
        return suppressCommandsOnTaggedSpawners;
    }

    public boolean isSuppressSoundsOnAlreadyMinedSpawners() {
        return suppressSoundsOnAlreadyMinedSpawners;
    }

    public boolean hasNoRequiredToolsFlag() {
        return noToolRequiredFlag;
    }

    public boolean isDropIronBarsAndEggOnSpawnerDestroy() {
        return dropIronBarsAndEggOnSpawnerDestroy;
    }

    public Map<EntityType, SpawnerDisplayData> getSpawnerNames() {
        // Live map, cleared and refilled on each reload rather than replaced.
        return spawnerNames;
    }

}
