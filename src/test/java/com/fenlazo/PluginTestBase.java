package com.fenlazo;

import com.fenlazo.managers.WorldManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Starts the stand-in server in a fresh folder with the plugin loaded as the console loads it, and
 * plays console lines against it.
 */
abstract class PluginTestBase {

    @TempDir
    File folder;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    Console console;

    @BeforeEach
    void startServer() throws Exception {
        console = new Console(folder, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void stopServer() {
        console.getServer().disablePlugin();
    }

    /** Plays the lines and returns what they printed. */
    String run(String... lines) {
        printed.reset();
        for (String line : lines) console.run(line);
        return printed.toString(StandardCharsets.UTF_8);
    }

    MultiWorld plugin() { return MultiWorld.getInstance(); }
    WorldManager worlds() { return plugin().getWorldManager(); }
    Player player(String name) { return console.getServer().getKnownPlayer(name); }
    String worldOf(String name) { return player(name).getWorld().getName(); }
    String menuOf(String name) { return Server.plain(player(name).getOpenInventory().title()); }

    /** The group "Castle" (Creative) owned by an online player, with its three worlds. */
    WorldManager.WorldGroup castle(String owner) {
        return worlds().createWorldGroup("mw_castle", "Castle", player(owner).getUniqueId(), owner,
                Difficulty.NORMAL, GameMode.CREATIVE, false);
    }

    /** Joins and picks the Main World (slot 9), where a new player already stands. */
    void joinMain(String... names) {
        for (String name : names) run("join " + name, name + " click 9");
    }

    YamlConfiguration config() {
        return YamlConfiguration.loadConfiguration(new File(folder, "plugins/MultiWorld/config.yml"));
    }
}
