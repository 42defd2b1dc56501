// Stand-in for the Paper server API (not served here): anything in the world with an id and a place.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Entity {

    private final UUID id;
    private final Location location;

    public Entity(UUID id, Location location) {
        this.id = id;
        this.location = location;
    }

    public UUID getUniqueId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.world();
    }
}
