package com.sydatec.listeners;

import com.sydatec.managers.ConfigManager;
import com.sydatec.managers.TrimManager;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.block.Container;
import org.bukkit.block.DoubleChest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/**
 * Listens for players opening containers and discovers any tracked trim templates found inside.
 *
 * <h3>How it works:</h3>
 * When a player opens a container that was not placed by a player, this listener scans
 * all items in it. If it finds an undiscovered tracked trim template, it:
 * <ol>
 *   <li>Removes the template from the container</li>
 *   <li>Gives it to the player's inventory</li>
 *   <li>Records the discovery (player becomes the discoverer)</li>
 * </ol>
 * Templates of already discovered exclusive trims are removed from the container.
 *
 * <h3>Supported containers:</h3>
 * - Any block container
 * - Double chests
 */
public class ChestOpenListener implements Listener {

    private final TrimManager trimManager;
    private final ConfigManager configManager;

    public ChestOpenListener(TrimManager trimManager, ConfigManager configManager) {
        this.trimManager = trimManager;
        this.configManager = configManager;
    }

    /**
     * Runs at HIGH with ignoreCancelled, so an open that an earlier handler cancelled never moves
     * templates out of the container.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryOpen(InventoryOpenEvent event) {
        // Check if the opener is a player
        if (!(event.getPlayer() instanceof Player player)) return;

        // Check if this is a container inventory
        InventoryHolder holder = event.getInventory().getHolder();
        // A double chest's holder is not itself a Container, so it needs its own check. Player,
        // entity and other inventories are left untouched.
        if (!(holder instanceof Container) && !(holder instanceof DoubleChest)) return;

        // Skip player-placed containers
        if (isPlayerPlaced(holder)) return;

        // Scan the inventory for trim templates
        Inventory inventory = event.getInventory();
        // Slots are visited by index so a template can be cleared in place with setItem.
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item == null) continue;

            Material material = item.getType();
            if (!trimManager.isTrimTemplate(material)) continue;

            String trimKey = trimManager.getTrimKey(material);
            if (trimKey == null) continue;
            if (!configManager.isTrackedTrim(trimKey)) continue;

            // If not yet discovered, take it from the chest
            if (!trimManager.isDiscovered(trimKey)) {
                // The stack is cloned before its slot is cleared, so the player receives the full
                // stack with its amount.
                ItemStack trimItem = item.clone();

                // The slot is emptied before the item is given, so the stack cannot both stay in
                // the container and reach the player.
                inventory.setItem(i, null);

                // Give the trim template to the player (drop any overflow if their
                // inventory cannot hold the full stack)
                HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(trimItem);
                // addItem returns whatever did not fit. These leftovers are dropped at the
                // player's feet rather than lost.
                for (ItemStack leftover : overflow.values()) {
                    player.getWorld().dropItemNaturally(player.getLocation(), leftover);
                }

                trimManager.discoverTrim(player, trimKey);
            } else if (trimManager.isExclusive(trimKey)) {
                // Already discovered and exclusive: remove the copy from the container
                inventory.setItem(i, null);
            }
        }
    }

    /**
     * Checks whether a container is marked as player-placed.
     *
     * @param holder The inventory holder to check
     * @return true if any part of the container is player-placed, false otherwise
     */
    private boolean isPlayerPlaced(InventoryHolder holder) {
        if (holder instanceof Container tileState) {
            // Only the presence of the BYTE marker counts; its value is never read.
            return tileState.getPersistentDataContainer().has(
                    trimManager.getPlayerPlacedKey(), PersistentDataType.BYTE);
        }
        if (holder instanceof DoubleChest doubleChest) {
            // A double chest spans two blocks. A marker on either half makes the whole chest count
            // as player-placed.
            if (doubleChest.getLeftSide() instanceof Container left) {
                if (left.getPersistentDataContainer().has(
                        trimManager.getPlayerPlacedKey(), PersistentDataType.BYTE)) {
                    return true;
                }
            }
            if (doubleChest.getRightSide() instanceof Container right) {
                if (right.getPersistentDataContainer().has(
                        trimManager.getPlayerPlacedKey(), PersistentDataType.BYTE)) {
                    return true;
                }
            }
        }
        return false;
    }
}
