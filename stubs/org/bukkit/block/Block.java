// Stand-in for the Paper server API (not served here): a chest standing in the world, with its own inventory and stored data.
package org.bukkit.block;

import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.persistence.PersistentDataContainer;

public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;
    final Inventory inventory = new Inventory(27, () -> (InventoryHolder) getState());
    PersistentDataContainer data = new PersistentDataContainer();

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    /** A snapshot: changes to its data reach the block only through update(). */
    public BlockState getState() {
        return new Container(this, data.copy());
    }
}
