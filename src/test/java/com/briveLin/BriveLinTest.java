package com.briveLin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/** BriveLin loaded by the stand-in server from plugin.yml, driven by typed lines. */
class BriveLinTest {

    /**
     * Must match the UUID that ConsolePlayer derives from "OfflinePlayer:Steve", because the
     * per-player home file is read under this name.
     */
    private static final String UUID = "5627dd98-e6be-3c21-b8a8-e92344183641";

    /**
     * A fresh folder per test, so config.yml and the home files never carry over from one test to
     * the next.
     */
    @TempDir
    File dir;

    /**
     * Holds everything the server prints; type and ticks reset it, so each returned string covers
     * a single batch.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private ConsoleServer server;
    private Path data;

    @BeforeEach
    void start() throws Exception {
        // A new server per test brings a new player at 0, 64, 0 in world, with no op and no given
        // permissions.
        server = new ConsoleServer(dir, "Steve", new PrintStream(printed, true, StandardCharsets.UTF_8));
        // ConsoleServer hands init plugins/ plus the name from plugin.yml as the data folder.
        data = dir.toPath().resolve("plugins/BriveLin");
    }

    /**
     * Runs the lines in order and returns only their output; move, perm, op and similar lines
     * print nothing, so the result is the commands' replies.
     */
    private String type(String... lines) {
        printed.reset();
        for (String line : lines) {
            server.type(line);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /**
     * The scheduler only advances here; at its 20 ticks a second, 100 ticks stand for five
     * seconds.
     */
    private String ticks(int count) {
        printed.reset();
        for (int i = 0; i < count; i++) {
            server.getScheduler().tick();
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    private String read(String file) throws IOException {
        return Files.readString(data.resolve(file));
    }

    /**
     * Fails the test if the text to replace is absent, so a changed default in config.yml shows up
     * here rather than as an edit that quietly does nothing.
     */
    private void edit(String file, String from, String to) throws IOException {
        String text = read(file);
        assertTrue(text.contains(from), from);
        Files.writeString(data.resolve(file), text.replace(from, to));
    }

    // Build, start and the stand-in server

    @Test
    void enablesWithItsFilesAndBothCommandsAnswer() {
        // onEnable has already copied the default config and created the homes folder and the
        // homes.yml index.
        assertTrue(Files.isRegularFile(data.resolve("config.yml")));
        assertTrue(Files.isDirectory(data.resolve("homes")));
        assertTrue(Files.isRegularFile(data.resolve("homes.yml")));
        assertTrue(type("/eyehome").contains("[Steve] --- BriveLin homes ---"));
        assertTrue(type("/ehome").contains("[Steve] /ehome only sets"));
    }

    // Home commands

    @Test
    void setsAndUpdatesAHomeInBothFiles() throws IOException {
        // "home 1" and "home1" both name slot 1, so the second call updates that slot instead of
        // adding one.
        assertEquals("[Steve] Home 1 created.\n", type("/eyehome set home 1"));
        assertEquals("[Steve] Home 1 updated.\n", type("/eyehome add home1"));
        // Slot 2 is stored at the new spot 3, 70, -4, while slot 1 keeps the starting spot 0, 64,
        // 0.
        type("move 3 70 -4", "/eyehome create 2");
        String home = read("homes/" + UUID + ".yml");
        assertTrue(home.contains("uuid: " + UUID + "\nusername: Steve\nhomes:\n  home 1:\n    display-name: Home 1\n"
                + "    world: world\n    x: 0.0\n    y: 64.0\n    z: 0.0\n    yaw: 0.0\n    pitch: 0.0\n"), home);
        assertTrue(home.contains("    x: 3.0\n    y: 70.0\n    z: -4.0\n"), home);
        // The index counts the player's homes and points at their file.
        assertTrue(read("homes.yml").contains("players:\n  " + UUID + ":\n    username: Steve\n    file: homes/"
                + UUID + ".yml\n    homes-count: 2\n"));
        assertEquals("[Steve] Usage: /eyehome set <slot>\n", type("/eyehome set"));
        // A bare "home" is not a slot, so it draws the same usage line as a missing slot.
        assertEquals("[Steve] Usage: /eyehome set <slot>\n", type("/eyehome set home"));
    }

    @Test
    void slotLimitsFollowPermissionsUpToTheCap() throws IOException {
        // The default limit is 2 homes, so slot 3 is refused.
        assertTrue(type("/eyehome set 3").contains("up to 2 homes"));
        assertTrue(type("perm brivelin.vip true", "/eyehome set 6").contains("up to 5 homes"));
        assertTrue(type("/eyehome set 5").contains("created"));
        // brivelin.vip raised the limit to 5; brivelin.staff lifts it to 6, the max-total in
        // config.yml.
        assertTrue(type("perm brivelin.staff true", "/eyehome set 6").contains("created"));
        // With the other permissions off, op alone gives 3.
        assertTrue(type("perm brivelin.vip false", "perm brivelin.staff false", "op", "/eyehome set 4").contains("up to 3 homes"));
        // max-total caps every limit: after lowering it to 4 and reloading, vip's 5 shrinks to 4.
        edit("config.yml", "max-total: 6", "max-total: 4");
        assertTrue(type("perm brivelin.vip true", "/eyehome reload", "/eyehome set 5").contains("up to 4 homes"));
    }

    @Test
    void removesAHome() throws IOException {
        type("/eyehome set 1", "/eyehome set 2");
        assertEquals("[Steve] Home 1 removed.\n", type("/eyehome remove home 1"));
        // Removing touches both files: the slot leaves the player file and the count in homes.yml
        // drops to 1.
        assertFalse(read("homes/" + UUID + ".yml").contains("home 1"));
        assertTrue(read("homes.yml").contains("homes-count: 1"));
        // delete and del are further words for remove; slot 1 is already gone.
        assertEquals("[Steve] Home 1 does not exist.\n", type("/eyehome delete 1"));
        assertEquals("[Steve] Home 2 removed.\n", type("/eyehome del 2"));
        assertEquals("[Steve] Usage: /eyehome remove <slot>\n", type("/eyehome remove"));
        // A slot past the limit is refused before the home is looked up.
        assertTrue(type("/eyehome remove 3").contains("up to 2 homes"));
    }

    @Test
    void listsHomes() {
        assertEquals("[Steve] You have no homes.\n", type("/eyehome list"));
        type("/eyehome set 2", "/eyehome set 1");
        // Homes are listed in slot order, not in the order they were set.
        assertEquals("[Steve] Your homes (2):\n[Steve] home 1, home 2\n", type("/eyehome list"));
    }

    @Test
    void helpShowsReloadAndInfoLinesOnlyToThoseAllowed() {
        String help = type("/eyehome help");
        // Without op or reload permission the help has 5 lines, and a bare /eyehome or an unknown
        // word shows that same help.
        assertEquals(5, help.lines().count(), help);
        assertEquals(help, type("/eyehome"));
        assertEquals(help, type("/eyehome jump"));
        String opHelp = type("op", "/eyehome help");
        assertTrue(opHelp.contains("/eyehome reload") && opHelp.contains("/eyehome info"), opHelp);
        // brivelin.reload alone adds only the reload line.
        String reloadOnly = type("deop", "perm brivelin.reload true", "/eyehome help");
        assertTrue(reloadOnly.contains("/eyehome reload") && !reloadOnly.contains("/eyehome info"), reloadOnly);
    }

    @Test
    void infoComesFromPluginYmlOrSettingsAndNeedsPermission() throws IOException {
        // The default player lacks the info permission, while the console passes every check and
        // may run it.
        assertEquals("[Steve] You do not have permission to do that.\n", type("/eyehome info"));
        // With authors empty in config.yml, info shows Unknown; the other lines come from
        // plugin.yml.
        assertEquals("[console] --- Plug-in info ---\n[console] Name: BriveLin\n[console] Version: 1.0.0\n"
                + "[console] Authors: Unknown\n[console] API version: 1.20\n"
                + "[console] Description: Numbered homes per player with slot limits and a teleport countdown.\n",
                type("eyehome info"));
        // Authors set in config.yml replace Unknown after a reload, and the surrounding spaces are
        // trimmed.
        edit("config.yml", "authors: ''", "authors: ' Alex '");
        String info = type("op", "/eyehome reload", "/eyehome info");
        assertTrue(info.contains("[Steve] Authors: Alex\n") && info.contains("[Steve] Name: BriveLin\n"), info);
    }

    @Test
    void reloadRereadsConfigAndNeedsPermission() throws IOException {
        type("/eyehome list");
        edit("config.yml", "You have no homes.", "Nothing here.");
        // The unpermitted reload leaves the old message in use.
        assertEquals("[Steve] You do not have permission to do that.\n[Steve] You have no homes.\n",
                type("/eyehome reload", "/eyehome list"));
        assertEquals("[Steve] BriveLin reloaded.\n[Steve] Nothing here.\n", type("op", "/eyehome reload", "/eyehome list"));
    }

    @Test
    void ehomeOnlySetsRemovesAndTeleports() {
        // /ehome accepts only set, remove and teleporting; anything else, even info for an op,
        // answers with the same restriction text.
        assertEquals("[Steve] Home 1 created.\n", type("/ehome set 1"));
        assertTrue(type("/ehome 1").contains("Teleporting to Home 1"));
        assertTrue(type("/ehome tp home 1").contains("Teleporting to Home 1"));
        assertEquals("[Steve] Home 1 removed.\n", type("/ehome remove 1"));
        String restricted = type("/ehome");
        assertTrue(restricted.startsWith("[Steve] /ehome only sets"), restricted);
        assertEquals(restricted, type("/ehome help"));
        assertEquals(restricted, type("op", "/ehome info"));
        assertEquals(restricted, type("/ehome jump"));
    }

    @Test
    void usersNeedPermissionAndConsoleIsRefused() {
        // brivelin.use set to false blocks even setting a home.
        assertEquals("[Steve] You do not have permission to do that.\n", type("perm brivelin.use false", "/eyehome set 1"));
        // Typed without a slash, the line runs as the console, which may not use home commands.
        assertEquals("[console] Only players can use this command.\n", type("eyehome list"));
    }

    @Test
    void subcommandWordsComeFromTheConfig() throws IOException {
        // sethome is not a set word by default, so this falls back to help.
        assertTrue(type("/eyehome sethome 1").contains("BriveLin homes"));
        // Replacing the set list swaps the words: after reload sethome works and add no longer
        // does.
        edit("config.yml", "set: [set, add, create]", "set: [set, sethome]");
        assertEquals("[Steve] BriveLin reloaded.\n[Steve] Home 1 created.\n", type("op", "/eyehome reload", "/eyehome sethome 1"));
        assertTrue(type("/eyehome add 1").contains("BriveLin homes"));
    }

    @Test
    void tabCompletesSubcommandsThenHomeThenSlots() {
        // The trailing space completes an empty next word; the list holds each subcommand's first
        // word, and /ehome offers only its three.
        assertEquals("[tab] set remove tp help info list reload\n", type("tab /eyehome "));
        assertEquals("[tab] set remove tp\n", type("tab /ehome "));
        assertEquals("[tab] remove reload\n", type("tab /eyehome re"));
        // After a subcommand the optional word home is offered, then slot numbers up to the limit:
        // 2 by default, 5 with vip.
        assertEquals("[tab] home\n", type("tab /eyehome tp "));
        assertEquals("[tab] 1 2\n", type("tab /ehome del home "));
        assertEquals("[tab] 1 2 3 4 5\n", type("perm brivelin.vip true", "tab /eyehome set home "));
    }

    // Teleport countdown

    @Test
    void teleportsHomeAfterTheCountdown() throws IOException {
        // Home 1 is set at 10, 70, 5 and the player then steps away, so the teleport visibly
        // changes the position.
        type("move 10 70 5", "/eyehome set 1", "move 0 64 0");
        assertEquals("[Steve] Teleporting to Home 1 in 5 seconds. Do not move.\n", type("/eyehome tp home 1"));
        // 100 ticks give five action bar lines, one per second counting 5 down to 1; the teleport
        // comes on the next tick.
        String countdown = ticks(100);
        assertEquals(5, countdown.lines().count(), countdown);
        assertTrue(countdown.startsWith("[Steve action bar] Teleporting to Home 1 in 5...\n"), countdown);
        assertTrue(countdown.endsWith("[Steve action bar] Teleporting to Home 1 in 1...\n"), countdown);
        assertEquals("[Steve] Teleported to Home 1.\n", ticks(1));
        // Home 2 set at the current spot proves the player now stands at home 1's position.
        type("/eyehome set 2");
        assertTrue(read("homes/" + UUID + ".yml").contains("  home 2:\n    display-name: Home 2\n    world: world\n"
                + "    x: 10.0\n    y: 70.0\n    z: 5.0\n"));
        // The countdown task has ended, so later ticks print nothing.
        assertEquals("", ticks(100));
    }

    @Test
    void aNewTeleportRestartsTheCountdownAndOtherFormsStartIt() {
        type("/eyehome set 1");
        // Each form starts the countdown; 61 ticks in, the bar reads 2 (ticks 1, 21, 41, 61), and
        // the next form restarts it from 5.
        for (String line : new String[] {"/eyehome teleport 1", "/eyehome 1", "/eyehome home 1", "/ehome tp 1"}) {
            assertTrue(type(line).contains("Teleporting to Home 1 in 5 seconds"), line);
            assertTrue(ticks(61).endsWith("in 2...\n"), line);
        }
        // After the last restart, ticks 62 to 100 add only the "in 1" line, and tick 101
        // teleports.
        assertEquals(1, ticks(39).lines().count());
        assertEquals("[Steve] Teleported to Home 1.\n", ticks(1));
    }

    @Test
    void teleportRefusals() throws IOException {
        type("/eyehome set 1");
        // The server knows only worlds it has loaded, here just world, so nether counts as
        // unloaded.
        edit("homes/" + UUID + ".yml", "world: world", "world: nether");
        assertEquals("[Steve] Home 1 is in a world that is not loaded.\n", type("/eyehome tp 1"));
        assertEquals("[Steve] Home 2 does not exist.\n", type("/eyehome tp 2"));
        assertTrue(type("/eyehome tp 3").contains("up to 2 homes"));
        assertEquals("[Steve] Usage: /eyehome tp <slot>\n", type("/eyehome tp"));
        // No refused teleport left a task running.
        assertEquals("", ticks(200));
    }

    @Test
    void movingCancelsPastTheThresholdOrIntoAnotherWorld() throws IOException {
        type("/eyehome set 1", "/eyehome tp 1");
        // A 0.1-block step is tolerated but 0.2 cancels, so the threshold lies between them.
        assertEquals("", type("move 0.1 64 0"));
        assertEquals("[Steve] Teleport cancelled: you moved.\n", type("move 0.2 64 0"));
        assertFalse(ticks(200).contains("Teleported"));
        type("/eyehome tp 1");
        // Changing world cancels even on a small step.
        assertEquals("[Steve] Teleport cancelled: you moved.\n", type("move 0.2 64 0 nether"));
        edit("config.yml", "cancel-on-move: true", "cancel-on-move: false");
        type("op", "/eyehome reload", "/eyehome tp 1");
        // With cancel-on-move off, even a 50-block move keeps the countdown and the teleport
        // arrives on tick 101.
        assertEquals("", type("move 50 64 0 world"));
        assertTrue(ticks(101).endsWith("[Steve] Teleported to Home 1.\n"));
    }

    @Test
    void damageCancelsUnlessTurnedOff() throws IOException {
        type("/eyehome set 1", "/eyehome tp 1");
        assertEquals("[Steve] Teleport cancelled: you took damage.\n", type("damage"));
        assertFalse(ticks(200).contains("Teleported"));
        edit("config.yml", "cancel-on-damage: true", "cancel-on-damage: false");
        type("op", "/eyehome reload", "/eyehome tp 1");
        // With cancel-on-damage off, damage no longer cancels.
        assertEquals("", type("damage"));
        assertTrue(ticks(101).endsWith("[Steve] Teleported to Home 1.\n"));
    }

    @Test
    void quitReloadAndStopEndTheCountdownSilently() {
        // Quitting ends the countdown with no message, and joining again does not resume it.
        type("/eyehome set 1", "/eyehome tp 1", "quit", "join");
        assertEquals("", ticks(200));
        // A reload during a countdown ends it too.
        type("op", "/eyehome tp 1", "/eyehome reload");
        assertEquals("", ticks(200));
        type("/eyehome tp 1");
        assertFalse(server.type("stop"));
        assertEquals("", ticks(200));
    }
}
