// Stand-in for the Paper server (stubs/): what a player has open: a menu on top, or no menu (their crafting screen).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.entity.HumanEntity;

public class InventoryView {
    private final HumanEntity player;
    private final Inventory top;
    private final Component title;

    public InventoryView(HumanEntity player, Inventory top, Component title) {
        this.player = player;
        this.top = top;
        this.title = title;
    }

    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public Component title() { return title; }

    /** The title, then a line for each slot that holds more than a nameless filler pane. */
    public String describe() {
        StringBuilder sb = new StringBuilder(Server.plain(title));
        if (top == null) return sb.toString();
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            if (item == null || item.getItemMeta().displayName() != null
                    && Server.plain(item.getItemMeta().displayName()).isEmpty()) continue;
            sb.append("\n  ").append(slot).append(' ').append(item.describe());
        }
        return sb.toString();
    }
}
