/*
 * Checks the plugin's start and stop. Enabling makes the default Main World group and writes the
 * config. Stopping saves changed groups and each online player's state file. A fresh start on the
 * same folder loads the saved groups and reapplies their settings.
 */
package com.fenlazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

import standin.Console;

class LifecycleTest extends PluginTestBase {

    @Test
    void enableMakesTheDefaultGroupAndStopSavesStateAndGroups() {
        assertEquals(1, worlds().getWorldGroups().size());
        assertEquals("Main World", worlds().getWorldGroupById("world").getDisplayName());
        assertEquals("Main World", config().getString("worlds.world.display-name"));
        // The default per-player limit written to the config is 3.
        assertEquals(3, config().getInt("max-worlds-per-player", 0));

        joinMain("alice");
        run("alice give DIAMOND 5");
        worlds().getWorldGroupById("world").setDisplayName("Home");
        console.stop();

        // Stopping writes the renamed group back to the config.
        assertEquals("Home", config().getString("worlds.world.display-name"));
        File state = new File(folder, "plugins/MultiWorld/playerdata/world/" + player("alice").getUniqueId() + ".yml");
        // alice's state is saved per group, here under playerdata/world.
        assertTrue(state.isFile());
    }

    @Test
    void groupsInTheConfigAreLoadedWithTheirWorldsAndSettings() throws Exception {
        worlds().createWorldGroup("mw_castle", "Castle", null, "Server", Difficulty.HARD, GameMode.CREATIVE, false);
        console.stop();

        // A new Console on the same folder starts the server again, and groups are reloaded from
        // the config.
        new Console(folder, new PrintStream(OutputStream.nullOutputStream()));
        assertEquals(2, worlds().getWorldGroups().size());
        assertEquals("Castle", worlds().getWorldGroupById("mw_castle").getDisplayName());
        // The nether's Hard difficulty shows that group settings are reapplied to every dimension
        // at load.
        assertEquals(Difficulty.HARD, Bukkit.getWorld("plugins/MultiWorld/worlds/mw_castle/nether").getDifficulty());
    }
}
