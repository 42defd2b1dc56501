// Stand-in for the Paper server API (not served here): an online player; an op holds every permission.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Player extends HumanEntity implements CommandSender, InventoryHolder {

    private final String name;
    private final boolean op;
    private final Inventory inventory = new Inventory(36, () -> this);

    public Player(String name, boolean op, Location location) {
        // As on an offline-mode server, the UUID comes from the name, so it is the same after a restart.
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.name = name;
        this.op = op;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(Component message) {
        Bukkit.getServer().print("[" + name + "] " + Server.plain(message));
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
