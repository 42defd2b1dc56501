package com.sydatec.listeners;

import com.sydatec.managers.ConfigManager;
import com.sydatec.managers.TrimManager;

import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;

/**
 * Restricts the picking up of exclusive trim templates to discoverers only.
 *
 * <h3>When this fires:</h3>
 * Whenever an entity picks up an item from the ground.
 *
 * <h3>How it works:</h3>
 * If the picked-up item is an exclusive tracked trim template AND the player
 * is not the original discoverer and not an allowed player, the pickup is
 * cancelled and the item is removed from the world. Exceptions:
 * - First-time discoverer: if the trim hasn't been discovered yet, the player
 *   is discovered and can pick up freely.
 * - Public trims: everyone can pick them up.
 * - Allowed players: players who have been granted access can always pick up the trim.
 * - Items dropped by the discoverer: the picker is granted access.
 *
 * Non-player entities (mobs) can pick up items freely.
 */
public class TrimPickupListener implements Listener {

    private final TrimManager trimManager;
    private final ConfigManager configManager;

    public TrimPickupListener(TrimManager trimManager, ConfigManager configManager) {
        this.trimManager = trimManager;
        this.configManager = configManager;
    }

    /**
     * HIGH with ignoreCancelled means a pickup cancelled earlier is neither checked nor able to
     * trigger a discovery.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onItemPickup(EntityPickupItemEvent event) {
        // Mobs and other non-player entities pick up items with no check.
        if (!(event.getEntity() instanceof Player player)) return;

        Material material = event.getItem().getItemStack().getType();
        if (!trimManager.isTrimTemplate(material)) return;

        String trimKey = trimManager.getTrimKey(material);
        if (trimKey == null) return;

        if (!configManager.isTrackedTrim(trimKey)) return;

        // First-time discoverer: if the trim hasn't been discovered yet,
        // this player IS the discoverer — let them pick it up freely.
        if (!trimManager.isDiscovered(trimKey)) {
            // The first player to pick up an undiscovered tracked template becomes its discoverer,
            // even if it never came from a container.
            trimManager.discoverTrim(player, trimKey);
            // Allow the pickup to proceed normally
            return;
        }

        // Discoverer can always pick up
        if (trimManager.isDiscoverer(player, trimKey)) return;

        // If the trim is public, everyone can pick it up
        if (trimManager.isPublic(trimKey)) return;

        // Allowed players can always pick up
        if (trimManager.isAllowedPlayer(player, trimKey)) return;

        // Check if this item was dropped by the discoverer — if so,
        // grant allowed-player access to the picker
        UUID itemEntityUUID = event.getItem().getUniqueId();
        // A record exists only for items registered by TrimDropListener, that is, exclusive
        // templates dropped by their discoverer.
        TrimManager.DropInfo dropInfo = trimManager.getDropInfo(itemEntityUUID);
        // The key must match, so a drop record for one trim cannot grant access to another.
        if (dropInfo != null && dropInfo.trimKey().equals(trimKey)) {
            // Verify the person who dropped it is still the discoverer
            String discovererUUID = trimManager.getTrimDiscovererUUID(trimKey);
            // The check compares against the current discoverer, so a drop made under an earlier
            // discoverer grants nothing.
            if (discovererUUID.equals(dropInfo.dropperUUID().toString())) {
                // Grant allowed-player access to this player
                trimManager.addAllowedPlayer(trimKey, player);
                // The record is consumed after a single grant.
                trimManager.removeDropInfo(itemEntityUUID);

                player.sendMessage(TrimManager.colorize(
                        "&a&l✦ &aThe discoverer has shared the &f&l"
                                + TrimManager.capitalize(trimKey) + " Armor Trim &awith you! You can now find and use it."));
                // Allow the pickup to proceed
                return;
            }
        }

        // Cancel the pickup
        event.setCancelled(true);

        // The item is both cancelled and removed from the world below, so a denied template does
        // not stay on the ground for others.
        String discoverer = trimManager.getTrimDiscovererName(trimKey);
        String discovererName = discoverer != null ? discoverer : "Unknown";
        player.sendMessage(TrimManager.colorize(
                "&c&lThe " + TrimManager.capitalize(trimKey) + " Armor Trim is exclusive to &e" + discovererName
                        + "&c&l! You cannot pick it up."));

        // Remove the item from the world
        event.getItem().remove();
    }
}
