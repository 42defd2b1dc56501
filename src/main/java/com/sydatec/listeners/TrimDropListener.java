package com.sydatec.listeners;

import com.sydatec.managers.ConfigManager;
import com.sydatec.managers.TrimManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;

/**
 * Tracks drops from players who have discovered exclusive trims.
 *
 * <h3>When this fires:</h3>
 * Whenever a player drops an item from their inventory.
 *
 * <h3>How it works:</h3>
 * If the dropped item is an exclusive tracked trim template AND the player
 * is the original discoverer, the drop is registered so the pickup listener
 * can recognize items dropped by the discoverer.
 */
public class TrimDropListener implements Listener {

    private final TrimManager trimManager;
    private final ConfigManager configManager;

    public TrimDropListener(TrimManager trimManager, ConfigManager configManager) {
        this.trimManager = trimManager;
        this.configManager = configManager;
    }

    /**
     * MONITOR with ignoreCancelled records only drops that actually happen, and it observes the
     * event without changing it.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        // Only the material is checked, so the amount and any item meta do not matter.
        Material material = event.getItemDrop().getItemStack().getType();

        // If not a trim template, do nothing
        if (!trimManager.isTrimTemplate(material)) return;

        String trimKey = trimManager.getTrimKey(material);
        // Templates the manager has no key for are never tracked.
        if (trimKey == null) return;

        // If not a tracked trim, do nothing
        if (!configManager.isTrackedTrim(trimKey)) return;

        // Only drops by the discoverer are tracked
        if (!trimManager.isDiscoverer(player, trimKey)) return;

        // If not exclusive, dropping is fine
        if (!trimManager.isExclusive(trimKey)) return;

        // Track the drop so the pickup listener knows this item came from the discoverer
        trimManager.trackDrop(event.getItemDrop().getUniqueId(), trimKey, player.getUniqueId());
    }
}
