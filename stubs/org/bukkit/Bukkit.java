// Stand-in for the Paper server API (not served here): the static door to the running server.
package org.bukkit;

import net.kyori.adventure.text.Component;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    static void setServer(Server running) {
        server = running;
    }

    /** Reaches the console and every online player: printed once, as a broadcast. */
    public static void broadcast(Component message) {
        server.print("[broadcast] " + Server.plain(message));
    }
}
