/*
 * Builds three chest menus for one world group and handles clicks in them: a 27-slot settings
 * menu, a delete confirmation, and a managers list sized to the group's visited players.
 * openManageMenu records the group in the managingWorld map keyed by player UUID. Every click
 * handler reads the group back from that map, so the manage menu must be opened before the other
 * two screens can act. Setting clicks change the WorldGroup, apply and save through the world
 * manager, then redraw the menu. Moving between screens closes the current inventory and opens the
 * next on a scheduled task one or two ticks later.
 */
package com.fenlazo.gui;

import com.fenlazo.MultiWorld;
import com.fenlazo.managers.WorldManager.WorldGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class WorldManagerGUI {

    /**
     * Inventory titles are built from these constants; the two prefixes are followed by the
     * group's display name.
     */
    public static final String MANAGE_TITLE_PREFIX    = "Manage: ";
    public static final String CONFIRM_DELETE_TITLE   = "Confirm Delete";
    public static final String MANAGERS_TITLE_PREFIX  = "Managers: ";

    private final MultiWorld plugin;
    /**
     * Entries are written only by openManageMenu and outlive menu switches. The confirmation and
     * managers screens therefore act on whatever group the player's manage menu last showed.
     * Entries are removed by clearPlayer and on some delete-confirm paths.
     */
    private final Map<UUID, String> managingWorld = new HashMap<>(); // playerId -> worldId

    public WorldManagerGUI(MultiWorld plugin) { this.plugin = plugin; }

    /**
     * Returns the live map itself, so callers read and change the same entries this class uses.
     */
    public Map<UUID, String> getManagingWorld() { return managingWorld; }

    /**
     * After removal, every click handler here returns early for this player until the manage menu
     * is opened again.
     */
    public void clearPlayer(UUID uuid) { managingWorld.remove(uuid); }

    // ─── MANAGE MENU ──────────────────────────────────────────────────────────

    public void openManageMenu(Player player, WorldGroup group) {
        // Recorded before drawing so that clicks in this menu and in the screens reached from it
        // resolve to this group.
        managingWorld.put(player.getUniqueId(), group.getId());
        // Admin permission counts as ownership, and this flag only decides whether slots 16 and 22
        // are drawn.
        boolean isOwner = group.isOwner(player) || player.hasPermission("multiworld.admin");
        Inventory inv = Bukkit.createInventory(null, 27,
                Component.text(MANAGE_TITLE_PREFIX + group.getDisplayName(), NamedTextColor.LIGHT_PURPLE)
                        .decoration(TextDecoration.BOLD, true)
                        .decoration(TextDecoration.ITALIC, false));

        // All 27 slots get filler first and buttons overwrite chosen slots afterwards. For
        // non-owners, slots 16 and 22 therefore stay plain glass.
        ItemStack filler = glass(Material.PURPLE_STAINED_GLASS_PANE);
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);
        // The top row (slots 0 to 8) and the centre slot 13 get the darker accent pane.
        ItemStack accent = glass(Material.BLACK_STAINED_GLASS_PANE);
        for (int i = 0; i < 9; i++) inv.setItem(i, accent);
        inv.setItem(13, accent);

        // ── slot 10: Rename ───────────────────────────────────────────────────
        inv.setItem(10, makeItem(Material.NAME_TAG, "Rename World", NamedTextColor.YELLOW,
                List.of(Component.empty(),
                        Component.text("  Current: " + group.getDisplayName(), NamedTextColor.AQUA)
                                .decoration(TextDecoration.ITALIC, false),
                        Component.empty(),
                        Component.text("» Click to rename via chat", NamedTextColor.YELLOW)
                                .decoration(TextDecoration.ITALIC, false))));

        // ── slot 11: Difficulty ───────────────────────────────────────────────
        inv.setItem(11, difficultyItem(group));

        // ── slot 12: Gamemode ─────────────────────────────────────────────────
        inv.setItem(12, gameModeItem(group));

        // ── slot 14: Cheats ───────────────────────────────────────────────────
        inv.setItem(14, cheatsItem(group));

        // ── slot 15: Password ─────────────────────────────────────────────────
        boolean pw = group.hasPassword();
        // The left and right clicks described in this lore are told apart by the rightClick flag
        // of handleManageClick.
        inv.setItem(15, makeItem(
                pw ? Material.TRIPWIRE_HOOK : Material.IRON_DOOR,
                "Password: " + (pw ? "✓ Set" : "✗ None"),
                pw ? NamedTextColor.GOLD : NamedTextColor.GRAY,
                List.of(Component.empty(),
                        Component.text(pw ? "  Players need a password to join." : "  No password — anyone may join.",
                                        NamedTextColor.GRAY)
                                .decoration(TextDecoration.ITALIC, false),
                        Component.empty(),
                        Component.text("» Left-click to set via chat", NamedTextColor.YELLOW)
                                .decoration(TextDecoration.ITALIC, false),
                        Component.text("» Right-click to remove", NamedTextColor.RED)
                                .decoration(TextDecoration.ITALIC, false))));

        // ── slot 16: Manage Managers (owner only) ────────────────────────────
        if (isOwner) {
            inv.setItem(16, makeItem(Material.PLAYER_HEAD, "Manage Managers", NamedTextColor.GREEN,
                    List.of(Component.empty(),
                            Component.text("  " + group.getManagers().size() + " manager(s)",
                                            NamedTextColor.GRAY)
                                    .decoration(TextDecoration.ITALIC, false),
                            Component.empty(),
                            Component.text("» Click to add/remove", NamedTextColor.YELLOW)
                                    .decoration(TextDecoration.ITALIC, false))));
        }

        // ── slot 22: Delete (owner only) ──────────────────────────────────────
        if (isOwner) {
            inv.setItem(22, makeItem(Material.TNT, "Delete World", NamedTextColor.RED,
                    List.of(Component.empty(),
                            Component.text("  Permanently deletes world", NamedTextColor.GRAY)
                                    .decoration(TextDecoration.ITALIC, false),
                            Component.text("  and all its files!", NamedTextColor.RED)
                                    .decoration(TextDecoration.ITALIC, false),
                            Component.empty(),
                            Component.text("» Click to delete", NamedTextColor.RED)
                                    .decoration(TextDecoration.ITALIC, false))));
        }

        // ── slot 26: Back ─────────────────────────────────────────────────────
        inv.setItem(26, makeItem(Material.ARROW, "← Back", NamedTextColor.WHITE, List.of()));

        player.openInventory(inv);
    }

    // ─── MANAGE CLICK HANDLER ─────────────────────────────────────────────────

    public void handleManageClick(Player player, int slot) {
        // Treats every click as a left-click, so slot 15 always opens the password prompt through
        // this overload and never removes the password.
        handleManageClick(player, slot, false);
    }

    public void handleManageClick(Player player, int slot, boolean rightClick) {
        // A click without a recorded world is ignored. A group that no longer exists closes the
        // inventory instead.
        String worldId = managingWorld.get(player.getUniqueId());
        if (worldId == null) return;
        WorldGroup group = plugin.getWorldManager().getWorldGroupById(worldId);
        if (group == null) { player.closeInventory(); return; }

        // Recomputed on every click instead of taken from when the menu was drawn. If ownership
        // was lost in between, slots 16 and 22 do nothing.
        boolean isOwner = group.isOwner(player) || player.hasPermission("multiworld.admin");

        switch (slot) {

            case 10 -> {
                // The callback runs later, when the player answers in chat. The inventory is
                // closed right after registering so the player can type.
                plugin.getChatInputListener().requestInput(
                        player,
                        "Type the new name for \"" + group.getDisplayName() + "\":",
                        (p, input) -> {
                            // A rejected name leaves the old one and does not reopen the menu.
                            if (!checkName(p, input)) return;
                            // A name that passes checkName is saved before the menu reopens, so
                            // the redrawn rename and title show the new name.
                            group.setDisplayName(input);
                            plugin.getWorldManager().saveWorlds();
                            p.sendMessage(Component.text("✓ Renamed to \"" + input + "\"",
                                    NamedTextColor.GREEN));
                            // Reopens two ticks later rather than immediately from inside the chat
                            // callback.
                            Bukkit.getScheduler().runTaskLater(plugin,
                                    () -> openManageMenu(p, group), 2L);
                        });
                player.closeInventory();
            }

            case 11 -> {
                // Cycles one step, for example NORMAL becomes HARD and HARD wraps to PEACEFUL. The
                // change is pushed to the live world and saved, then the menu is redrawn with the
                // new item.
                group.setDifficulty(nextDifficulty(group.getDifficulty()));
                plugin.getWorldManager().applyWorldSettings(group);
                plugin.getWorldManager().saveWorlds();
                openManageMenu(player, group);
            }

            case 12 -> {
                // Same apply, save and redraw order as difficulty; SURVIVAL goes to CREATIVE,
                // CREATIVE to ADVENTURE, anything else to SURVIVAL.
                group.setGameMode(nextGameMode(group.getGameMode()));
                plugin.getWorldManager().applyWorldSettings(group);
                plugin.getWorldManager().saveWorlds();
                openManageMenu(player, group);
            }

            case 14 -> {
                // Flips the flag; the redrawn slot 14 switches between command block and barrier.
                group.setCheatsEnabled(!group.isCheatsEnabled());
                plugin.getWorldManager().applyWorldSettings(group);
                plugin.getWorldManager().saveWorlds();
                openManageMenu(player, group);
            }

            case 15 -> {
                // Right-click removes the password. With none set it only sends a message and
                // saves nothing.
                if (rightClick) {
                    if (!group.hasPassword()) {
                        player.sendMessage(Component.text("✗ No password is set.", NamedTextColor.RED));
                        return;
                    }
                    group.setPassword(null);
                    plugin.getWorldManager().saveWorlds();
                    player.sendMessage(Component.text("✓ Password removed.", NamedTextColor.GREEN));
                    openManageMenu(player, group);
                } else {
                    plugin.getChatInputListener().requestInput(
                            player,
                            "Type a new password for \"" + group.getDisplayName() + "\":",
                            (p, input) -> {
                                // Answers longer than 64 characters are refused, and the menu is
                                // not reopened after a refusal.
                                if (input.length() > 64) {
                                    p.sendMessage(Component.text("✗ Password too long (max 64).",
                                            NamedTextColor.RED));
                                    return;
                                }
                                group.setPassword(input);
                                plugin.getWorldManager().saveWorlds();
                                p.sendMessage(Component.text("✓ Password set.", NamedTextColor.GREEN));
                                Bukkit.getScheduler().runTaskLater(plugin,
                                        () -> openManageMenu(p, group), 2L);
                            });
                    player.closeInventory();
                }
            }

            case 16 -> {
                // Returns silently, which also covers a non-owner clicking the filler pane drawn
                // in slot 16.
                if (!isOwner) return;
                player.closeInventory();
                Bukkit.getScheduler().runTaskLater(plugin,
                        () -> openManagersList(player, group), 1L);
            }

            case 22 -> {
                if (!isOwner) return;
                // Refuses when one or fewer world groups exist. handleDeleteConfirmClick repeats
                // the check because the count can change while the confirmation is open.
                if (plugin.getWorldManager().getWorldGroups().size() <= 1) {
                    player.sendMessage(Component.text("✗ Cannot delete the last world.", NamedTextColor.RED));
                    return;
                }
                player.closeInventory();
                // The confirmation opens one tick after closing, reusing the managingWorld entry
                // already recorded for this player.
                Bukkit.getScheduler().runTaskLater(plugin,
                        () -> openDeleteConfirm(player, group), 1L);
            }

            case 26 -> {
                player.closeInventory();
                // Back returns to the plugin's main multi-world menu rather than to anything in
                // this class.
                Bukkit.getScheduler().runTaskLater(plugin,
                        () -> plugin.getMultiWorldGUI().open(player), 1L);
            }
        }
    }

    // ─── DELETE CONFIRM ───────────────────────────────────────────────────────

    public void openDeleteConfirm(Player player, WorldGroup group) {
        // Does not touch managingWorld. handleDeleteConfirmClick depends on the entry left by
        // openManageMenu to know which group to delete.
        Inventory inv = Bukkit.createInventory(null, 27,
                Component.text(CONFIRM_DELETE_TITLE, NamedTextColor.DARK_RED)
                        .decoration(TextDecoration.BOLD, true)
                        .decoration(TextDecoration.ITALIC, false));

        ItemStack filler = glass(Material.RED_STAINED_GLASS_PANE);
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        // Slot 11 confirms. Slot 15 and every filler slot lead back to the manage menu in the
        // handler.
        inv.setItem(11, makeItem(Material.LIME_WOOL,
                "✓ Yes, Delete \"" + group.getDisplayName() + "\"", NamedTextColor.GREEN,
                List.of(Component.empty(),
                        Component.text("  This will delete all world files!", NamedTextColor.RED)
                                .decoration(TextDecoration.ITALIC, false))));

        inv.setItem(15, makeItem(Material.RED_WOOL, "✗ No, Go Back", NamedTextColor.RED, List.of()));

        player.openInventory(inv);
    }

    /**
     * The inventory is closed before the slot is examined, so any click leaves this screen. For
     * example, both slot 15 and filler slot 3 reopen the manage menu one tick later if the group
     * still exists.
     */
    public void handleDeleteConfirmClick(Player player, int slot) {
        String worldId = managingWorld.get(player.getUniqueId());
        if (worldId == null) return;
        WorldGroup group = plugin.getWorldManager().getWorldGroupById(worldId);
        player.closeInventory();

        if (slot == 11) {
            // A group deleted elsewhere meanwhile leaves only the closed inventory.
            if (group == null) return;

            // Ownership is checked again at confirm time because it may have changed since the
            // manage menu was drawn.
            boolean isOwner = group.isOwner(player) || player.hasPermission("multiworld.admin");
            if (!isOwner) {
                player.sendMessage(Component.text(
                        "✗ You no longer have permission to delete this world.", NamedTextColor.RED));
                // Dropping the entry makes further clicks from this player ignored until the
                // manage menu is opened again.
                managingWorld.remove(player.getUniqueId());
                return;
            }
            // On this path the entry is kept, so the player can still return to the manage menu.
            if (plugin.getWorldManager().getWorldGroups().size() <= 1) {
                player.sendMessage(Component.text("✗ Cannot delete the last world.", NamedTextColor.RED));
                return;
            }

            // The name is read before the delete call so that both result messages below can show
            // it.
            String name = group.getDisplayName();
            boolean deleted = plugin.getWorldManager().deleteWorldGroup(worldId);
            // The entry is removed whether deletion succeeded or failed.
            managingWorld.remove(player.getUniqueId());
            if (deleted) {
                // Per-world player inventory data is removed only after the group itself was
                // deleted.
                plugin.getInventoryManager().deleteWorldData(worldId);
                player.sendMessage(Component.text(
                        "✓ World \"" + name + "\" has been permanently deleted.", NamedTextColor.GREEN));
            } else {
                player.sendMessage(Component.text(
                        "✗ Failed to delete \"" + name + "\" — it may still be in use.", NamedTextColor.RED));
            }
        } else if (group != null) {
            // Any slot other than 11 returns to the manage menu, provided the group still
            // resolves.
            Bukkit.getScheduler().runTaskLater(plugin, () -> openManageMenu(player, group), 1L);
        }
    }

    // ─── MANAGERS LIST ────────────────────────────────────────────────────────

    public void openManagersList(Player player, WorldGroup group) {
        // Build candidate list from visited players
        Set<UUID> visited = group.getVisitedPlayers();
        // Room for every visited player plus one back button, rounded up to whole rows of nine and
        // clamped to 9..54. Example: 12 visited gives ceil(13 / 9.0) = 2 rows, so 18 slots. 0
        // visited gives 9 slots. 60 visited gives 63, which is capped to 54.
        int size = Math.max(9, (int) Math.ceil((visited.size() + 1) / 9.0) * 9);
        if (size > 54) size = 54;

        Inventory inv = Bukkit.createInventory(null, size,
                Component.text(MANAGERS_TITLE_PREFIX + group.getDisplayName(),
                        NamedTextColor.LIGHT_PURPLE)
                        .decoration(TextDecoration.BOLD, true)
                        .decoration(TextDecoration.ITALIC, false));

        ItemStack filler = glass(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        for (int i = 0; i < size; i++) inv.setItem(i, filler);

        int s = 0;
        for (UUID uuid : visited) {
            // Heads fill slots from 0 upwards, and the loop stops before the last slot. With 54
            // slots, at most 53 heads are shown. The owner counts toward the size above but takes
            // no slot.
            if (s >= size - 1) break; // leave last slot for back button
            if (group.isOwner(uuid)) continue; // skip owner

            OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
            boolean isMgr = group.isManager(uuid);

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta sm = (SkullMeta) head.getItemMeta();
            // The owning player stored on the skull is what handleManagersListClick reads back, so
            // each head carries its own target identity.
            sm.setOwningPlayer(op);
            // Without a known name, the first eight characters of the UUID string are shown
            // instead.
            String name = op.getName() != null ? op.getName() : uuid.toString().substring(0, 8);
            sm.displayName(Component.text(name,
                            isMgr ? NamedTextColor.GREEN : NamedTextColor.GRAY)
                    .decoration(TextDecoration.BOLD, true)
                    .decoration(TextDecoration.ITALIC, false));
            sm.lore(List.of(Component.empty(),
                    Component.text("  " + (isMgr ? "✓ Manager" : "✗ Not a Manager"),
                            isMgr ? NamedTextColor.GREEN : NamedTextColor.RED)
                            .decoration(TextDecoration.ITALIC, false),
                    Component.empty(),
                    Component.text("» Click to " + (isMgr ? "remove" : "add"), NamedTextColor.YELLOW)
                            .decoration(TextDecoration.ITALIC, false)));
            head.setItemMeta(sm);
            inv.setItem(s++, head);
        }

        // The back arrow always sits in the last slot, whatever the size turned out to be.
        inv.setItem(size - 1, makeItem(Material.ARROW, "← Back", NamedTextColor.WHITE, List.of()));
        player.openInventory(inv);
    }

    /**
     * Dispatches on the clicked item's type rather than its slot. The arrow goes back, a player
     * head toggles manager status, and anything else, such as filler glass, is ignored. The
     * clicked item must not be null, since its type is read directly.
     */
    public void handleManagersListClick(Player player, int slot, ItemStack clicked) {
        String worldId = managingWorld.get(player.getUniqueId());
        if (worldId == null) return;
        WorldGroup group = plugin.getWorldManager().getWorldGroupById(worldId);
        if (group == null) return;

        if (clicked.getType() == Material.ARROW) {
            player.closeInventory();
            Bukkit.getScheduler().runTaskLater(plugin,
                    () -> openManageMenu(player, group), 1L);
            return;
        }

        if (clicked.getType() != Material.PLAYER_HEAD) return;
        // The pattern match both checks and casts the meta, so the next line can read the owning
        // player.
        if (!(clicked.getItemMeta() instanceof SkullMeta sm)) return;
        OfflinePlayer target = sm.getOwningPlayer();
        if (target == null) return;
        // The target is taken from the skull, not from the visited set, so the toggle uses exactly
        // the player shown on the head.
        UUID tUUID = target.getUniqueId();

        // Toggles membership: a current manager is removed, anyone else is added.
        if (group.isManager(tUUID)) {
            group.removeManager(tUUID);
            player.sendMessage(Component.text(
                    "✗ Removed " + (target.getName() != null ? target.getName() : "player") +
                    " as manager.", NamedTextColor.RED));
        } else {
            group.addManager(tUUID);
            player.sendMessage(Component.text(
                    "✓ Added " + (target.getName() != null ? target.getName() : "player") +
                    " as manager!", NamedTextColor.GREEN));
        }
        // Saved once after either branch. The list is then redrawn one tick later so the head's
        // colour and lore show the new state.
        plugin.getWorldManager().saveWorlds();
        player.closeInventory();
        Bukkit.getScheduler().runTaskLater(plugin,
                () -> openManagersList(player, group), 1L);
    }

    // ─── SETTING ITEMS (also used by the creation menu) ──────────────────────

    static ItemStack difficultyItem(WorldGroup group) {
        // The switch covers all four Difficulty constants, so no default branch is needed.
        NamedTextColor dc = switch (group.getDifficulty()) {
            case PEACEFUL -> NamedTextColor.GREEN;
            case EASY     -> NamedTextColor.YELLOW;
            case NORMAL   -> NamedTextColor.GOLD;
            case HARD     -> NamedTextColor.RED;
        };
        return makeItem(Material.IRON_SWORD, "Difficulty: " + group.getDifficultyDisplay(), dc,
                List.of(Component.empty(),
                        Component.text("» Click to cycle", NamedTextColor.YELLOW)
                                .decoration(TextDecoration.ITALIC, false)));
    }

    static ItemStack gameModeItem(WorldGroup group) {
        // Survival and any mode not listed, such as spectator, share the iron pickaxe. The colour
        // switch below groups differently: survival green, creative gold, everything else aqua.
        Material gmMat = switch (group.getGameMode()) {
            case CREATIVE  -> Material.GOLD_BLOCK;
            case ADVENTURE -> Material.COMPASS;
            default        -> Material.IRON_PICKAXE;
        };
        return makeItem(gmMat, "Gamemode: " + group.getGameModeDisplay(),
                switch (group.getGameMode()) {
                    case CREATIVE  -> NamedTextColor.GOLD;
                    case SURVIVAL  -> NamedTextColor.GREEN;
                    default        -> NamedTextColor.AQUA;
                },
                List.of(Component.empty(),
                        Component.text("» Click to cycle", NamedTextColor.YELLOW)
                                .decoration(TextDecoration.ITALIC, false)));
    }

    /**
     * Material, label and colour all follow the same cheats flag, read three times.
     */
    static ItemStack cheatsItem(WorldGroup group) {
        return makeItem(
                group.isCheatsEnabled() ? Material.COMMAND_BLOCK : Material.BARRIER,
                "Cheats: " + (group.isCheatsEnabled() ? "✓ Enabled" : "✗ Disabled"),
                group.isCheatsEnabled() ? NamedTextColor.GREEN : NamedTextColor.RED,
                List.of(Component.empty(),
                        Component.text("» Click to toggle", NamedTextColor.YELLOW)
                                .decoration(TextDecoration.ITALIC, false)));
    }

    /** A name must be 1 to 32 characters long; a rejected one is answered here. */
    static boolean checkName(Player p, String input) {
        // Length counts Java chars. A 33-character answer gets the too-long message, and an empty
        // answer fails the second check.
        if (input.length() > 32) {
            p.sendMessage(Component.text("✗ Too long (max 32).", NamedTextColor.RED));
            return false;
        }
        if (input.isEmpty()) {
            p.sendMessage(Component.text("✗ Cannot be empty.", NamedTextColor.RED));
            return false;
        }
        return true;
    }

    /**
     * Fixed four-step cycle that wraps from HARD back to PEACEFUL.
     */
    static Difficulty nextDifficulty(Difficulty d) {
        return switch (d) {
            case PEACEFUL -> Difficulty.EASY;
            case EASY     -> Difficulty.NORMAL;
            case NORMAL   -> Difficulty.HARD;
            case HARD     -> Difficulty.PEACEFUL;
        };
    }

    /**
     * Any mode besides survival and creative, adventure or spectator, returns to SURVIVAL.
     */
    static GameMode nextGameMode(GameMode gm) {
        return switch (gm) {
            case SURVIVAL  -> GameMode.CREATIVE;
            case CREATIVE  -> GameMode.ADVENTURE;
            default        -> GameMode.SURVIVAL;
        };
    }

    // ─── UTILITIES ────────────────────────────────────────────────────────────

    static ItemStack makeItem(Material mat, String name, NamedTextColor color,
                                List<Component> lore) {
        // The name is bold and explicitly not italic. Lore is set only when the list is non-empty,
        // so List.of() gives an item with no lore at all.
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text(name, color)
                .decoration(TextDecoration.BOLD, true)
                .decoration(TextDecoration.ITALIC, false));
        if (!lore.isEmpty()) meta.lore(lore);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * An empty display name replaces the pane's default item name, so filler shows no label.
     */
    static ItemStack glass(Material mat) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.empty());
        item.setItemMeta(meta);
        return item;
    }
}
