// Stand-in for a Paper server: loads the plug-in from its plugin.yml and lets one player play by typed lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class ConsoleServer implements Server {

    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final Map<String, World> worlds = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PrintStream out;
    private final PluginDescriptionFile description;
    private final JavaPlugin plugin;
    private final ConsolePlayer player;
    private final CommandSender console = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public boolean isOp() {
            return true;
        }

        public boolean hasPermission(String name) {
            return true;
        }

        public void sendMessage(Component message) {
            out.println("[console] " + PLAIN.serialize(message));
        }
    };

    /** Loads the plug-in named by plugin.yml on the classpath, with its data folder under workDir, and enables it. */
    public ConsoleServer(File workDir, String playerName, PrintStream out) throws Exception {
        this.out = out;
        // Overwrites any earlier server, so each new ConsoleServer takes over the static Bukkit
        // calls; Bukkit's own setServer throws once a server is set.
        Bukkit.setServer(this);
        ClassLoader loader = ConsoleServer.class.getClassLoader();
        try (InputStream stream = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(stream);
        }
        player = new ConsolePlayer(playerName, new Location(loadWorld("world"), 0, 64, 0, 0, 0));
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(workDir, "plugins/" + description.getName()));
        plugin.onEnable();
        out.println(description.getName() + " " + description.getVersion() + " enabled");
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(new File("."), args.length > 0 ? args[0] : "Steve", System.out);
        Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
            synchronized (server) {
                server.scheduler.tick();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            synchronized (server) {
                try {
                    if (!server.type(line)) {
                        System.exit(0);
                    }
                } catch (RuntimeException exception) {
                    System.out.println("Error: " + exception);
                }
            }
        }
        synchronized (server) {
            server.type("stop");
        }
        System.exit(0);
    }

    /** Handles one typed line; false once the server has stopped. */
    public boolean type(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> {
            }
            case "stop" -> {
                // Only calls onDisable, whereas Paper also cancels the plug-in's scheduler tasks
                // and unregisters its listeners, so any the plug-in leaves behind keep running
                // here.
                plugin.onDisable();
                out.println(description.getName() + " disabled");
                return false;
            }
            case "tab" -> {
                String[] parts = line.substring(line.indexOf('/') + 1).split(" ", -1);
                PluginCommand command = plugin.getCommand(parts[0]);
                out.println("[tab] " + (command == null ? "" : String.join(" ",
                        command.tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length)))));
            }
            case "move" -> {
                World world = words.length > 4 ? loadWorld(words[4]) : player.location.getWorld();
                Location to = new Location(world, Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]), player.location.getYaw(), player.location.getPitch());
                // The event cannot be cancelled and the location is updated after the handlers in
                // any case; in Paper a cancelled PlayerMoveEvent keeps the player where they were.
                pluginManager.callEvent(new PlayerMoveEvent(player, to));
                player.location = to;
            }
            case "damage" -> pluginManager.callEvent(new EntityDamageEvent(player));
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                player.online = false;
            }
            case "join" -> player.online = true;
            case "op" -> player.op = true;
            case "deop" -> player.op = false;
            case "perm" -> player.permissions.put(words[1], Boolean.parseBoolean(words[2]));
            default -> {
                boolean typedByPlayer = words[0].startsWith("/");
                String label = typedByPlayer ? words[0].substring(1) : words[0];
                PluginCommand command = plugin.getCommand(label);
                if (command == null) {
                    out.println("Unknown command: " + label);
                } else {
                    command.execute(typedByPlayer ? player : console, label, Arrays.copyOfRange(words, 1, words.length));
                }
            }
        }
        return true;
    }

    private World loadWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    @Override
    public World getWorld(String name) {
        return worlds.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** The one player, offline-mode: its UUID comes from its name. */
    private final class ConsolePlayer implements Player {

        private final String name;
        private final UUID uuid;
        private final Map<String, Boolean> permissions = new HashMap<>();
        private Location location;
        private boolean online = true;
        private boolean op;

        private ConsolePlayer(String name, Location location) {
            this.name = name;
            this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            this.location = location;
        }

        public UUID getUniqueId() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public Location getLocation() {
            return location;
        }

        /**
         * Always moves and returns true; Paper fires a PlayerTeleportEvent first and returns false
         * when it is cancelled.
         */
        public boolean teleport(Location location) {
            this.location = location;
            return true;
        }

        public boolean isOnline() {
            return online;
        }

        public boolean isOp() {
            return op;
        }

        /** Given, else plugin.yml's default (true, false, op, not op); undeclared nodes are op-only. */
        public boolean hasPermission(String node) {
            Boolean given = permissions.get(node);
            if (given != null) {
                return given;
            }
            Map<String, Object> declared = description.getPermissions().get(node);
            // Only these exact spellings count; Bukkit also takes forms such as "notop" or "!op"
            // for not-op, which fall to the op-only default here.
            return switch (declared == null ? "op" : String.valueOf(declared.getOrDefault("default", "op"))) {
                case "true" -> true;
                case "false" -> false;
                case "not op" -> !op;
                default -> op;
            };
        }

        public void sendMessage(Component message) {
            out.println("[" + name + "] " + PLAIN.serialize(message));
        }

        public void sendActionBar(Component message) {
            out.println("[" + name + " action bar] " + PLAIN.serialize(message));
        }
    }
}
