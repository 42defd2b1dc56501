// Stand-in for the Paper server API (not served here): a living entity; a plain one is a mob.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class LivingEntity extends Entity {

    public LivingEntity(UUID id, Location location) {
        super(id, location);
    }
}
