// Stand-in for the Paper server API (not served here): a crafting grid and the result it would make.
package org.bukkit.inventory;

public class CraftingInventory extends Inventory {

    private ItemStack result;

    public CraftingInventory(InventoryHolder holder) {
        super(9, () -> holder);
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
