/*
 * Stores each player's named homes in a separate YAML file under a homes folder and keeps a shared
 * homes.yml index holding each player's username, file path and home count. Every public operation
 * reloads the player's file from disk through getPlayerData, changes it, and writes it back with
 * savePlayerData; operations that change data then refresh that player's index entry. Home keys
 * are lower-cased, while the name as typed is kept as display-name for showing to players.
 * getMaxHomes works out a slot limit from config and permissions and does not touch storage. File
 * I/O failures are rethrown as RuntimeException.
 */
package com.briveLin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class HomeManager {

    private final BriveLin plugin;
    private final File homesFolder;
    private final File homesIndexFile;
    /**
     * Loaded once in the constructor and kept in memory, unlike player files, which are reread on
     * every call; each index update saves the whole file.
     */
    private final FileConfiguration homesIndex;

    /**
     * Creates the data folder, homes folder and an empty homes.yml when missing, so later loads
     * and saves hit existing paths. An empty file loads as an empty configuration, so the players
     * section is added and saved at once.
     */
    public HomeManager(BriveLin plugin) {
        this.plugin = plugin;
        this.homesFolder = new File(plugin.getDataFolder(), "homes");
        this.homesIndexFile = new File(plugin.getDataFolder(), "homes.yml");

        if (!plugin.getDataFolder().exists()) {
            plugin.getDataFolder().mkdirs();
        }
        if (!homesFolder.exists()) {
            homesFolder.mkdirs();
        }
        if (!homesIndexFile.exists()) {
            try {
                homesIndexFile.createNewFile();
            } catch (IOException exception) {
                throw new RuntimeException("Could not create homes.yml", exception);
            }
        }

        this.homesIndex = YamlConfiguration.loadConfiguration(homesIndexFile);
        if (!homesIndex.isConfigurationSection("players")) {
            homesIndex.createSection("players");
            saveHomesIndex();
        }
    }

    /**
     * Starts from the default and adds vip-extra for brivelin.vip and staff-extra for operators or
     * brivelin.staff, then caps at max-total. With the defaults, a player with both gets 2 + 3 + 1
     * = 6, exactly the cap, and a VIP-only player gets 5.
     */
    public int getMaxHomes(Player player) {
        int defaultSlots = plugin.getConfig().getInt("settings.home-slots.default", 2);
        int vipExtra = plugin.getConfig().getInt("settings.home-slots.vip-extra", 3);
        int staffExtra = plugin.getConfig().getInt("settings.home-slots.staff-extra", 1);
        int maxTotal = plugin.getConfig().getInt("settings.home-slots.max-total", 6);

        int total = defaultSlots;
        if (player.hasPermission("brivelin.vip")) {
            total += vipExtra;
        }
        if (player.isOp() || player.hasPermission("brivelin.staff")) {
            total += staffExtra;
        }
        return Math.min(total, maxTotal);
    }

    /**
     * Goes through getHomeNames, so it reads the player's file from disk each time.
     */
    public int getHomeCount(UUID uuid) {
        return getHomeNames(uuid).size();
    }

    public List<String> getHomeNames(UUID uuid) {
        YamlConfiguration data = getPlayerData(uuid);
        ConfigurationSection homesSection = data.getConfigurationSection("homes");
        if (homesSection == null) {
            return Collections.emptyList();
        }
        // getKeys(false) gives only the direct children, the lower-cased home keys, not their
        // coordinate fields. The result is a new mutable list, while the no-section branch returns
        // an immutable empty list.
        List<String> names = new ArrayList<>(homesSection.getKeys(false));
        names.sort(String::compareToIgnoreCase);
        return names;
    }

    public boolean homeExists(UUID uuid, String homeName) {
        YamlConfiguration data = getPlayerData(uuid);
        // The key is lower-cased, so "Base" and "base" refer to the same home.
        return data.isConfigurationSection("homes." + normalizeHomeName(homeName));
    }

    /**
     * An existing home with the same lower-cased name is overwritten, and no slot limit is checked
     * here. It returns true whenever it completes; I/O failures throw instead.
     */
    public boolean setHome(Player player, String homeName) {
        String normalized = normalizeHomeName(homeName);
        YamlConfiguration data = getPlayerData(player.getUniqueId());
        Location location = player.getLocation();
        String basePath = "homes." + normalized;

        data.set("uuid", player.getUniqueId().toString());
        data.set("username", player.getName());
        data.set(basePath + ".display-name", homeName);
        // A location without a world stores an empty world name, which getHomeLocation later
        // cannot resolve, so it returns null for that home.
        data.set(basePath + ".world", location.getWorld() == null ? "" : location.getWorld().getName());
        data.set(basePath + ".x", location.getX());
        data.set(basePath + ".y", location.getY());
        data.set(basePath + ".z", location.getZ());
        data.set(basePath + ".yaw", location.getYaw());
        data.set(basePath + ".pitch", location.getPitch());

        // Must run before the count below, because getHomeCount rereads the file from disk and
        // would otherwise miss the new home.
        savePlayerData(player.getUniqueId(), data);
        updateHomesIndex(player.getUniqueId(), player.getName(), getHomeCount(player.getUniqueId()));
        return true;
    }

    /**
     * Returns false without writing anything when the home is absent; setting the path to null
     * drops the whole subsection with all its fields.
     */
    public boolean removeHome(Player player, String homeName) {
        String normalized = normalizeHomeName(homeName);
        YamlConfiguration data = getPlayerData(player.getUniqueId());
        String basePath = "homes." + normalized;
        if (!data.isConfigurationSection(basePath)) {
            return false;
        }

        data.set(basePath, null);
        data.set("uuid", player.getUniqueId().toString());
        data.set("username", player.getName());
        savePlayerData(player.getUniqueId(), data);
        updateHomesIndex(player.getUniqueId(), player.getName(), getHomeCount(player.getUniqueId()));
        return true;
    }

    /**
     * Returns null both for an unknown home and for a world that Bukkit cannot find by name, such
     * as one that is not loaded.
     */
    public Location getHomeLocation(UUID uuid, String homeName) {
        String normalized = normalizeHomeName(homeName);
        YamlConfiguration data = getPlayerData(uuid);
        String basePath = "homes." + normalized;
        if (!data.isConfigurationSection(basePath)) {
            return null;
        }

        String worldName = data.getString(basePath + ".world");
        // Passes an empty name instead of null when the world field is missing.
        World world = Bukkit.getWorld(worldName == null ? "" : worldName);
        if (world == null) {
            return null;
        }

        double x = data.getDouble(basePath + ".x");
        double y = data.getDouble(basePath + ".y");
        double z = data.getDouble(basePath + ".z");
        // Yaw and pitch were stored as floats but are read back as doubles and narrowed again.
        float yaw = (float) data.getDouble(basePath + ".yaw");
        float pitch = (float) data.getDouble(basePath + ".pitch");
        return new Location(world, x, y, z, yaw, pitch);
    }

    public String getDisplayName(UUID uuid, String homeName) {
        String normalized = normalizeHomeName(homeName);
        YamlConfiguration data = getPlayerData(uuid);
        // Falls back to the argument exactly as given when no display-name is stored.
        return data.getString("homes." + normalized + ".display-name", homeName);
    }

    public void updateUsername(Player player) {
        YamlConfiguration data = getPlayerData(player.getUniqueId());
        data.set("uuid", player.getUniqueId().toString());
        data.set("username", player.getName());
        savePlayerData(player.getUniqueId(), data);
        updateHomesIndex(player.getUniqueId(), player.getName(), getHomeCount(player.getUniqueId()));
    }

    /**
     * Locale.ROOT keeps lower-casing the same whatever the server's default locale is; for
     * example, a Turkish locale would otherwise turn "I" into a dotless i.
     */
    private String normalizeHomeName(String homeName) {
        return homeName.toLowerCase(Locale.ROOT);
    }

    private File getPlayerFile(UUID uuid) {
        return new File(homesFolder, uuid + ".yml");
    }

    /**
     * Creates the file if needed and fills in missing uuid, username and homes entries. It saves
     * on every call, so even read-only methods write the player's file.
     */
    private YamlConfiguration getPlayerData(UUID uuid) {
        File playerFile = getPlayerFile(uuid);
        if (!playerFile.exists()) {
            try {
                playerFile.createNewFile();
            } catch (IOException exception) {
                throw new RuntimeException("Could not create player home file for " + uuid, exception);
            }
        }

        YamlConfiguration data = YamlConfiguration.loadConfiguration(playerFile);
        if (!data.contains("uuid")) {
            data.set("uuid", uuid.toString());
        }
        if (!data.contains("username")) {
            data.set("username", "");
        }
        if (!data.isConfigurationSection("homes")) {
            data.createSection("homes");
        }
        savePlayerData(uuid, data);
        return data;
    }

    private void savePlayerData(UUID uuid, YamlConfiguration data) {
        try {
            data.save(getPlayerFile(uuid));
        } catch (IOException exception) {
            throw new RuntimeException("Could not save player home file for " + uuid, exception);
        }
    }

    /**
     * Entries are keyed by the UUID string, and the file path is stored relative to the plugin
     * data folder.
     */
    private void updateHomesIndex(UUID uuid, String username, int homeCount) {
        String basePath = "players." + uuid;
        homesIndex.set(basePath + ".username", username);
        homesIndex.set(basePath + ".file", "homes/" + uuid + ".yml");
        homesIndex.set(basePath + ".homes-count", homeCount);
        saveHomesIndex();
    }

    private void saveHomesIndex() {
        try {
            homesIndex.save(homesIndexFile);
        } catch (IOException exception) {
            throw new RuntimeException("Could not save homes.yml", exception);
        }
    }
}
