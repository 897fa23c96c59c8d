/*
 * Plugin entry point: on enable it writes the default config if none exists, builds the home and
 * countdown managers, binds one shared HomeCommand to both eyehome and ehome, and registers the
 * countdown manager as an event listener. Disabling and reloading both cancel every pending
 * countdown.
 */
package com.briveLin;

import org.bukkit.plugin.java.JavaPlugin;

public final class BriveLin extends JavaPlugin {

    private HomeManager homeManager;
    private TeleportCountdownManager teleportCountdownManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        this.homeManager = new HomeManager(this);
        this.teleportCountdownManager = new TeleportCountdownManager(this);

        HomeCommand homeCommand = new HomeCommand(this, homeManager, teleportCountdownManager);
        // getCommand returns null for a command not declared in the plugin description, so each
        // label is wired only when it is declared.
        if (getCommand("eyehome") != null) {
            getCommand("eyehome").setExecutor(homeCommand);
            getCommand("eyehome").setTabCompleter(homeCommand);
        }
        if (getCommand("ehome") != null) {
            getCommand("ehome").setExecutor(homeCommand);
            getCommand("ehome").setTabCompleter(homeCommand);
        }

        getServer().getPluginManager().registerEvents(teleportCountdownManager, this);
    }

    @Override
    public void onDisable() {
        if (teleportCountdownManager != null) {
            teleportCountdownManager.cancelAll();
        }
    }

    public HomeManager getHomeManager() {
        return homeManager;
    }

    /**
     * Cancelling after the config reload stops countdowns that were started under the previous
     * settings.
     */
    public void reloadPlugin() {
        reloadConfig();
        if (teleportCountdownManager != null) {
            teleportCountdownManager.cancelAll();
        }
    }
}
