package com.sydatec.listeners;

import com.sydatec.managers.ConfigManager;
import com.sydatec.managers.TrimManager;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Prevents exclusive trim templates from being duplicated via crafting.
 *
 * <h3>How it works:</h3>
 * When a crafting recipe would produce an exclusive tracked trim template,
 * this listener clears the result so it can't be duplicated.
 * If a viewer is the discoverer or an allowed player, the result is kept.
 */
public class CraftingListener implements Listener {

    private final TrimManager trimManager;
    private final ConfigManager configManager;

    public CraftingListener(TrimManager trimManager, ConfigManager configManager) {
        this.trimManager = trimManager;
        this.configManager = configManager;
    }

    /**
     * ignoreCancelled is not used because PrepareItemCraftEvent cannot be cancelled, so every
     * prepared result is checked.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        CraftingInventory inventory = event.getInventory();
        // This is null when the grid matches no recipe.
        ItemStack result = inventory.getResult();

        // No result to prevent
        if (result == null) return;

        Material resultMaterial = result.getType();

        // Only care about trim templates
        if (!trimManager.isTrimTemplate(resultMaterial)) return;

        String trimKey = trimManager.getTrimKey(resultMaterial);
        if (trimKey == null) return;

        // Only care about tracked trims
        if (!configManager.isTrackedTrim(trimKey)) return;

        // Only care about exclusive trims
        if (!trimManager.isExclusive(trimKey)) return;

        // The first allowed viewer lets the result through; others are notified
        for (HumanEntity viewer : event.getViewers()) {
            if (viewer instanceof Player player) {
                // One allowed viewer keeps the result for everyone at the grid. Viewers checked
                // before that one will already have received the denial message.
                if (trimManager.isAllowedOrDiscoverer(player, trimKey)) return;

                String discoverer = trimManager.getTrimDiscovererName(trimKey);
                // "Unknown" is shown when no discoverer name is stored.
                String discovererName = discoverer != null ? discoverer : "Unknown";
                player.sendMessage(TrimManager.colorize(
                        "&cThe &f" + TrimManager.capitalize(trimKey) + " &ctrim is exclusive "
                                + "to &e" + discovererName + " &cand cannot be duplicated."));
            }
        }

        // Clear the result so the template can't be taken
        inventory.setResult(null);
    }
}
