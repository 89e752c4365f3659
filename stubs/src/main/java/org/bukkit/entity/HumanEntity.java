// Stand-in for the Paper server (stubs/): a human with a game mode, an inventory, an ender chest and
// the menu they have open; opening and closing menus fires their events.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public abstract class HumanEntity extends LivingEntity {
    /** 36 storage slots, then four armour slots and the off-hand, as the server's getContents gives them. */
    private final Inventory inventory = new Inventory(41, Component.text("Inventory"));
    private final Inventory enderChest = new Inventory(27, Component.text("Ender Chest"));
    private GameMode gameMode = GameMode.SURVIVAL;
    private InventoryView openMenu;

    protected HumanEntity(UUID uuid, Location location) { super(uuid, location); }

    public abstract String getName();

    public Inventory getInventory() { return inventory; }
    public Inventory getEnderChest() { return enderChest; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { this.gameMode = mode; }

    /** With no menu open, the view is the player's own crafting screen. */
    public InventoryView getOpenInventory() {
        return openMenu != null ? openMenu : new InventoryView(this, null, Component.text("Crafting"));
    }

    /** A menu already open is closed first; a cancelled open event keeps the new one shut. */
    public InventoryView openInventory(Inventory menu) {
        closeInventory();
        InventoryView view = new InventoryView(this, menu, menu.title());
        InventoryOpenEvent event = new InventoryOpenEvent(view);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) return null;
        openMenu = view;
        Bukkit.getServer().show(getName(), "menu opened: " + view.describe());
        return view;
    }

    public void closeInventory() {
        if (openMenu == null) return;
        InventoryView view = openMenu;
        openMenu = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }
}
