/*
 * Checks that each world group acts as its own small server. Game mode, difficulty and the cheat
 * permission follow the group a player joins. Respawns use the bed inside the group, and portals,
 * chat, join and leave messages and tab-list visibility stay within the group. Players move
 * between groups through the /multiworld menu: slot 9 is the Main World and slot 10 the Castle.
 */
package com.fenlazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlazo.managers.WorldManager.WorldGroup;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Mob;
import org.bukkit.event.entity.EntityPortalEvent;
import org.junit.jupiter.api.Test;

/** Game mode, difficulty, cheats, respawns, portals, chat and the tab list, each within the group. */
class GroupRulesTest extends PluginTestBase {

    /**
     * Castle world names are folder paths under the plugin's worlds directory, with overworld,
     * nether or the_end appended.
     */
    private static final String CASTLE = "plugins/MultiWorld/worlds/mw_castle/";

    @Test
    void theGroupsGameModeDifficultyAndCheatsApply() {
        joinMain("alice");
        run("join admin op", "admin click 9");
        WorldGroup castle = castle("alice");
        castle.setDifficulty(Difficulty.HARD);
        castle.setCheatsEnabled(true);
        // Changes to the group reach its worlds only when applyWorldSettings runs, and they reach
        // all three dimensions, the end included.
        worlds().applyWorldSettings(castle);
        assertEquals(Difficulty.HARD, Bukkit.getWorld(CASTLE + "the_end").getDifficulty());

        run("alice chat /multiworld", "alice click 10", "admin chat /multiworld", "admin click 10");
        assertEquals(GameMode.CREATIVE, player("alice").getGameMode());
        assertEquals(GameMode.SURVIVAL, player("admin").getGameMode());
        // The cheats flag grants /give inside the group.
        assertTrue(run("alice chat /give alice diamond").contains("[alice] /give: allowed"));

        run("alice chat /multiworld", "alice click 9");
        assertEquals(GameMode.SURVIVAL, player("alice").getGameMode());
        // Going back to the Main World resets the game mode and removes the give permission again.
        assertFalse(player("alice").hasPermission("minecraft.command.give"));
    }

    @Test
    void cheatCommandsAreBlockedForNonAdminsOutsideCheatsGroups() {
        joinMain("alice");
        run("join admin op", "admin click 9");
        String blocked = "[alice] ✗ Cheats are disabled in this world.";
        assertTrue(run("alice chat /gamemode creative").contains(blocked));
        // The namespaced form and an upper-case command name are blocked just like /gamemode.
        assertTrue(run("alice chat /minecraft:give alice diamond").contains(blocked));
        assertTrue(run("alice chat /TIME set day").contains(blocked));
        // /gamemodes only starts with a cheat command's name and is not one, so it is not blocked;
        // it is refused by the command handling instead.
        assertTrue(run("alice chat /gamemodes").contains("[alice] /gamemodes: refused"));
        String admin = run("admin chat /give admin diamond");
        assertTrue(admin.contains("[admin] /give: allowed"));
        // The operator is never blocked and gets no cheats warning.
        assertFalse(admin.contains("Cheats are disabled"));
    }

    @Test
    void respawnIsAtTheBedInTheGroupElseAtTheGroupsSpawn() {
        joinMain("alice");
        castle("alice");
        // The bed is set in the Main World at x 5, and alice then joins the Castle.
        run("alice move 5 64 5", "alice sleep", "alice chat /multiworld", "alice click 10");
        // The bed in the Main World does not count in the Castle.
        run("alice die");
        assertEquals(CASTLE + "overworld", worldOf("alice"));
        // Without a bed in the Castle, she respawns at the group's spawn, x 0.
        assertEquals(0, player("alice").getLocation().getBlockX());

        // She sets a bed in the Castle overworld at x 30 and then dies in the Castle nether; she
        // respawns at that bed in the Castle overworld.
        run("alice move 30 64 30", "alice sleep", "alice portal nether", "alice die");
        assertEquals(CASTLE + "overworld", worldOf("alice"));
        assertEquals(30, player("alice").getLocation().getBlockX());
    }

