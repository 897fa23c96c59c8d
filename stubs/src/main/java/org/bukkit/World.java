// Stand-in for the Paper/Bukkit server API: only what BriveLin calls.
package org.bukkit;

public class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
