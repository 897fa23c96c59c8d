/*
 * Parses and carries out the home commands for two labels: eyehome gets every subcommand, while
 * ehome is limited to set, remove, teleport and bare slot numbers. onCommand turns the first
 * argument into an Action through alias sets read from the config, checks permissions and the
 * sender type, then parses a slot number and calls HomeManager to store, remove or look up homes
 * named "Home N". Teleports go through TeleportCountdownManager. All text comes from config
 * message paths with placeholders filled by MessageUtil. Tab completion uses the same alias sets
 * and per-player home limit.
 */
package com.briveLin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;

public class HomeCommand implements CommandExecutor, TabCompleter {

    /**
     * Matches input that is already lowercased and trimmed, with or without a space, e.g. "home 3"
     * or "home3" both give group "3".
     */
    private static final Pattern HOME_SLOT_PATTERN = Pattern.compile("^home\\s*(\\d+)$");
    private static final Pattern SLOT_ONLY_PATTERN = Pattern.compile("^(\\d+)$");

    /**
     * Used when the matching config list is missing, empty, or holds only blank entries.
     */
    private static final List<String> DEFAULT_SET_ALIASES = List.of("set", "add", "create");
    private static final List<String> DEFAULT_REMOVE_ALIASES = List.of("remove", "delete", "del");
    private static final List<String> DEFAULT_TELEPORT_ALIASES = List.of("tp", "teleport");
    private static final List<String> DEFAULT_LIST_ALIASES = List.of("list");
    private static final List<String> DEFAULT_HELP_ALIASES = List.of("help");
    private static final List<String> DEFAULT_RELOAD_ALIASES = List.of("reload");
    private static final List<String> DEFAULT_INFO_ALIASES = List.of("info");

    private final BriveLin plugin;
    private final HomeManager homeManager;
    private final TeleportCountdownManager teleportCountdownManager;

    public HomeCommand(BriveLin plugin, HomeManager homeManager, TeleportCountdownManager teleportCountdownManager) {
        this.plugin = plugin;
        this.homeManager = homeManager;
        this.teleportCountdownManager = teleportCountdownManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        boolean limitedCommand = isLimitedCommand(label);
        // On ehome, an unknown first word becomes DISALLOWED only when the whole argument string
        // does not parse as a slot, so "/ehome 2" or "/ehome home 2" stays UNKNOWN and falls
        // through to the default teleport.
        Action action = args.length == 0 ? Action.UNKNOWN : resolveAction(args[0], limitedCommand && parseSlot(args, 0) == null);

        // ehome refuses help and info even when they resolve; list and reload are not refused here
        // and are only hidden from ehome's help and tab completion.
        if (limitedCommand && (action == Action.HELP || action == Action.INFO)) {
            send(sender, "messages.ehome-restricted");
            return true;
        }

        if (action == Action.HELP) {
            sendHelp(sender, limitedCommand);
            return true;
        }

        // Checked before the player-only test, so the console can request info when it holds the
        // permission.
        if (action == Action.INFO) {
            if (!sender.hasPermission("brivelin.admininfo")) {
                send(sender, "messages.no-permission");
                return true;
            }
            sendPluginInfo(sender);
            return true;
        }

        if (args.length == 0) {
            if (limitedCommand) {
                send(sender, "messages.ehome-restricted");
            } else {
                sendHelp(sender, false);
            }
            return true;
        }

        // Every remaining action needs this permission and a player sender, even when the
        // arguments would later turn out invalid.
        if (!sender.hasPermission("brivelin.use")) {
            send(sender, "messages.no-permission");
            return true;
        }

        if (!(sender instanceof Player player)) {
            send(sender, "messages.player-only");
            return true;
        }

        // Runs on every valid player command, before the action is carried out.
        homeManager.updateUsername(player);

        switch (action) {
            case SET -> {
                Integer slot = parseSlot(args, 1);
                if (slot == null) {
                    send(player, "messages.usage-set");
                    return true;
                }
                if (!isSlotAllowed(player, slot)) {
                    send(player, "messages.invalid-slot", placeholders("max_homes", String.valueOf(homeManager.getMaxHomes(player))));
                    return true;
                }

                String homeName = toHomeName(slot);
                // Existence is read before setHome overwrites it, so the reply can say created or
                // updated.
                boolean exists = homeManager.homeExists(player.getUniqueId(), homeName);
                homeManager.setHome(player, homeName);
                send(player, exists ? "messages.home-updated" : "messages.home-created", placeholders("home", homeName));
            }
            case REMOVE -> {
                Integer slot = parseSlot(args, 1);
                if (slot == null) {
                    send(player, "messages.usage-remove");
                    return true;
                }
                if (!isSlotAllowed(player, slot)) {
                    send(player, "messages.invalid-slot", placeholders("max_homes", String.valueOf(homeManager.getMaxHomes(player))));
                    return true;
                }

                String homeName = toHomeName(slot);
                // A false result is reported as the home not being found.
                if (!homeManager.removeHome(player, homeName)) {
                    send(player, "messages.home-not-found", placeholders("home", homeName));
                    return true;
                }
                send(player, "messages.home-removed", placeholders("home", homeName));
            }
            case TELEPORT -> {
                Integer slot = parseSlot(args, 1);
                if (slot == null) {
                    send(player, "messages.usage-teleport");
                    return true;
                }
                teleportToHome(player, slot);
            }
            case LIST -> {
                List<String> homes = homeManager.getHomeNames(player.getUniqueId());
                if (homes.isEmpty()) {
                    send(player, "messages.list-empty");
                    return true;
                }
                send(player, "messages.list-header", placeholders("count", String.valueOf(homes.size())));
                send(player, "messages.list-format", placeholders("homes", String.join(", ", homes)));
            }
            case HELP -> sendHelp(player, limitedCommand);
            case RELOAD -> {
                if (!player.hasPermission("brivelin.reload")) {
                    send(player, "messages.no-permission");
                    return true;
                }
                plugin.reloadPlugin();
                send(player, "messages.reload");
            }
            // Reached only on ehome with a first word that is neither an alias nor a slot.
            case DISALLOWED -> send(player, "messages.ehome-restricted");
            default -> {
                // No alias matched, so the full argument string is read as a slot, e.g. "/eyehome
                // home 4" teleports to "Home 4"; anything else shows help.
                Integer slot = parseSlot(args, 0);
                if (slot == null) {
                    sendHelp(player, limitedCommand);
                    return true;
                }
                teleportToHome(player, slot);
            }
        }

        return true;
    }

