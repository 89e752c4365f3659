/*
 * Checks the protection a player has while the world selector is up: no damage lands and no mob
 * can target them. It ends a while after they pick a world, and it is dropped the moment they
 * quit.
 */
package com.fenlazo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlazo.managers.MenuProtectionManager;

import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.junit.jupiter.api.Test;

class ProtectionTest extends PluginTestBase {

    @Test
    void protectedPlayersTakeNoDamageAndNoMobTargetsThemUntilTheyPlay() {
        // Owned by "Server" with no owner UUID, so the Castle sits in slot 10 without needing an
        // online owner.
        worlds().createWorldGroup("mw_castle", "Castle", null, "Server", Difficulty.NORMAL, GameMode.SURVIVAL, false);
        run("join alice");
        assertTrue(run("alice mob").contains("[alice] a mob could not target you"));
        // Protection holds even where something else cleared the invulnerable flag.
        player("alice").setInvulnerable(false);
        assertTrue(run("alice hurt 5").contains("[alice] health 20.0"));

        // After the pick, 100 ticks let the short invulnerability from the teleport run out, so 5
        // damage takes health from 20 to 15 and mobs can target her again.
        run("alice click 10", "wait 100");
        assertFalse(player("alice").isInvulnerable());
        assertTrue(run("alice hurt 5").contains("[alice] health 15.0"));
        assertTrue(run("alice mob").contains("[alice] a mob targets you"));
    }

    @Test
    void quittingDropsProtectionAtOnce() {
        MenuProtectionManager protection = plugin().getMenuProtectionManager();
        joinMain("alice");
        run("alice chat /multiworld");
        assertTrue(protection.isProtected(player("alice").getUniqueId()));
        // The player object stays known after quitting, so its UUID can still be looked up.
        console.getServer().quit(player("alice"));
        assertFalse(protection.isProtected(player("alice").getUniqueId()));
    }
}
