// Stand-in for the Paper server API (not served here): the state of a chest: its inventory is the block's own, its data a copy.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.persistence.PersistentDataContainer;

public class Container implements BlockState, InventoryHolder {

    private final Block block;
    private final PersistentDataContainer data;

    Container(Block block, PersistentDataContainer data) {
        this.block = block;
        this.data = data;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public Inventory getInventory() {
        return block.inventory;
    }

    @Override
    public boolean update() {
        block.data = data.copy();
        return true;
    }
}
