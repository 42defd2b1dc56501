// Stand-in for the Paper server API (not served here): whatever owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
