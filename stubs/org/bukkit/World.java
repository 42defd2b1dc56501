// Stand-in for the Paper server API (not served here): the one world, holding the chests that stand in it and the items on its ground.
package org.bukkit;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {

    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final Map<UUID, Item> items = new LinkedHashMap<>();

    /** The chest at that place, or null: chests are the only blocks of this stand-in. */
    public Block getBlockAt(int x, int y, int z) {
        return blocks.get(List.of(x, y, z));
    }

    public Block setChest(int x, int y, int z) {
        Block block = new Block(this, x, y, z);
        blocks.put(List.of(x, y, z), block);
        return block;
    }

    public void removeBlock(Block block) {
        blocks.remove(List.of(block.getX(), block.getY(), block.getZ()));
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    public Item dropItemNaturally(Location location, ItemStack stack) {
        Item item = new Item(location, stack);
        addItem(item);
        return item;
    }

    /** Lays an item entity on the ground and prints its id. */
    public void addItem(Item item) {
        items.put(item.getUniqueId(), item);
        Bukkit.getServer().print("item " + item.getUniqueId() + " lies on the ground: " + item.getItemStack());
    }

    /** The items on the ground, oldest first; removing one here takes it from the world. */
    public Collection<Item> getItems() {
        return items.values();
    }
}
