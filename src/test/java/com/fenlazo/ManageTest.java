/*
 * Drives the owner's Manage menu for a group: renaming, the difficulty, game mode and cheat
 * toggles, a password set and removed, managers added and removed, and deletion behind a
 * confirmation. Each change is checked in the live worlds, in the player's state and in the saved
 * config.
 */
package com.fenlazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlazo.managers.WorldManager.WorldGroup;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

class ManageTest extends PluginTestBase {

    private static final String CASTLE = "plugins/MultiWorld/worlds/mw_castle/overworld";

    @Test
    void ownerChangesTheGroupFromTheManageMenuAndItApplies() {
        joinMain("bob");
        WorldGroup g = castle("bob");
        // The first click on slot 10 joins the Castle, and a right-click on it then opens the
        // owner's Manage menu.
        run("bob chat /multiworld", "bob click 10", "bob chat /multiworld", "bob click 10 right");
        assertEquals("Manage: Castle", menuOf("bob"));

        // A rename via chat updates both the menu title and the config.
        run("bob click 10", "bob chat Fort");
        assertEquals("Manage: Fort", menuOf("bob"));
        assertEquals("Fort", config().getString("worlds.mw_castle.display-name"));

        run("bob click 11");
        assertEquals(Difficulty.HARD, Bukkit.getWorld(CASTLE).getDifficulty());
        run("bob click 12");
        // One click on the game mode button changes bob's game mode at once and is saved to the
        // config.
        assertEquals(GameMode.ADVENTURE, player("bob").getGameMode());
        assertEquals("ADVENTURE", config().getString("worlds.mw_castle.gamemode"));
        run("bob click 14");
        assertTrue(player("bob").hasPermission("minecraft.command.give"));

        // The password is set through chat, and a right-click on the same slot removes it along
        // with the stored hash.
        run("bob click 15", "bob chat hunter2");
        assertTrue(g.checkPassword("hunter2") && g.hasPassword());
        assertTrue(run("bob click 15 right").contains("[bob] ✓ Password removed."));
        assertFalse(g.hasPassword());
        assertNull(config().getString("worlds.mw_castle.password-hash"));

        run("bob click 26");
        // Back returns to the paged world list.
        assertEquals("MultiWorld (Page 1/1)", menuOf("bob"));
    }

    @Test
    void ownerMakesAVisitorAManagerAndTakesItBack() {
        joinMain("bob", "alice");
        WorldGroup g = castle("bob");
        run("alice chat /multiworld", "alice click 10");
        // Not a manager: a right-click just joins.
        run("alice chat /multiworld", "alice click 10 right");
        // "Crafting" is the title of the player's own inventory view, so no plugin menu opened.
        assertEquals("Crafting", menuOf("alice"));

        // Slot 16 opens the manager list, in which slot 0 is alice.
        run("bob chat /multiworld", "bob click 10 right", "bob click 16");
        assertEquals("Managers: Castle", menuOf("bob"));
        assertTrue(run("bob click 0").contains("[bob] ✓ Added alice as manager!"));
        assertTrue(g.isManager(player("alice").getUniqueId()));
        assertEquals(1, config().getStringList("worlds.mw_castle.managers").size());

        run("alice chat /multiworld", "alice click 10 right");
        assertEquals("Manage: Castle", menuOf("alice"));

        // Clicking the same slot again toggles her manager role off.
        assertTrue(run("bob click 0").contains("[bob] ✗ Removed alice as manager."));
        assertFalse(g.isManager(player("alice").getUniqueId()));
    }

    @Test
    void ownerDeletesTheGroupAfterConfirmingAndPlayersAreMovedOut() {
        joinMain("bob", "alice");
        castle("bob");
        // alice and bob are both inside the Castle when it is deleted, and bob has saved state
        // there.
        run("alice chat /multiworld", "alice click 10", "bob chat /multiworld", "bob click 10", "bob give STONE 1");
        run("bob chat /multiworld", "bob click 10 right", "bob click 22");
        assertEquals("Confirm Delete", menuOf("bob"));

        // Slot 11 of the confirmation menu carries out the deletion.
        assertTrue(run("bob click 11").contains("[bob] ✓ World \"Castle\" has been permanently deleted."));
        assertNull(worlds().getWorldGroupById("mw_castle"));
        // Players in the deleted group are moved to the Main World, and its worlds, world folders,
        // player data and config section are all removed.
        assertEquals("world", worldOf("alice"));
        assertNull(Bukkit.getWorld(CASTLE));
        assertFalse(new File(folder, "plugins/MultiWorld/worlds/mw_castle").exists());
        assertFalse(new File(folder, "plugins/MultiWorld/playerdata/mw_castle").exists());
        assertNull(config().getConfigurationSection("worlds.mw_castle"));
    }

    @Test
    void deleteRefusesTheLastGroupAndAGroupWhoseWorldsStayLoaded() {
        run("join admin op", "admin click 9 right");
        assertEquals("Manage: Main World", menuOf("admin"));
        // The only group cannot be deleted, even by an admin.
        assertTrue(run("admin click 22").contains("[admin] ✗ Cannot delete the last world."));

        castle("admin");
        // The main world can never be unloaded.
        assertTrue(run("console multiworld admin delete world").contains("Failed to delete 'world'"));
        // The failed deletion leaves both groups registered.
        assertEquals(2, worlds().getWorldGroups().size());
    }
}
