// Stand-in for the Paper server API (not served here): the order in which handlers run, lowest first.
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
