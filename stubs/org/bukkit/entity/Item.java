// Stand-in for the Paper server API (not served here): an item stack lying on the ground.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {

    private ItemStack stack;

    public Item(Location location, ItemStack stack) {
        super(UUID.randomUUID(), location);
        this.stack = stack;
    }

    public ItemStack getItemStack() {
        return stack;
    }

    public void setItemStack(ItemStack stack) {
        this.stack = stack;
    }

    /** Takes the item out of the world. */
    public void remove() {
        getWorld().getItems().remove(this);
    }
}