    private void teleportToHome(Player player, int slot) {
        // The limit is checked before existence, so a slot above the current limit is refused even
        // if a home was stored there earlier.
        if (!isSlotAllowed(player, slot)) {
            send(player, "messages.invalid-slot", placeholders("max_homes", String.valueOf(homeManager.getMaxHomes(player))));
            return;
        }

        String homeName = toHomeName(slot);
        if (!homeManager.homeExists(player.getUniqueId(), homeName)) {
            send(player, "messages.home-not-found", placeholders("home", homeName));
            return;
        }

        teleportCountdownManager.start(player, homeName, homeManager.getHomeLocation(player.getUniqueId(), homeName));
    }

    /**
     * The set, remove and teleport lines are always sent. List and reload appear only on the full
     * command, reload only with its permission, and the info line depends on operator status
     * rather than the admininfo permission.
     */
    private void sendHelp(CommandSender sender, boolean limitedCommand) {
        sender.sendMessage(MessageUtil.component(getMessage("messages.help-title"), Map.of()));
        sender.sendMessage(MessageUtil.component(getMessage("messages.help-set"), Map.of()));
        sender.sendMessage(MessageUtil.component(getMessage("messages.help-remove"), Map.of()));
        sender.sendMessage(MessageUtil.component(getMessage("messages.help-teleport"), Map.of()));
        if (!limitedCommand) {
            sender.sendMessage(MessageUtil.component(getMessage("messages.help-list"), Map.of()));
            if (sender.hasPermission("brivelin.reload")) {
                sender.sendMessage(MessageUtil.component(getMessage("messages.help-reload"), Map.of()));
            }
        }
        if (sender instanceof Player player && player.isOp()) {
            sender.sendMessage(MessageUtil.component(getMessage("messages.help-info"), Map.of()));
        }
    }

    /**
     * One placeholder map feeds all six lines, so each configured line may use any of the five
     * keys.
     */
    private void sendPluginInfo(CommandSender sender) {
        PluginDescriptionFile description = plugin.getDescription();
        String defaultAuthors = String.join(", ", description.getAuthors());
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("name", configuredInfoValue("settings.info.name", description.getName()));
        placeholders.put("version", configuredInfoValue("settings.info.version", description.getVersion()));
        placeholders.put("authors", configuredInfoValue("settings.info.authors", defaultAuthors.isEmpty() ? "Unknown" : defaultAuthors));
        placeholders.put("api", configuredInfoValue("settings.info.api", description.getAPIVersion() == null ? "Unknown" : description.getAPIVersion()));
        placeholders.put("description", configuredInfoValue("settings.info.description", description.getDescription() == null ? "No description" : description.getDescription()));
        sender.sendMessage(MessageUtil.component(getMessage("messages.info-title"), placeholders));
        sender.sendMessage(MessageUtil.component(getMessage("messages.info-name"), placeholders));
        sender.sendMessage(MessageUtil.component(getMessage("messages.info-version"), placeholders));
        sender.sendMessage(MessageUtil.component(getMessage("messages.info-authors"), placeholders));
        sender.sendMessage(MessageUtil.component(getMessage("messages.info-api"), placeholders));
        sender.sendMessage(MessageUtil.component(getMessage("messages.info-description"), placeholders));
    }

