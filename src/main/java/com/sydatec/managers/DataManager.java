package com.sydatec.managers;

import com.sydatec.SydaTec999;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manages the 'data.yml' file where all discovery information is stored.
 * This ensures that "Discovered" status persists through server restarts.
 */
public class DataManager {

    private final SydaTec999 plugin;
    private File dataFile;
    private FileConfiguration dataConfig;

    public DataManager(SydaTec999 plugin) {
        this.plugin = plugin;
        // Data is loaded in the constructor, so the getters work as soon as the manager exists.
        loadData();
    }

    public void loadData() {
        dataFile = new File(plugin.getDataFolder(), "data.yml");

        // Create the file if it doesn't exist
        if (!dataFile.exists()) {
            // mkdirs returns false when the folder already exists; that result is ignored.
            plugin.getDataFolder().mkdirs();
            try {
                // If creation fails, the error is logged and loading still goes ahead below.
                dataFile.createNewFile();
                plugin.getLogger().info("Created new data.yml file.");
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create data.yml!");
                e.printStackTrace();
            }
        }

        // Load the config
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    /**
     * Changes made through the setters stay in memory only until this is called.
     */
    public void saveData() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save data.yml!");
            e.printStackTrace();
        }
    }

    public void reloadData() {
        // This replaces in-memory state with the file's contents, discarding any set calls that
        // were not saved.
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }

    // ═══════════════════════════════════════════════════════════════════════
    //  Trim status- and discovery management
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Gets the discovery status (DISCOVERED/UNDISCOVERED) for a trim.
     *
     * @param trimKey The trim to check
     */
    public String getTrimStatus(String trimKey) {
        // Every path lower-cases the key, so "Coast" and "coast" address the same entry. A missing
        // status reads as UNDISCOVERED.
        return dataConfig.getString("trims." + trimKey.toLowerCase() + ".status", "UNDISCOVERED");
    }

    public void setTrimStatus(String trimKey, String status) {
        dataConfig.set("trims." + trimKey.toLowerCase() + ".status", status);
    }

    /**
     * Gets the UUID of the player who discovered the trim.
     *
     * @param trimKey The trim to check
     */
    public String getTrimDiscovererUUID(String trimKey) {
        String uuid = dataConfig.getString("trims." + trimKey.toLowerCase() + ".discoverer-uuid", null);
        // An empty string is treated the same as a missing value.
        return (uuid == null || uuid.isEmpty()) ? null : uuid;
    }

    /**
     * Gets the display name of the player who discovered the trim.
     *
     * @param trimKey The trim to check
     */
    public String getTrimDiscovererName(String trimKey) {
        String name = dataConfig.getString("trims." + trimKey.toLowerCase() + ".discoverer-name", null);
        return (name == null || name.isEmpty()) ? null : name;
    }

    public void setTrimDiscoverer(String trimKey, String uuid, String name) {
        String path = "trims." + trimKey.toLowerCase();
        // Passing null for a value removes that key from the configuration.
        dataConfig.set(path + ".discoverer-uuid", uuid);
        dataConfig.set(path + ".discoverer-name", name);
    }

    /**
     * Adds a player to the allowed-players list for a trim.
     * Stores the player's UUID and display name directly in data.yml.
     *
     * @param trimKey    The trim key to add the player to
     * @param uuid       The UUID of the allowed player
     * @param playerName The display name of the allowed player
     */
    public void addAllowedPlayer(String trimKey, String uuid, String playerName) {
        // The UUID is a path segment, so adding the same player again overwrites the stored name
        // instead of creating a duplicate.
        String path = "trims." + trimKey.toLowerCase() + ".allowed-players." + uuid;
        dataConfig.set(path, playerName);
    }

    /**
     * Checks if a player UUID is already in the allowed-players list.
     *
     * @param trimKey    The trim key to check
     * @param uuidString The UUID string to look for
     */
    public boolean isAllowedPlayer(String trimKey, String uuidString) {
        String path = "trims." + trimKey.toLowerCase() + ".allowed-players." + uuidString;
        // contains is true for any value at the path, so presence is what counts, not the stored
        // name.
        return dataConfig.contains(path);
    }

    /**
     * Gets the allowed-players map for a trim.
     * Returns a map of UUID → player name for all allowed players.
     *
     * @param trimKey The trim key to look up
     */
    public Map<String, String> getAllowedPlayersMap(String trimKey) {
        String path = "trims." + trimKey.toLowerCase() + ".allowed-players";
        // A missing path, or one that is not a section, yields an immutable empty map.
        if (!dataConfig.isConfigurationSection(path)) return Collections.emptyMap();

        ConfigurationSection section = dataConfig.getConfigurationSection(path);
        // LinkedHashMap keeps the order in which the keys appear in the section.
        Map<String, String> map = new LinkedHashMap<>();
        for (String uuid : section.getKeys(false)) {
            // "Unknown" is used when an entry has no string value.
            map.put(uuid, section.getString(uuid, "Unknown"));
        }
        return map;
    }

    public FileConfiguration getDataConfig() {
        return dataConfig;
    }

}
