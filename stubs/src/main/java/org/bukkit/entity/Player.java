// Stand-in for the Paper/Bukkit server API: only what BriveLin calls.
package org.bukkit.entity;

public interface Player extends Entity {

    boolean isOnline();
}