    /**
     * The empty-string default means an absent, blank or whitespace-only config value all fall
     * back to the plugin description value.
     */
    private String configuredInfoValue(String configPath, String fallback) {
        String raw = plugin.getConfig().getString(configPath, "");
        if (raw == null) {
            return fallback;
        }
        String trimmed = raw.trim();
        return trimmed.isEmpty() ? fallback : trimmed;
    }

    /**
     * Joins the arguments from fromIndex with spaces, then trims and lowercases them. For args
     * ["tp", "Home", "12"] and fromIndex 1 the input is "home 12", which gives 12. An index past
     * the end, a non-matching string, zero, or a number too large for int gives null.
     */
    private Integer parseSlot(String[] args, int fromIndex) {
        if (fromIndex >= args.length) {
            return null;
        }
        String input = String.join(" ", Arrays.copyOfRange(args, fromIndex, args.length)).trim().toLowerCase(Locale.ROOT);

        Matcher homeMatcher = HOME_SLOT_PATTERN.matcher(input);
        if (homeMatcher.matches()) {
            return parsePositiveInt(homeMatcher.group(1));
        }

        Matcher slotMatcher = SLOT_ONLY_PATTERN.matcher(input);
        if (slotMatcher.matches()) {
            return parsePositiveInt(slotMatcher.group(1));
        }

        return null;
    }

