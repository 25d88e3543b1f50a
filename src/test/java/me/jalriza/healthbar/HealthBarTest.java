/*
 * Drives the HealthBar plug-in through a CraftServer that loads it from the class path and runs
 * console lines. Each test gets a fresh server over a new temporary folder and sends commands
 * through run. It then checks the entity list, the config.yml on disk and the log messages caught
 * from the HealthBar logger. The last two tests call healthBar and parseInteger directly, without
 * the server.
 */
package me.jalriza.healthbar;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs HealthBar as the stand-in server loads it, through the server's console
 */
class HealthBarTest {

    /**
     * Each segment is a ChatColor code (§ then a, c or f: green, red, white) followed by one bar
     * glyph; FULL is ten greens, a full bar at the default maxBars of 10.
     */
    static final String GREEN = "§a▌", RED = "§c▌", WHITE = "§f▌", FULL = GREEN.repeat(10);

    @TempDir
    File folder;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final List<String> log = new ArrayList<>();
    CraftServer server;

    @BeforeEach
    void start() throws Exception {
        // List.add returns true, so the filter records each message and still lets it log; it is
        // set before start so that the enable message is caught.
        Logger.getLogger("HealthBar").setFilter(record -> log.add(record.getMessage()));
        server = new CraftServer(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.start();
    }

    String run(String... lines) throws Exception {
        // Reset so the result holds only the output of these lines, not spawn ids from earlier
        // calls.
        out.reset();
        for (String line : lines) {
            server.dispatch(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    String config() throws Exception {
        return Files.readString(new File(folder, "HealthBar/config.yml").toPath());
    }

    @Test
    void enableWritesTheDefaultConfigAndLogs() throws Exception {
        assertEquals("enabled: true\nmaxBars: 10\nmaxRange: 20\n", config());
        assertTrue(log.contains("Version 1.0 has been enabled"));
    }

    @Test
    void barsShowOnlyToPlayersWhoSeeTheMob() throws Exception {
        // Ids count up from 1, so the player is 1, the zombie 2, the spider 3 and the armor stand
        // 4; list prints id, type, health/max, location, custom name and whether that name is
        // visible.
        run("spawn PLAYER 0 0 0", "spawn ZOMBIE 3 0 0", "spawn SPIDER 2 -3 0", "spawn ARMOR_STAND 1 0 0");
        String list = run("tick", "list");
        assertTrue(list.contains("2 ZOMBIE 20.0/20.0 [3.0, 0.0, 0.0] " + FULL + " true"));
        // At y -3 the spider is below ground, so no one has line of sight to it.
        assertTrue(list.contains("3 SPIDER 16.0/16.0 [2.0, -3.0, 0.0] " + FULL + " false"));
        assertTrue(list.contains("4 ARMOR_STAND 20.0/20.0 [1.0, 0.0, 0.0] null false"));
        // A player who does not see the mob leaves its bar shown to one who does.
        assertTrue(run("spawn PLAYER 0 -3 0", "tick 5", "list").contains("2 ZOMBIE 20.0/20.0 [3.0, 0.0, 0.0] " + FULL + " true"));
        // With no player near, the bar is hidden.
        assertTrue(run("tp 1 40 0 0", "tick 5", "list").contains("[3.0, 0.0, 0.0] " + FULL + " false"));
    }

    @Test
    void toggleIsSavedAndStripsBarsWhileOff() throws Exception {
        run("spawn PLAYER 0 0 0", "spawn ZOMBIE 3 0 0", "tick");
        assertEquals("§aHealthBar> §c§lOFF\n", run("hb toggle"));
        assertTrue(config().contains("enabled: false"));
        assertTrue(run("tick 5", "list").contains("2 ZOMBIE 20.0/20.0 [3.0, 0.0, 0.0] null false"));
        assertEquals("§aHealthBar> §a§lON\n", run("healthbar toggle"));
        assertTrue(config().contains("enabled: true"));
    }

    @Test
    void maxBarsIsCheckedSavedAndUsed() throws Exception {
        assertEquals("§aHealthBar> §7Please input a valid number\n", run("hb maxbars five"));
        run("spawn PLAYER 0 0 0", "spawn ZOMBIE 3 0 0", "hb maxbars 5");
        assertTrue(config().contains("maxBars: 5"));
        assertTrue(run("tick", "list").contains(" " + GREEN.repeat(5) + " true"));
    }

    @Test
    void rangeIsCheckedSavedAndUsed() throws Exception {
        assertEquals("§aHealthBar> §7Please input a valid number\n", run("hb range 2.5"));
        run("spawn PLAYER 0 0 0", "spawn COW 40 0 0", "hb range 50");
        assertTrue(config().contains("maxRange: 50"));
        assertTrue(run("tick", "list").contains("2 COW 10.0/10.0 [40.0, 0.0, 0.0] " + FULL + " true"));
    }

    @Test
    void otherArgumentsPrintTheHelp() throws Exception {
        String help = run("hb");
        assertEquals(4, help.lines().count());
        assertEquals(help, run("healthbar maxbars"));
        assertEquals(help, run("hb range 5 5"));
    }

    @Test
    void spawnGivesALivingMobItsFullBar() throws Exception {
        // The arrow spawns as a plain, non-living entity, so it gets no name even though the
        // server gives it 20 health.
        assertTrue(run("spawn COW 0 0 0", "spawn ARROW 1 0 0", "list").endsWith(FULL + " false\n2 ARROW 20.0/20.0 [1.0, 0.0, 0.0] null false\n"));
    }

    @Test
    void damageFlashesWhiteThenStops() throws Exception {
        run("spawn PLAYER 0 0 0", "spawn ZOMBIE 3 0 0", "tick", "damage 2 7");
        // Zombie 2 is at 13 of 20 health, yet one tick later all ten segments are white.
        assertTrue(run("tick", "list").contains(" " + WHITE.repeat(10) + " true"));
        // Unstopped, the flash would run last at tick 11 and leave the bar white.
        assertTrue(run("tick 10", "list").contains(" " + GREEN.repeat(7) + RED.repeat(3) + " true"));
    }

    @Test
    void deathByABarredMobNamesItsType() throws Exception {
        // The printed numbers are spawn ids; with a zombie as damager the server's message Player1
        // died is rewritten, while after an arrow it is left as the server wrote it.
        assertEquals("1\n2\nPlayer1 was slain by Zombie\n", run("spawn PLAYER 0 0 0", "spawn ZOMBIE 2 0 0", "damage 1 25 2"));
        assertEquals("3\n4\nPlayer3 died\n", run("spawn PLAYER 0 0 0", "spawn ARROW 1 0 0", "damage 3 25 4"));
    }

    @Test
    void disableClearsBarsAndSavesTheConfig() throws Exception {
        run("spawn PLAYER 0 0 0", "spawn ZOMBIE 3 0 0", "tick");
        // The file is overwritten first, so the check below shows that stop writes the plug-in's
        // own values back over it.
        Files.writeString(folder.toPath().resolve("HealthBar/config.yml"), "maxBars: 3\n");
        server.stop();
        assertTrue(run("list").contains("2 ZOMBIE 20.0/20.0 [3.0, 0.0, 0.0] null false"));
        assertEquals("enabled: true\nmaxBars: 10\nmaxRange: 20\n", config());
        assertTrue(log.contains("Version 1.0 has been disabled"));
    }

    @Test
    void healthBarSplitsLostAndLeftHealth() {
        // 13 of 20 health over 10 segments gives 7 green and 3 red; health over the max gives no
        // red; 0 segments gives an empty string.
        assertEquals(GREEN.repeat(7) + RED.repeat(3), HealthBar.healthBar(20.0, 13.0, 10, false));
        assertFalse(HealthBar.healthBar(20.0, 23.0, 10, false).contains(RED));
        assertEquals("", HealthBar.healthBar(20.0, 20.0, 0, false));
    }

    @Test
    void parseIntegerRefusesWhatIsNotAnInt() {
        HealthBar plugin = new HealthBar();
        // 3000000000 is past the int range and 1.5 is not whole.
        for (String bad : new String[] {"five", "", "1.5", "3000000000", null}) {
            assertNull(plugin.parseInteger(bad), bad);
        }
    }
}
