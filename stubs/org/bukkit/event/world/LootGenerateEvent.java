// Stand-in for the Paper server API (not served here): the world generates a container's loot.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

public class LootGenerateEvent extends Event implements Cancellable {

    private final List<ItemStack> loot;

    public LootGenerateEvent(List<ItemStack> loot) {
        this.loot = loot;
    }

    /** The loot, which listeners may change. */
    public List<ItemStack> getLoot() {
        return loot;
    }
}
