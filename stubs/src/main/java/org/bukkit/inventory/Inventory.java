// Stand-in for the Paper server (stubs/): a row of item slots with a title — a chest menu, a player's inventory or ender chest.
package org.bukkit.inventory;

import java.util.Arrays;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final ItemStack[] items;
    private final Component title;

    public Inventory(int size, Component title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public Component title() { return title; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public ItemStack[] getContents() { return Arrays.copyOf(items, items.length); }
    public void setContents(ItemStack[] contents) { Arrays.fill(items, null); System.arraycopy(contents, 0, items, 0, Math.min(contents.length, items.length)); }
    public void clear() { Arrays.fill(items, null); }

    /** Fills stacks of the same type up to 64, then empty slots among the first 36. */
    public void addItem(ItemStack stack) {
        int left = stack.getAmount();
        for (int pass = 0; pass < 2 && left > 0; pass++) {
            for (int i = 0; i < Math.min(36, items.length) && left > 0; i++) {
                ItemStack here = items[i];
                if (pass == 0 && here != null && here.getType() == stack.getType() && here.getAmount() < 64) {
                    int moved = Math.min(left, 64 - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    left -= moved;
                } else if (pass == 1 && here == null) {
                    items[i] = new ItemStack(stack.getType(), Math.min(left, 64));
                    left -= items[i].getAmount();
                }
            }
        }
    }
}
