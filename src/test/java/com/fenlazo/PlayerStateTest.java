/*
 * Checks that each world group keeps its own copy of a player's inventory, ender chest, health,
 * food, experience, bed and last spot. The first test moves alice between the Main World and the
 * Castle through the selector, including a quit and rejoin, and ends by deleting the group and
 * checking that its playerdata folder is gone. The other two tests call InventoryManager directly.
 * loadPlayerState on a group with nothing stored resets each field, and savePlayerState records a
 * group's location while the player stands in that group's world.
 */
package com.fenlazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlazo.managers.InventoryManager;
import com.fenlazo.managers.WorldManager.WorldGroup;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PlayerStateTest extends PluginTestBase {

    private static final String CASTLE = "plugins/MultiWorld/worlds/mw_castle/overworld";

    /**
     * Gives null for an empty slot, which is how the tests see that an inventory was swapped out.
     */
    private ItemStack slot(String name, int i) { return player(name).getInventory().getItem(i); }

    @Test
    void eachGroupKeepsItsOwnInventoryAndTheSpotWhereThePlayerLeft() {
        joinMain("alice");
        castle("alice");
        // The five diamonds and the block at 100, -40 belong to the Main World, and the Castle has
        // nothing stored yet, so slot 0 must be empty on arrival.
        run("alice give DIAMOND 5", "alice move 100 70 -40", "alice chat /multiworld", "alice click 10");
        assertEquals(CASTLE, worldOf("alice"));
        assertNull(slot("alice", 0));

        // The stone given in the Castle stays with the Castle: back in the Main World she has her
        // diamonds again, standing where she left.
        run("alice give STONE 3", "alice chat /multiworld", "alice click 9");
        assertEquals("world", worldOf("alice"));
        assertEquals(Material.DIAMOND, slot("alice", 0).getType());
        assertEquals(5, slot("alice", 0).getAmount());
        assertEquals(100, player("alice").getLocation().getBlockX());
        assertEquals(-40, player("alice").getLocation().getBlockZ());

        // Quitting and rejoining does not lose the Castle's stored inventory; after picking it
        // again, her three stones are back in slot 0.
        run("quit alice", "join alice", "alice click 10");
        assertEquals(Material.STONE, slot("alice", 0).getType());
        assertEquals(3, slot("alice", 0).getAmount());

        // She leaves the Castle before the delete, so that no one stands in its worlds.
        run("alice chat /multiworld", "alice click 9");
        assertTrue(run("console multiworld admin delete mw_castle").contains("Deleted"));
        // Deleting the group also removes the player data stored for it.
        assertFalse(new File(folder, "plugins/MultiWorld/playerdata/mw_castle").exists());
    }

    @Test
    void aGroupWithNothingStoredGivesAFreshStart() {
        joinMain("alice");
        WorldGroup castle = castle("alice");
        Player alice = player("alice");
        // Each value set here differs from a new player's, so every assertion below shows that
        // loadPlayerState replaced that field.
        alice.getInventory().setItem(0, new ItemStack(Material.DIAMOND));
        alice.getEnderChest().setItem(0, new ItemStack(Material.STONE));
        alice.setHealth(7);
        alice.setFoodLevel(3);
        alice.setLevel(12);
        alice.setExp(0.5f);
        alice.setBedSpawnLocation(alice.getLocation(), true);

        plugin().getInventoryManager().loadPlayerState(alice, castle);
        assertNull(alice.getInventory().getItem(0));
        assertNull(alice.getEnderChest().getItem(0));
        // Full health and full food, 20 each.
        assertEquals(20.0, alice.getHealth());
        assertEquals(20, alice.getFoodLevel());
        assertEquals(0, alice.getLevel());
        assertEquals(0f, alice.getExp());
        assertNull(alice.getBedSpawnLocation());
    }

    @Test
    void theLastLocationIsOnlyWrittenWhileThePlayerStandsInTheGroup() {
        joinMain("alice");
        WorldGroup main = worlds().getWorldGroupById("world");
        WorldGroup castle = castle("alice");
        InventoryManager inventories = plugin().getInventoryManager();
        Player alice = player("alice");

        alice.teleport(new Location(Bukkit.getWorld("world"), 10, 64, 20));
        inventories.savePlayerState(alice, main);
        alice.teleport(new Location(Bukkit.getWorld(CASTLE), 99, 64, 99));
        // This save for the Main World runs while she stands in the Castle, and it must not
        // overwrite the spot at x 10 that was saved before.
        inventories.savePlayerState(alice, main);
        assertEquals(10, inventories.getSavedLocation(alice, main).getBlockX());
        assertEquals("world", inventories.getSavedLocation(alice, main).getWorld().getName());
        // Nothing was ever saved for the Castle, so there is no location for it.
        assertNull(inventories.getSavedLocation(alice, castle));

        // A location whose world isn't loaded comes back without a world, and the spawn is used.
        inventories.savePlayerState(alice, castle);
        // She leaves the Castle first, because a world with players in it is not unloaded.
        alice.teleport(new Location(Bukkit.getWorld("world"), 10, 64, 20));
        Bukkit.unloadWorld(Bukkit.getWorld(CASTLE), false);
        assertNull(inventories.getSavedLocation(alice, castle).getWorld());
    }
}
