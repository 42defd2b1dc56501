package com.sydatec.listeners;

import com.sydatec.managers.TrimManager;

import org.bukkit.block.BlockState;
import org.bukkit.block.Container;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.persistence.PersistentDataType;

/**
 * Marks containers that players place, so ChestOpenListener leaves their contents alone.
 */
public class ChestPlaceListener implements Listener {

    private final TrimManager trimManager;

    public ChestPlaceListener(TrimManager trimManager) {
        this.trimManager = trimManager;
    }

    /**
     * MONITOR with ignoreCancelled marks only placements that actually happen.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        BlockState state = event.getBlockPlaced().getState();
        if (!(state instanceof Container container)) return;

        container.getPersistentDataContainer().set(
                trimManager.getPlayerPlacedKey(), PersistentDataType.BYTE, (byte) 1);
        // The state is a snapshot: update() writes the marker back to the block.
        container.update();
    }
}
