/*
 * Drives the world selector as a player and as the console would. The tests cover the /multiworld
 * command and its 54-slot menu, and the forced pick on joining, where the menu reopens on a timer
 * and after each close until a world is chosen. They also cover the welcome message that replaces
 * the server's join line, teleporting with a short invulnerability, and paging once there are more
 * groups than one page holds.
 */
package com.fenlazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlazo.managers.MenuProtectionManager;

import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class SelectorTest extends PluginTestBase {

    @Test
    void commandOpensTheSelectorAndTheConsoleGetsAHint() {
        joinMain("alice");
        // Extra words after the command still just open the selector.
        String out = run("alice chat /multiworld anything");
        assertTrue(out.contains("[alice] menu opened: MultiWorld (Page 1/1)"));
        Inventory menu = player("alice").getOpenInventory().getTopInventory();
        assertEquals(54, menu.getSize());
        // Slot 9 holds the Main World, shown as grass; slot 49, the middle of the bottom row,
        // holds a nether star.
        assertEquals(Material.GRASS_BLOCK, menu.getItem(9).getType());
        assertEquals(Material.NETHER_STAR, menu.getItem(49).getType());

        // The console cannot open a menu, so it is pointed to the admin subcommands instead.
        assertTrue(run("console multiworld").contains("[console] Use /multiworld admin for console commands."));
    }

    @Test
    void joiningPlayerMustPickAndTheSelectorComesBackUntilTheyDo() {
        joinMain("bob");
        // She joins directly, without the pick that joinMain adds, so she is still marked as one
        // who must pick.
        console.getServer().join("alice", false);
        MenuProtectionManager protection = plugin().getMenuProtectionManager();
        assertTrue(protection.isMustPick(player("alice")));
        assertEquals("Crafting", menuOf("alice"));
        // The selector is not opened at join but 20 ticks later: at tick 19 she still has only her
        // own inventory view (Crafting), and at tick 20 the menu appears.
        console.getServer().tick(19);
        assertEquals("Crafting", menuOf("alice"));
        console.getServer().tick(1);
        assertEquals("MultiWorld (Page 1/1)", menuOf("alice"));

        // While a pick is due, closing the menu opens it again at once and keeps her protected.
        run("alice close");
        assertEquals("MultiWorld (Page 1/1)", menuOf("alice"));
        assertTrue(protection.isProtected(player("alice")));

        run("alice click 9");
        assertFalse(protection.isMustPick(player("alice")));
        // Once she has picked, closing a menu opened by the command just closes it and ends her
        // protection.
        run("alice chat /multiworld", "alice close");
        assertEquals("Crafting", menuOf("alice"));
        assertFalse(protection.isProtected(player("alice")));
    }

    @Test
    void joinSendsAWelcomeAndNoGlobalJoinMessage() {
        joinMain("bob");
        String out = run("join alice");
        assertTrue(out.contains("[alice] ✦ Welcome! Pick a world to enter."));
        // The line the server would send to everyone on a join appears nowhere in the output.
        assertFalse(out.contains("joined the game"));
    }

    @Test
    void leftClickTeleportsToTheGroupWithInvulnerabilityOrSaysAlreadyThere() {
        joinMain("alice");
        // Picking the group she already stands in only tells her so.
        assertTrue(run("alice chat /multiworld", "alice click 9").contains("[alice] You're already in Main World."));

        castle("alice");
        run("alice chat /multiworld", "alice click 10");
        assertEquals("plugins/MultiWorld/worlds/mw_castle/overworld", worldOf("alice"));
        // She is invulnerable right after the teleport and no longer 100 ticks later.
        assertTrue(player("alice").isInvulnerable());
        run("wait 100");
        assertFalse(player("alice").isInvulnerable());

        // Back to where she left the Main World.
        run("alice chat /multiworld", "alice click 9");
        assertEquals("world", worldOf("alice"));
    }

    @Test
    void selectorPagesThroughThirtySevenGroups() {
        // Groups fill slots 9 to 44, which is 36 per page, so these 36 plus the Main World make 37
        // and the last one lands in slot 9 of page 2.
        for (int i = 1; i <= 36; i++) {
            worlds().registerWorldGroup("g" + i, "Group " + i, null, "Server", Difficulty.NORMAL, GameMode.SURVIVAL, false);
        }
        joinMain("alice");
        run("alice chat /multiworld");
        Inventory first = player("alice").getOpenInventory().getTopInventory();
        assertEquals("MultiWorld (Page 1/2)", menuOf("alice"));
        // Page 1 has a forward arrow in slot 53 and, with no earlier page, a gray pane in slot 45.
        assertEquals(Material.ARROW, first.getItem(53).getType());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, first.getItem(45).getType());

        run("alice click 53");
        Inventory second = player("alice").getOpenInventory().getTopInventory();
        assertEquals("MultiWorld (Page 2/2)", menuOf("alice"));
        assertEquals(Material.ARROW, second.getItem(45).getType());
        // The empty group slots on the last page are filled with black panes.
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, second.getItem(10).getType());
        // Group 37 (index 36) sits in slot 9 of page 2; its worlds were never loaded.
        assertTrue(run("alice click 9").contains("[alice] ✗ This world is not loaded!"));

        // The command reopens the menu at page 1, so clicking 53 and then 45 goes forward and back
        // again.
        run("alice chat /multiworld", "alice click 53", "alice click 45");
        assertEquals("MultiWorld (Page 1/2)", menuOf("alice"));
    }
}
