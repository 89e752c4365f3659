/*
 * Checks a group's password in two ways: through a player's chat and menu clicks on the running
 * server, and directly on WorldGroup's password methods. The first test locks the Castle, then
 * walks alice through a wrong answer, a cancel and the right answer. It then checks that her UUID
 * is saved in config.yml, so that a later visit skips the prompt. The second test covers hashing,
 * when a change of password clears the players already let in, and that a copied hash still
 * matches.
 */
package com.fenlazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlazo.managers.WorldManager.WorldGroup;

import java.util.UUID;

import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

class PasswordTest extends PluginTestBase {

    private static final String CASTLE = "plugins/MultiWorld/worlds/mw_castle/overworld";

    @Test
    void lockedGroupAsksForThePasswordRefusesAWrongOneAndRemembersTheRightOne() {
        joinMain("bob", "alice");
        castle("bob").setPassword("secret");

        // Slot 10 of the selector is the Castle, the first group after the Main World in slot 9,
        // and clicking it while the group is locked opens a chat prompt.
        String out = run("alice chat /multiworld", "alice click 10");
        assertTrue(out.contains("[alice] ▶ Enter password for \"Castle\":"));
        assertTrue(run("alice chat wrong").contains("[alice] ✗ Wrong password."));
        assertEquals("world", worldOf("alice"));
        // Once the prompt is over, the menu protection ends, or one who must still pick gets the menu again.
        assertFalse(plugin().getMenuProtectionManager().isProtected(player("alice")));
        // Carol has never picked a world, so cancelling the prompt sends her back to the selector,
        // while alice, who already picked, simply stays where she is.
        run("join carol", "carol click 10", "carol chat cancel");
        assertEquals("MultiWorld (Page 1/1)", menuOf("carol"));

        assertTrue(run("alice chat /multiworld", "alice click 10", "alice chat cancel").contains("[alice] ✗ Cancelled."));
        assertEquals("world", worldOf("alice"));

        out = run("alice chat /multiworld", "alice click 10", "alice chat secret");
        assertTrue(out.contains("[alice] ✓ Password accepted. Teleporting..."));
        assertEquals(CASTLE, worldOf("alice"));
        // config() reads config.yml from disk again, so this also proves the accepted UUID was
        // saved as a string under the group's authenticated list.
        assertTrue(config().getStringList("worlds.mw_castle.authenticated").contains(player("alice").getUniqueId().toString()));

        // Remembered: no prompt on the next visit.
        run("alice chat /multiworld", "alice click 9", "alice chat /multiworld");
        // Clicking 9 first returns her to the Main World, so this click is a real trip into the
        // Castle, and it runs on its own so that only its output is searched.
        assertFalse(run("alice click 10").contains("Enter password"));
        assertEquals(CASTLE, worldOf("alice"));
    }

    @Test
    void passwordRules() {
        UUID alice = UUID.randomUUID();
        WorldGroup g = new WorldGroup("g", "G", 0, "a", "b", "c", null, "Server", Difficulty.NORMAL, GameMode.SURVIVAL, false);
        // A group without a password lets any attempt through, null included.
        assertTrue(g.checkPassword(null));

        g.setPassword("one");
        assertTrue(g.hasPassword());
        assertTrue(g.checkPassword("one"));
        assertFalse(g.checkPassword("two"));
        assertFalse(g.checkPassword(null));
        // What is kept is a 64-character hash, not the three-letter password.
        assertEquals(64, g.getPasswordHash().length());

        g.addAuthenticated(alice);
        // Setting the same password again keeps alice authenticated; only a different password
        // empties the list.
        g.setPassword("one");
        assertTrue(g.isAuthenticated(alice));
        g.setPassword("two");
        assertFalse(g.isAuthenticated(alice));

        WorldGroup loaded = new WorldGroup("g", "G", 0, "a", "b", "c", null, "Server", Difficulty.NORMAL, GameMode.SURVIVAL, false);
        // A second group that is given only the hash accepts "two", so the hash alone is enough to
        // restore the lock.
        loaded.setPasswordHash(g.getPasswordHash());
        assertTrue(loaded.checkPassword("two"));
        // An empty hash counts as no password, and the getter then gives null rather than the
        // empty string.
        loaded.setPasswordHash("");
        assertFalse(loaded.hasPassword());
        assertEquals(null, loaded.getPasswordHash());
    }
}
