package com.sydatec.listeners;

import com.sydatec.managers.ConfigManager;
import com.sydatec.managers.TrimManager;

import java.util.Iterator;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.world.LootGenerateEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Removes exclusive trim templates from generated loot.
 *
 * <h3>When this fires:</h3>
 * Whenever a loot table generates its random loot.
 *
 * <h3>How it works:</h3>
 * Reviews every item in the generated loot. If any item is an exclusive tracked
 * trim template, it is removed from the loot.
 */
public class LootGenerateListener implements Listener {

    private final TrimManager trimManager;
    private final ConfigManager configManager;

    public LootGenerateListener(TrimManager trimManager, ConfigManager configManager) {
        this.trimManager = trimManager;
        this.configManager = configManager;
    }

    /**
     * HIGH with ignoreCancelled leaves a cancelled loot generation alone.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onLootGenerate(LootGenerateEvent event) {
        // Removal goes through the iterator, because removing from the list directly while looping
        // over it would throw ConcurrentModificationException.
        Iterator<ItemStack> it = event.getLoot().iterator();

        while (it.hasNext()) {
            ItemStack item = it.next();
            if (item == null) continue;

            Material material = item.getType();
            if (!trimManager.isTrimTemplate(material)) continue;

            String trimKey = trimManager.getTrimKey(material);
            if (trimKey == null) continue;

            if (!configManager.isTrackedTrim(trimKey)) continue;
            if (!trimManager.isExclusive(trimKey)) continue;

            // Only exclusive tracked templates are taken out; every other item in the loot stays.
            it.remove();
        }
    }
}
