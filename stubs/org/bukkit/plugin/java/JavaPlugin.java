// Stand-in for the Paper server API (not served here): a plug-in's base class: its server, data folder, logger, commands and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server once, before onEnable. */
    public final void init(Server server, String name, File dataFolder, Logger logger) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.logger = logger;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** The command of that name from plugin.yml, or null. */
    public PluginCommand getCommand(String command) {
        return server.getPluginCommand(command);
    }

    /** Copies the config.yml shipped with the plug-in into the data folder, unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        dataFolder.mkdirs();
        try (InputStream shipped = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(shipped, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}
