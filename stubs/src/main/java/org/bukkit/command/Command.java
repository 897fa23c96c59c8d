// Stand-in for the Paper/Bukkit server API: only what BriveLin calls.
package org.bukkit.command;

public abstract class Command {
}