    @Test
    void portalsLeadToTheSameGroupsWorldsOrDoNothing() {
        joinMain("alice");
        castle("alice");
        run("alice portal nether");
        // Before joining the Castle, portals in the Main World lead to the usual world_nether.
        assertEquals("world_nether", worldOf("alice"));
        run("alice portal nether", "alice chat /multiworld", "alice click 10");

        run("alice portal nether");
        assertEquals(CASTLE + "nether", worldOf("alice"));
        run("alice portal nether");
        assertEquals(CASTLE + "overworld", worldOf("alice"));
        run("alice portal end");
        assertEquals(CASTLE + "the_end", worldOf("alice"));
        run("alice move 40 64 40", "alice portal end");
        // Leaving the end through its portal returns her to the Castle overworld's spawn at x 0,
        // not to x 40 where she stood.
        assertEquals(CASTLE + "overworld", worldOf("alice"));
        assertEquals(0, player("alice").getLocation().getBlockX());

        World overworld = Bukkit.getWorld(CASTLE + "overworld");
        Mob mob = overworld.spawnMob(new Location(overworld, 7, 64, 7));
        // A mob's portal with no destination is still sent to the same group's nether.
        EntityPortalEvent event = new EntityPortalEvent(mob, mob.getLocation(), null);
        Bukkit.getServer().getPluginManager().callEvent(event);
        assertEquals(CASTLE + "nether", event.getTo().getWorld().getName());
        // A destination in the Main World's end is redirected to the Castle's end.
        EntityPortalEvent toEnd = new EntityPortalEvent(mob, mob.getLocation(), Bukkit.getWorld("world_the_end").getSpawnLocation());
        Bukkit.getServer().getPluginManager().callEvent(toEnd);
        assertEquals(CASTLE + "the_end", toEnd.getTo().getWorld().getName());

        Bukkit.unloadWorld(Bukkit.getWorld(CASTLE + "nether"), false);
        // With the target nether unloaded, the player gets an error and stays where she is, and a
        // mob's portal event is cancelled.
        assertTrue(run("alice portal nether").contains("[alice] ✗ This world's portal target is missing or failed to load."));
        assertEquals(CASTLE + "overworld", worldOf("alice"));
        EntityPortalEvent blocked = new EntityPortalEvent(mob, mob.getLocation(), null);
        Bukkit.getServer().getPluginManager().callEvent(blocked);
        assertTrue(blocked.isCancelled());
    }

    @Test
    void chatAndGroupMessagesStayInTheGroup() {
        joinMain("alice", "bob", "carol");
        castle("carol");
        run("carol chat /multiworld", "carol click 10");
        String out = run("alice chat hello");
        assertTrue(out.contains("[bob] <alice> hello"));
        // Chat reaches bob in the same group but not carol in the Castle.
        assertFalse(out.contains("[carol] <alice> hello"));

        out = run("bob chat /multiworld", "bob click 10");
        assertTrue(out.contains("[alice] ← bob left Main World"));
        // Leave and join messages go only to the group being left and to the group being joined.
        assertTrue(out.contains("[carol] → bob joined Castle"));
        assertFalse(out.contains("[carol] ← bob"));

        out = run("quit carol");
        // A quit message reaches only the quitting player's own group.
        assertTrue(out.contains("[bob] ← carol left Castle"));
        assertFalse(out.contains("[alice] ← carol"));
    }

    @Test
    void tabListShowsPingTheGroupAndHidesOtherGroups() {
        joinMain("alice", "bob");
        castle("bob");
        run("join carol");
        // carol stands in the Main World while she picks.
        assertEquals("Pick a world! ✦\n3 player(s)  TPS: 20.0", header("carol"));
        assertEquals("Main World ✦\n3 player(s)  TPS: 20.0", header("alice"));
        assertEquals("alice [0ms]", Server.plain(player("alice").playerListName()));
        assertEquals("Chat is world-only", Server.plain(player("alice").getPlayerListFooter()));
        assertTrue(player("alice").canSee(player("bob")));

        run("bob chat /multiworld", "bob click 10");
        // Players in different groups are hidden from each other both ways, and bob's header now
        // counts only the Castle.
        assertFalse(player("alice").canSee(player("bob")));
        assertFalse(player("bob").canSee(player("alice")));
        assertEquals("Castle ✦\n1 player(s)  TPS: 20.0", header("bob"));
    }

    private String header(String name) {
        // The first two characters of the header are dropped before comparing.
        return Server.plain(player(name).getPlayerListHeader()).substring(2);
    }
}
