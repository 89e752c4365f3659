/*
 * Builds the paged 54-slot world browser. open clamps the requested page, records it per player,
 * and lays out three areas: a gray top row with an info compass, up to 36 world icons in slots 9
 * to 44, and a bottom bar with previous, create and next buttons when they apply. Each world
 * icon's material, lore and management hint come from its world group and the viewing player. The
 * per-player page map is exposed through getPlayerPages and cleared per player with clearPlayer.
 */
package com.fenlazo.gui;

import com.fenlazo.MultiWorld;
import com.fenlazo.managers.WorldManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MultiWorldGUI {

    /**
     * The menu title built in open starts with this same text.
     */
    public static final String TITLE_PREFIX = "MultiWorld";
    /**
     * Rows two to five of the six-row inventory: 4 × 9 = 36 slots, indices 9 to 44.
     */
    public static final int WORLDS_PER_PAGE = 36; // Slots 9-44

    private final MultiWorld plugin;
    /**
     * Zero-based page last opened by each player, overwritten on every open and removed only
     * through clearPlayer.
     */
    private final Map<UUID, Integer> playerPages = new HashMap<>();

    public MultiWorldGUI(MultiWorld plugin) {
        this.plugin = plugin;
    }

    public Map<UUID, Integer> getPlayerPages() { return playerPages; }

    public void clearPlayer(UUID uuid) { playerPages.remove(uuid); }

    public void open(Player player) {
        open(player, 0);
    }

    public void open(Player player, int page) {
        List<WorldManager.WorldGroup> groups = plugin.getWorldManager().getWorldGroups();
        // There is always at least one page: 0 groups give 1 page, 36 give 1, and 37 give
        // ceil(37/36) = 2.
        int totalPages = Math.max(1, (int) Math.ceil(groups.size() / (double) WORLDS_PER_PAGE));
        // Out-of-range requests are clamped, so a stale page index after worlds are deleted lands
        // on the last page instead of an empty grid.
        if (page < 0) page = 0;
        if (page >= totalPages) page = totalPages - 1;

        // The clamped value is stored, not the one asked for, and it is stored before the
        // inventory opens.
        playerPages.put(player.getUniqueId(), page);

        // The title shows the page one-based, so index 0 of 2 pages reads "Page 1/2".
        String title = "MultiWorld (Page " + (page + 1) + "/" + totalPages + ")";
        Inventory inv = Bukkit.createInventory(null, 54,
                Component.text(title, NamedTextColor.DARK_AQUA).decoration(TextDecoration.BOLD, true)
                        .decoration(TextDecoration.ITALIC, false));

        // Fill with glass panes
        ItemStack filler = glass(Material.BLACK_STAINED_GLASS_PANE);
        // Every slot starts as a black pane so none is left empty; the top row, world grid and
        // bottom bar then overwrite their ranges.
        for (int i = 0; i < 54; i++) inv.setItem(i, filler);

        // Top border accent
        ItemStack accent = glass(Material.GRAY_STAINED_GLASS_PANE);
        for (int i = 0; i < 9; i++) inv.setItem(i, accent);

        // Info item top
        ItemStack info = new ItemStack(Material.COMPASS);
        ItemMeta im = info.getItemMeta();
        // Item names and lore render italic by default in Minecraft, so each component sets ITALIC
        // to false.
        im.displayName(Component.text("✦ MultiWorld", NamedTextColor.GOLD).decoration(TextDecoration.BOLD, true).decoration(TextDecoration.ITALIC, false));
        List<Component> il = new ArrayList<>();
        il.add(Component.empty());
        il.add(Component.text("  " + groups.size() + " world(s) available", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
        il.add(Component.empty());
        il.add(Component.text("  Left-click", NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, false)
                .append(Component.text(" → Join world", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)));
        il.add(Component.text("  Right-click", NamedTextColor.YELLOW).decoration(TextDecoration.ITALIC, false)
                .append(Component.text(" → Manage (owners)", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)));
        im.lore(il);
        info.setItemMeta(im);
        inv.setItem(4, info);

        // World items (slots 9-44)
        int start = page * WORLDS_PER_PAGE;
        for (int i = 0; i < WORLDS_PER_PAGE && (start + i) < groups.size(); i++) {
            inv.setItem(9 + i, createWorldItem(groups.get(start + i), player));
        }

        // Bottom bar
        ItemStack bottomGlass = glass(Material.GRAY_STAINED_GLASS_PANE);
        // The bottom bar is laid after the world grid, which never reaches slot 45. Buttons then
        // replace its panes at 45, 49 and 53.
        for (int i = 45; i < 54; i++) inv.setItem(i, bottomGlass);

        // Prev page
        if (page > 0) {
            ItemStack prev = new ItemStack(Material.ARROW);
            ItemMeta pm = prev.getItemMeta();
            pm.displayName(Component.text("← Previous Page", NamedTextColor.YELLOW).decoration(TextDecoration.BOLD, true).decoration(TextDecoration.ITALIC, false));
            prev.setItemMeta(pm);
            inv.setItem(45, prev);
        }

        // Create new world button (center)
        boolean canCreate = player.hasPermission("multiworld.create") || player.hasPermission("multiworld.admin");
        if (canCreate) {
            ItemStack create = new ItemStack(Material.NETHER_STAR);
            ItemMeta cm = create.getItemMeta();
            cm.displayName(Component.text("+ Create New World", NamedTextColor.GOLD).decoration(TextDecoration.BOLD, true).decoration(TextDecoration.ITALIC, false));
            List<Component> cl = new ArrayList<>();
            cl.add(Component.empty());
            cl.add(Component.text("  Choose name, difficulty,", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
            cl.add(Component.text("  gamemode, and cheats!", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
            cm.lore(cl);
            create.setItemMeta(cm);
            inv.setItem(49, create);
        }

        // Next page
        if (page < totalPages - 1) {
            ItemStack next = new ItemStack(Material.ARROW);
            ItemMeta nm = next.getItemMeta();
            nm.displayName(Component.text("Next Page →", NamedTextColor.YELLOW).decoration(TextDecoration.BOLD, true).decoration(TextDecoration.ITALIC, false));
            next.setItemMeta(nm);
            inv.setItem(53, next);
        }

        player.openInventory(inv);
    }

    private ItemStack createWorldItem(WorldManager.WorldGroup group, Player viewer) {
        // Creative and adventure get their own icons; survival, spectator and any other mode show
        // grass.
        Material mat = switch (group.getGameMode()) {
            case CREATIVE -> Material.GOLD_BLOCK;
            case ADVENTURE -> Material.COMPASS;
            default -> Material.GRASS_BLOCK;
        };
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        meta.displayName(Component.text(group.getDisplayName(), NamedTextColor.AQUA)
                .decoration(TextDecoration.BOLD, true).decoration(TextDecoration.ITALIC, false));

        List<Component> lore = new ArrayList<>();
        lore.add(Component.empty());
        lore.add(line("  Owner: ", group.getOwnerName(), NamedTextColor.GOLD));
        lore.add(line("  Mode: ", group.getGameModeDisplay(), gmColor(group.getGameMode())));
        lore.add(line("  Difficulty: ", group.getDifficultyDisplay(), NamedTextColor.YELLOW));
        lore.add(Component.text("  Cheats: ", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)
                .append(Component.text(group.isCheatsEnabled() ? "✓ On" : "✗ Off",
                        group.isCheatsEnabled() ? NamedTextColor.GREEN : NamedTextColor.RED)
                        .decoration(TextDecoration.ITALIC, false)));
        // The lock line appears only for groups that report a password.
        if (group.hasPassword()) {
            lore.add(Component.text("  Locked: ", NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)
                    .append(Component.text("✓ Password required", NamedTextColor.GOLD)
                            .decoration(TextDecoration.ITALIC, false)));
        }
        lore.add(Component.empty());
        lore.add(line("  Players: ", String.valueOf(group.getPlayerCount()), NamedTextColor.GREEN));
        lore.add(line("  Created: ", group.getFormattedDate(), NamedTextColor.DARK_GRAY));
        lore.add(Component.empty());
        lore.add(Component.text("  » Left-click to join!", NamedTextColor.GREEN).decoration(TextDecoration.ITALIC, true));
        // The manage hint depends on the viewer, so the same world shows one more lore line to
        // players who can manage it.
        if (group.canManage(viewer)) {
            lore.add(Component.text("  » Right-click to manage", NamedTextColor.YELLOW).decoration(TextDecoration.ITALIC, true));
        }

        meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private Component line(String label, String value, NamedTextColor valueColor) {
        return Component.text(label, NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false)
                .append(Component.text(value, valueColor).decoration(TextDecoration.ITALIC, false));
    }

    private NamedTextColor gmColor(GameMode gm) {
        // Spectator and any other mode fall back to white.
        return switch (gm) {
            case CREATIVE -> NamedTextColor.GOLD;
            case ADVENTURE -> NamedTextColor.AQUA;
            case SURVIVAL -> NamedTextColor.GREEN;
            default -> NamedTextColor.WHITE;
        };
    }

    /**
     * An empty display name replaces the material's default name, so hovering a filler pane shows
     * no pane name.
     */
    private ItemStack glass(Material mat) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.empty());
        item.setItemMeta(meta);
        return item;
    }
}
