// Stand-in for the Paper server API (not served here): a place in a world.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
}
