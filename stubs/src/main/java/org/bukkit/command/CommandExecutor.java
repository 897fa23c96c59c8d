// Stand-in for the Paper/Bukkit server API: only what BriveLin calls.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
