package com.sydatec.managers;

import com.sydatec.SydaTec999;

import java.util.List;

/**
 * Reads 'config.yml': the tracked trims, whether release is allowed, and the messages.
 */
public class ConfigManager {

    private final SydaTec999 plugin;

    public ConfigManager(SydaTec999 plugin) {
        this.plugin = plugin;
        // Writes the shipped config.yml into the data folder unless one is already there.
        plugin.saveDefaultConfig();
    }

    public void reloadConfig() {
        plugin.reloadConfig();
    }

    public List<String> getTrackedTrims() {
        return plugin.getConfig().getStringList("tracked-trims");
    }

    public boolean isTrackedTrim(String trimKey) {
        return getTrackedTrims().contains(trimKey.toLowerCase());
    }

    public boolean isReleaseCommandEnabled() {
        return plugin.getConfig().getBoolean("allow-release", true);
    }

    /**
     * The raw text under messages.&lt;key&gt;, still with its '&' codes and %trim%.
     */
    public String getMessage(String key) {
        return plugin.getConfig().getString("messages." + key, "&cMissing message: " + key);
    }
}
