/*
 * Exercises the /multiworld admin subcommands: list, rename and delete. It also checks the replies
 * to missing permission, missing arguments, unknown ids and unknown subcommands, and that only
 * admins get tab completion. Each test passes command lines to run and checks the returned text,
 * where each line starts with the receiving player's name in brackets.
 */
package com.fenlazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AdminCommandTest extends PluginTestBase {

    @Test
    void adminListDeleteAndRename() {
        joinMain("bob");
        castle("bob");
        String out = run("console multiworld admin list");
        // Two groups: the default Main World plus the Castle made for bob.
        assertTrue(out.contains("[console] === MultiWorld (2 worlds) ==="));
        assertTrue(out.contains("[console]   mw_castle → Castle [0 online] Owner: bob"));

        // The id is given in upper case and still finds mw_castle, so admin ids are matched
        // regardless of case. All the remaining words form the new name.
        assertTrue(run("console multiworld admin rename MW_CASTLE Big Fort").contains("[console] Renamed to 'Big Fort'."));
        assertEquals("Big Fort", config().getString("worlds.mw_castle.display-name"));

        assertTrue(run("console multiworld admin delete mw_castle").contains("[console] Deleted 'mw_castle' and all its files."));
        // After deletion, the group can no longer be looked up by its id.
        assertNull(worlds().getWorldGroupById("mw_castle"));
    }

    @Test
    void adminAnswersForPermissionUsageUnknownIdsTheLastWorldAndHelp() {
        joinMain("alice");
        // A player without admin rights gets a refusal, not the list.
        assertTrue(run("alice chat /multiworld admin list").contains("[alice] No permission."));
        assertTrue(run("console multiworld admin delete").contains("[console] Usage: /multiworld admin delete <id>"));
        assertTrue(run("console multiworld admin rename world").contains("[console] Usage: /multiworld admin rename <id> <name>"));
        assertTrue(run("console multiworld admin delete nope").contains("[console] World not found."));
        assertTrue(run("console multiworld admin rename nope X").contains("[console] World not found."));
        // "world" is the only group at this point, so deleting it is refused.
        assertTrue(run("console multiworld admin delete world").contains("[console] Cannot delete the last world."));
        // An unknown subcommand, a bare "admin" and an unknown first argument all fall back to the
        // admin help.
        assertTrue(run("console multiworld admin frobnicate").contains("[console] === MultiWorld Admin ==="));
        assertTrue(run("console multiworld admin").contains("[console] === MultiWorld Admin ==="));
        assertTrue(run("console multiworld other").contains("[console] === MultiWorld Admin ==="));
    }

    @Test
    void tabCompletesAdminSubcommandsAndIdsForAdminsOnly() {
        run("join admin op");
        castle("admin");
        assertTrue(run("admin tab /multiworld a").contains("[admin] tab: admin"));
        // The newline right after "delete" shows that no other completion follows it on that line.
        assertTrue(run("admin tab /multiworld admin de").contains("[admin] tab: delete\n"));
        assertTrue(run("admin tab /multiworld admin rename mw").contains("[admin] tab: mw_castle\n"));
        run("join alice");
        // A non-admin gets an empty completion list, even for the "a" prefix that gave "admin"
        // above.
        assertTrue(run("alice tab /multiworld a").contains("[alice] tab: \n"));
    }
}