    /**
     * Digits beyond int range throw NumberFormatException and are treated the same as zero: no
     * slot.
     */
    private Integer parsePositiveInt(String raw) {
        try {
            int value = Integer.parseInt(raw);
            return value > 0 ? value : null;
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * A negative limit means unlimited; with a limit of 3, slots 1 to 3 pass and 4 fails.
     */
    private boolean isSlotAllowed(Player player, int slot) {
        int maxHomes = homeManager.getMaxHomes(player);
        return maxHomes < 0 || slot <= maxHomes;
    }

    /**
     * Slot 3 becomes "Home 3", the key used for every HomeManager lookup.
     */
    private String toHomeName(int slot) {
        return "Home " + slot;
    }

    /**
     * A missing message path shows a visible placeholder naming the path instead of failing.
     */
    private String getMessage(String path) {
        return plugin.getConfig().getString(path, "&cMissing message: " + path);
    }

    private void send(CommandSender sender, String messagePath) {
        send(sender, messagePath, Map.of());
    }

    private void send(CommandSender sender, String messagePath, Map<String, String> placeholders) {
        sender.sendMessage(MessageUtil.component(getMessage(messagePath), placeholders));
    }

    /**
     * Returns a mutable single-entry map for one-placeholder messages.
     */
    private Map<String, String> placeholders(String key, String value) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put(key, value);
        return placeholders;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-player senders get no suggestions.
        if (!(sender instanceof Player player)) {
            return List.of();
        }

        boolean limitedCommand = isLimitedCommand(alias);
        Set<String> setAliases = getSetAliases();
        Set<String> removeAliases = getRemoveAliases();
        Set<String> teleportAliases = getTeleportAliases();
        Set<String> primarySubcommands = getPrimarySubcommands(limitedCommand);

        // First argument: one name per action, restricted to set, remove and teleport on ehome.
        if (args.length == 1) {
            return filter(args[0], new ArrayList<>(primarySubcommands));
        }

        // After a set, remove or teleport alias, "home" is the only suggestion, which leads to the
        // "home N" form parseSlot accepts.
        if (args.length == 2) {
            String first = args[0].toLowerCase(Locale.ROOT);
            if (setAliases.contains(first) || removeAliases.contains(first) || teleportAliases.contains(first)) {
                return filter(args[1], List.of("home"));
            }
        }

        if (args.length == 3) {
            String first = args[0].toLowerCase(Locale.ROOT);
            if (setAliases.contains(first) || removeAliases.contains(first) || teleportAliases.contains(first)) {
                int maxHomes = homeManager.getMaxHomes(player);
                // Unlimited players are offered 1 to 20, and a limit of 0 still offers "1"; with a
                // limit of 3 the list is "1", "2", "3".
                int maxSuggestions = maxHomes < 0 ? 20 : Math.max(maxHomes, 1);
                List<String> slots = new ArrayList<>();
                for (int i = 1; i <= maxSuggestions; i++) {
                    slots.add(String.valueOf(i));
                }
                return filter(args[2], slots);
            }
        }

        return List.of();
    }

    /**
     * Case-insensitive prefix match that keeps each option's own casing; an empty prefix keeps
     * every option.
     */
    private List<String> filter(String start, List<String> options) {
        List<String> result = new ArrayList<>();
        String lower = start.toLowerCase(Locale.ROOT);
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(lower)) {
                result.add(option);
            }
        }
        return result;
    }

    /**
     * The order of checks decides conflicts: if the config puts one word in two lists, the earlier
     * action here wins, e.g. set beats remove and info beats help.
     */
    private Action resolveAction(String input, boolean limitedCommand) {
        String normalized = input.toLowerCase(Locale.ROOT);
        if (getSetAliases().contains(normalized)) {
            return Action.SET;
        }
        if (getRemoveAliases().contains(normalized)) {
            return Action.REMOVE;
        }
        if (getTeleportAliases().contains(normalized)) {
            return Action.TELEPORT;
        }
        if (getListAliases().contains(normalized)) {
            return Action.LIST;
        }
        if (getReloadAliases().contains(normalized)) {
            return Action.RELOAD;
        }
        if (getInfoAliases().contains(normalized)) {
            return Action.INFO;
        }
        if (getHelpAliases().contains(normalized)) {
            return Action.HELP;
        }
        if (limitedCommand) {
            return Action.DISALLOWED;
        }
        return Action.UNKNOWN;
    }

    /**
     * Only the first alias of each action is suggested; the LinkedHashSet keeps this order and
     * drops a word repeated across actions.
     */
    private Set<String> getPrimarySubcommands(boolean limitedCommand) {
        LinkedHashSet<String> primary = new LinkedHashSet<>();
        addFirst(primary, getSetAliases(), "set");
        addFirst(primary, getRemoveAliases(), "remove");
        addFirst(primary, getTeleportAliases(), "tp");
        if (!limitedCommand) {
            addFirst(primary, getHelpAliases(), "help");
            addFirst(primary, getInfoAliases(), "info");
            addFirst(primary, getListAliases(), "list");
            addFirst(primary, getReloadAliases(), "reload");
        }
        return primary;
    }

    /**
     * Adds only the first element of aliases, in iteration order, or the fallback when aliases is
     * empty.
     */
    private void addFirst(Set<String> target, Collection<String> aliases, String fallback) {
        if (aliases.isEmpty()) {
            target.add(fallback);
            return;
        }
        for (String alias : aliases) {
            target.add(alias);
            break;
        }
    }

    /**
     * Only the label "ehome", in any case, is limited; every other label gets the full command
     * set.
     */
    private boolean isLimitedCommand(String label) {
        return "ehome".equalsIgnoreCase(label);
    }

    private Set<String> getSetAliases() {
        return getAliases("settings.commands.set", DEFAULT_SET_ALIASES);
    }

    private Set<String> getRemoveAliases() {
        return getAliases("settings.commands.remove", DEFAULT_REMOVE_ALIASES);
    }

    private Set<String> getTeleportAliases() {
        return getAliases("settings.commands.teleport", DEFAULT_TELEPORT_ALIASES);
    }

    private Set<String> getListAliases() {
        return getAliases("settings.commands.list", DEFAULT_LIST_ALIASES);
    }

    private Set<String> getHelpAliases() {
        return getAliases("settings.commands.help", DEFAULT_HELP_ALIASES);
    }

    private Set<String> getReloadAliases() {
        return getAliases("settings.commands.reload", DEFAULT_RELOAD_ALIASES);
    }

    private Set<String> getInfoAliases() {
        return getAliases("settings.commands.info", DEFAULT_INFO_ALIASES);
    }

    /**
     * Re-read from the config on every call, so a reload changes aliases at once. Entries are
     * trimmed and lowercased, nulls and blanks are dropped, and duplicates collapse, e.g. ["  SET
     * ", "", "set"] gives {"set"}. If nothing usable remains, the defaults are returned.
     */
    private Set<String> getAliases(String path, List<String> fallback) {
        List<String> aliases = plugin.getConfig().getStringList(path);
        List<String> source = aliases.isEmpty() ? fallback : aliases;
        LinkedHashSet<String> normalized = new LinkedHashSet<>();
        for (String entry : source) {
            if (entry == null) {
                continue;
            }
            String alias = entry.trim().toLowerCase(Locale.ROOT);
            if (!alias.isEmpty()) {
                normalized.add(alias);
            }
        }
        return normalized.isEmpty() ? new LinkedHashSet<>(fallback) : normalized;
    }

    /**
     * DISALLOWED marks an unrecognised word on ehome, while UNKNOWN covers no arguments or an
     * unrecognised word on the full command, which may still be a slot.
     */
    private enum Action {
        SET,
        REMOVE,
        TELEPORT,
        LIST,
        HELP,
        RELOAD,
        INFO,
        DISALLOWED,
        UNKNOWN
    }
}
