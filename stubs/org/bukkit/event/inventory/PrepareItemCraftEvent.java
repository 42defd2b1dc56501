// Stand-in for the Paper server API (not served here): a crafting grid is about to show its result.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;

public class PrepareItemCraftEvent extends Event {

    private final CraftingInventory inventory;
    private final List<HumanEntity> viewers;

    public PrepareItemCraftEvent(CraftingInventory inventory, List<HumanEntity> viewers) {
        this.inventory = inventory;
        this.viewers = viewers;
    }

    public CraftingInventory getInventory() {
        return inventory;
    }

    public List<HumanEntity> getViewers() {
        return viewers;
    }
}
