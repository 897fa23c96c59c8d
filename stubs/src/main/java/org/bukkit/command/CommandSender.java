// Stand-in for the Paper/Bukkit server API: only what BriveLin calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {

    String getName();

    boolean isOp();

    boolean hasPermission(String name);
}
