// Stand-in for the Paper server API (not served here): a human: the kind of entity that opens inventories.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public abstract class HumanEntity extends LivingEntity {

    protected HumanEntity(UUID id, Location location) {
        super(id, location);
    }
}
