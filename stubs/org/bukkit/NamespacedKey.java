// Stand-in for the Paper server API (not served here): a key in a plug-in's own namespace.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {

    private final String namespace;
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        this.namespace = plugin.getName().toLowerCase(Locale.ROOT);
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey that && that.namespace.equals(namespace) && that.key.equals(key);
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
