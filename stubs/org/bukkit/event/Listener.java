// Stand-in for the Paper server API (not served here): a holder of event handlers.
package org.bukkit.event;

public interface Listener {
}
