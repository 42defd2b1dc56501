/*
 * Plugin entry point that builds the shared managers and hands them to the event listeners and the
 * command handler. On enable, ConfigManager and DataManager are created first and then passed into
 * TrimManager. Those same instances go to every listener and to one object that handles both
 * /sydatec execution and tab completion, so all components share one set of config, data and trim
 * state. On disable the DataManager is asked to save.
 */
package com.sydatec;

import com.sydatec.commands.OTTCommand;
import com.sydatec.listeners.ChestOpenListener;
import com.sydatec.listeners.ChestPlaceListener;
import com.sydatec.listeners.CraftingListener;
import com.sydatec.listeners.LootGenerateListener;
import com.sydatec.listeners.TrimDropListener;
import com.sydatec.listeners.TrimPickupListener;
import com.sydatec.managers.ConfigManager;
import com.sydatec.managers.DataManager;
import com.sydatec.managers.TrimManager;

import org.bukkit.plugin.java.JavaPlugin;

public final class SydaTec999 extends JavaPlugin {

    /**
     * These stay null until onEnable assigns them, and each holds the one instance shared by all
     * listeners and the command handler.
     */
    private ConfigManager configManager;
    private DataManager dataManager;
    private TrimManager trimManager;

    @Override
    public void onEnable() {
        // Initialize managers
        configManager = new ConfigManager(this);
        dataManager = new DataManager(this);
        // TrimManager takes the other two managers as constructor arguments, so it must be created
        // after both of them.
        trimManager = new TrimManager(this, configManager, dataManager);

        // Register event listeners
        getServer().getPluginManager().registerEvents(
                new TrimPickupListener(trimManager, configManager), this);
        getServer().getPluginManager().registerEvents(
                new TrimDropListener(trimManager, configManager), this);
        getServer().getPluginManager().registerEvents(
                new LootGenerateListener(trimManager, configManager), this);
        getServer().getPluginManager().registerEvents(
                new CraftingListener(trimManager, configManager), this);
        getServer().getPluginManager().registerEvents(
                new ChestOpenListener(trimManager, configManager), this);
        // ChestPlaceListener is the only listener built without the ConfigManager.
        getServer().getPluginManager().registerEvents(
                new ChestPlaceListener(trimManager), this);

        // Register commands
        OTTCommand commandHandler = new OTTCommand(this, configManager, dataManager, trimManager);
        // getCommand returns null if "sydatec" is not declared in plugin.yml, and enabling
        // would then fail here.
        getCommand("sydatec").setExecutor(commandHandler);
        // One OTTCommand instance serves as both executor and tab completer for the command.
        getCommand("sydatec").setTabCompleter(commandHandler);

        // The count comes from the tracked-trim list the ConfigManager loaded moments earlier.
        getLogger().info("SydaTec999 enabled! Tracking " + configManager.getTrackedTrims().size() + " armor trims.");
    }

    @Override
    public void onDisable() {
        // Save all data
        if (dataManager != null) {
            // dataManager is still null if onEnable stopped before assigning it, for example when
            // the ConfigManager constructor threw, and the check keeps disable from failing a
            // second time.
            dataManager.saveData();
        }

        getLogger().info("SydaTec999 disabled.");
    }
}
