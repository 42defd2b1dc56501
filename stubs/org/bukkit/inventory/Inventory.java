// Stand-in for the Paper server API (not served here): slots of item stacks that stack up to 64.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.function.Supplier;

import org.bukkit.Material;

public class Inventory {

    private static final int MAX_STACK = 64;

    private final ItemStack[] slots;
    private final Supplier<InventoryHolder> holder;

    public Inventory(int size, Supplier<InventoryHolder> holder) {
        this.slots = new ItemStack[size];
        this.holder = holder;
    }

    public InventoryHolder getHolder() {
        return holder.get();
    }

    public int getSize() {
        return slots.length;
    }

    public ItemStack getItem(int index) {
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item;
    }

    /**
     * Fills the stacks of the same material first, then empty slots.
     * Returns what did not fit, by the index of the argument it came from.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            Material type = items[i].getType();
            int amount = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int slot = 0; slot < getSize() && amount > 0; slot++) {
                    ItemStack here = getItem(slot);
                    if (pass == 0 ? here == null || here.getType() != type : here != null) continue;
                    if (here == null) setItem(slot, here = new ItemStack(type, 0));
                    int moved = Math.min(amount, MAX_STACK - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    amount -= moved;
                }
            }
            if (amount > 0) leftover.put(i, new ItemStack(type, amount));
        }
        return leftover;
    }

    /** The first slot holding that material, or -1. */
    public int first(Material material) {
        for (int slot = 0; slot < getSize(); slot++) {
            if (getItem(slot) != null && getItem(slot).getType() == material) return slot;
        }
        return -1;
    }

    public boolean contains(Material material) {
        return first(material) >= 0;
    }
}
