// Stand-in for the Paper server API (not served here): a snapshot of a block.
package org.bukkit.block;

public interface BlockState {

    /** Writes the snapshot back to its block. */
    boolean update();
}
