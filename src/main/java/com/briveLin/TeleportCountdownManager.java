/*
 * Runs a delayed teleport for each player. start records the player's position, shows a countdown
 * on the action bar once per second from a repeating task, and teleports when the count reaches
 * zero. The tasks and startLocations maps are keyed by UUID and cleared together through cancel.
 * As a Listener, it stops a pending teleport when the player quits, moves beyond a configured
 * distance, changes world or takes damage; the move and damage checks can be switched off in
 * config. Calling start again replaces any running countdown for that player.
 */
package com.briveLin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TeleportCountdownManager implements Listener {

    private final BriveLin plugin;
    /**
     * Holds at most one task per player; a key being present is what the move and damage handlers
     * treat as an active countdown.
     */
    private final Map<UUID, BukkitTask> tasks = new HashMap<>();
    private final Map<UUID, Location> startLocations = new HashMap<>();

    public TeleportCountdownManager(BriveLin plugin) {
        this.plugin = plugin;
    }

    public void start(Player player, String homeName, Location destination) {
        if (destination == null || destination.getWorld() == null) {
            send(player, "messages.invalid-home", Map.of("home", homeName));
            return;
        }

        cancel(player.getUniqueId());

        // Clamped to at least one second, so a zero or negative config value cannot teleport at
        // once.
        int countdownSeconds = Math.max(1, plugin.getConfig().getInt("settings.teleport-countdown-seconds", 5));
        startLocations.put(player.getUniqueId(), player.getLocation());

        send(player, "messages.teleport-start", Map.of("home", homeName, "seconds", String.valueOf(countdownSeconds)));

        // Runs with no delay and then every 20 ticks, one second at the normal tick rate. With 5
        // seconds, runs show 5, 4, 3, 2, 1, and the sixth run finds remaining at 0 and teleports,
        // about five seconds after start.
        BukkitTask task = new BukkitRunnable() {
            int remaining = countdownSeconds;

            @Override
            public void run() {
                if (!player.isOnline()) {
                    // Qualified so it calls the manager's cancel, which also clears both maps,
                    // rather than BukkitRunnable's own cancel.
                    TeleportCountdownManager.this.cancel(player.getUniqueId());
                    return;
                }

                if (remaining <= 0) {
                    player.teleport(destination);
                    send(player, "messages.teleport-success", Map.of("home", homeName));
                    TeleportCountdownManager.this.cancel(player.getUniqueId());
                    return;
                }

                sendActionbar(player, "messages.teleport-countdown", Map.of(
                        "home", homeName,
                        "seconds", String.valueOf(remaining)
                ));
                remaining--;
            }
        }.runTaskTimer(plugin, 0L, 20L);

        tasks.put(player.getUniqueId(), task);
    }

    public void cancelAll() {
        // Copies the keys first because cancel removes entries from tasks; removing while
        // iterating keySet directly would throw ConcurrentModificationException.
        for (UUID uuid : tasks.keySet().toArray(UUID[]::new)) {
            cancel(uuid);
        }
    }

    private void cancel(UUID uuid) {
        BukkitTask task = tasks.remove(uuid);
        if (task != null) {
            task.cancel();
        }
        startLocations.remove(uuid);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        cancel(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        if (!tasks.containsKey(uuid)) {
            return;
        }
        if (!plugin.getConfig().getBoolean("settings.cancel-on-move", true)) {
            return;
        }

        // Compares against the recorded start location rather than the event's from, so many small
        // steps add up and can still cancel.
        Location from = startLocations.get(uuid);
        Location to = event.getTo();
        if (from == null || to == null) {
            return;
        }

        // Checked before distanceSquared, which throws IllegalArgumentException for locations in
        // different worlds.
        if (!from.getWorld().equals(to.getWorld())) {
            cancel(uuid);
            send(event.getPlayer(), "messages.teleport-cancelled-move", Map.of());
            return;
        }

        double threshold = plugin.getConfig().getDouble("settings.move-threshold", 0.15D);
        // Compares squared values to avoid a square root; the default 0.15 gives a limit of
        // 0.0225. Turning the head alone does not change position and never cancels.
        if (from.distanceSquared(to) > (threshold * threshold)) {
            cancel(uuid);
            send(event.getPlayer(), "messages.teleport-cancelled-move", Map.of());
        }
    }

    @EventHandler
    public void onPlayerDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (!plugin.getConfig().getBoolean("settings.cancel-on-damage", true)) {
            return;
        }

        UUID uuid = player.getUniqueId();
        if (tasks.containsKey(uuid)) {
            cancel(uuid);
            send(player, "messages.teleport-cancelled-damage", Map.of());
        }
    }

    private void send(Player player, String messagePath, Map<String, String> placeholders) {
        // A missing config entry produces a red fallback message that names the path.
        String raw = plugin.getConfig().getString(messagePath, "&cMissing message: " + messagePath);
        player.sendMessage(MessageUtil.component(raw, placeholders));
    }

    private void sendActionbar(Player player, String messagePath, Map<String, String> placeholders) {
        String raw = plugin.getConfig().getString(messagePath, "&cMissing message: " + messagePath);
        player.sendActionBar(MessageUtil.component(raw, placeholders));
    }
}
