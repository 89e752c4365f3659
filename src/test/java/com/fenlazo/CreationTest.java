/*
 * Covers the Create New World flow end to end. It checks that each menu choice reaches the config,
 * the worlds on disk and the creator, that creation is refused without a name or past the
 * per-player limit, and how sanitizeId turns display names into unique ids.
 */
package com.fenlazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.WorldType;
import org.bukkit.configuration.ConfigurationSection;
import org.junit.jupiter.api.Test;

class CreationTest extends PluginTestBase {

    @Test
    void createNewWorldMakesTheGroupWithTheChosenSettingsAndTakesTheCreatorThere() {
        joinMain("alice");
        // Slot 49 of the world list opens the creation menu.
        run("alice chat /multiworld", "alice click 49");
        assertEquals("Create New World", menuOf("alice"));
        // Each toggle moves one step from the defaults: Normal to Hard, Survival to Creative,
        // cheats on and superflat on.
        run("alice click 10", "alice chat Castle", "alice click 11", "alice click 12", "alice click 14", "alice click 15");
        assertTrue(run("alice click 22").contains("[alice] ✓ World \"Castle\" created!"));

        ConfigurationSection g = config().getConfigurationSection("worlds.mw_castle");
        assertEquals("Castle", g.getString("display-name"));
        assertEquals("HARD", g.getString("difficulty"));
        assertEquals("CREATIVE", g.getString("gamemode"));
        assertTrue(g.getBoolean("cheats", false));
        assertTrue(g.getBoolean("superflat", false));
        assertEquals(player("alice").getUniqueId().toString(), g.getString("owner-uuid"));
        for (String dim : new String[]{"overworld", "nether", "the_end"}) {
            assertTrue(new File(folder, "plugins/MultiWorld/worlds/mw_castle/" + dim).isDirectory());
        }
        assertEquals("plugins/MultiWorld/worlds/mw_castle/overworld", worldOf("alice"));
        // Only the overworld is flat; the nether keeps the normal type.
        assertEquals(WorldType.FLAT, player("alice").getWorld().getWorldType());
        assertEquals(WorldType.NORMAL, Bukkit.getWorld("plugins/MultiWorld/worlds/mw_castle/nether").getWorldType());
        assertEquals(Difficulty.HARD, player("alice").getWorld().getDifficulty());
        assertEquals(GameMode.CREATIVE, player("alice").getGameMode());
    }

    @Test
    void createIsRefusedWithoutANameAndPastThePerPlayerLimitForNonAdmins() {
        joinMain("alice");
        run("alice chat /multiworld", "alice click 49");
        assertTrue(run("alice click 22").contains("[alice] ✗ Name your world first."));
        assertEquals(1, worlds().getWorldGroups().size());

        for (int i = 1; i <= 3; i++) {
            // Three groups owned by alice bring her to the default limit of 3.
            worlds().registerWorldGroup("a" + i, "A" + i, player("alice").getUniqueId(), "alice",
                    Difficulty.NORMAL, GameMode.SURVIVAL, false);
        }
        // A 33-character name is refused because the limit is 32. A refused name does not reopen
        // the menu, so the next line opens it again.
        assertTrue(run("alice click 10", "alice chat " + "x".repeat(33)).contains("[alice] ✗ Too long (max 32)."));
        run("alice chat /multiworld", "alice click 49", "alice click 10", "alice chat Fourth");
        assertTrue(run("alice click 22").contains("[alice] ✗ You already own 3 world(s), the most allowed."));
        // Four groups: the default one plus alice's three, since the refused attempt created
        // nothing.
        assertEquals(4, worlds().getWorldGroups().size());

        // As an operator, alice passes the admin check and skips the limit. The draft named Fourth
        // was kept after the refusal, so the same click now creates mw_fourth.
        player("alice").setOp(true);
        run("alice click 22");
        assertNotNull(worlds().getWorldGroupById("mw_fourth"));
    }

    @Test
    void sanitizeIdRules() {
        // From these cases: letters are lower-cased, runs of other characters become a single
        // underscore, leading and trailing underscores are dropped, é is removed, and the result
        // is prefixed with mw_. A name with nothing left, such as "!!!", gives mw_world.
        assertEquals("mw_my_world", worlds().sanitizeId("My  World!"));
        assertEquals("mw_caf_2", worlds().sanitizeId("_Café 2_"));
        assertEquals("mw_world", worlds().sanitizeId("!!!"));
        worlds().registerWorldGroup("mw_castle", "Castle", null, "Server", Difficulty.NORMAL, GameMode.SURVIVAL, false);
        // A taken id gets a numeric suffix starting at _1.
        assertEquals("mw_castle_1", worlds().sanitizeId("CASTLE"));
        worlds().registerWorldGroup("MW_CASTLE_1", "Castle", null, "Server", Difficulty.NORMAL, GameMode.SURVIVAL, false);
        // MW_CASTLE_1 was registered in upper case but still counts as taken, so the next free id
        // is mw_castle_2.
        assertEquals("mw_castle_2", worlds().sanitizeId("castle"));
    }
}
