// Stand-in for the Paper server API (not served here): two chests side by side, sharing one inventory; each half keeps its own data.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class DoubleChest implements InventoryHolder {

    private final Block left;
    private final Block right;
    private final Inventory inventory = new Inventory(54, () -> this) {
        @Override
        public ItemStack getItem(int index) {
            return half(index).getItem(index % 27);
        }

        @Override
        public void setItem(int index, ItemStack item) {
            half(index).setItem(index % 27, item);
        }
    };

    public DoubleChest(Block left, Block right) {
        this.left = left;
        this.right = right;
    }

    private Inventory half(int index) {
        return (index < 27 ? left : right).inventory;
    }

    public InventoryHolder getLeftSide() {
        return (InventoryHolder) left.getState();
    }

    public InventoryHolder getRightSide() {
        return (InventoryHolder) right.getState();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
