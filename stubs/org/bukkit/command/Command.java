// Stand-in for the Paper server API (not served here): a command declared by name.
package org.bukkit.command;

public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
