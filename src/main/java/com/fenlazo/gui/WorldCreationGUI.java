/*
 * Builds and drives a 27-slot chest menu where a player sets up a new world before any of it
 * exists. openCreationGUI draws the player's current draft into the slots. handleClick maps each
 * slot to one change of that draft and then redraws the whole menu. The drafts map, keyed by
 * player UUID, keeps one unregistered WorldGroup per player across redraws and chat prompts.
 * create checks the name and the per-player limit, registers the group, makes its three
 * dimensions, applies the settings, teleports the creator and only then drops the draft.
 */
package com.fenlazo.gui;

import com.fenlazo.MultiWorld;
import com.fenlazo.managers.WorldManager;
import com.fenlazo.managers.WorldManager.WorldGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The "Create New World" menu, laid out like the manage menu. Each player's choices are kept in a
 * draft, an unregistered WorldGroup, until the world is created or clearPlayer drops it.
 */
public class WorldCreationGUI {

    public static final String TITLE = "Create New World";

    private final MultiWorld plugin;
    /**
     * One draft per player UUID. Because draft() fills this map lazily and returns the stored
     * object, the menu, the click handler and the chat callback all edit the same WorldGroup.
     */
    private final Map<UUID, WorldGroup> drafts = new HashMap<>();

    public WorldCreationGUI(MultiWorld plugin) { this.plugin = plugin; }

    public void clearPlayer(UUID uuid) { drafts.remove(uuid); }

    /**
     * A new draft has no name, Normal difficulty, Survival, no cheats and no superflat.
     */
    private WorldGroup draft(Player player) {
        // computeIfAbsent returns the stored draft when there is one, so reopening the menu keeps
        // earlier choices. The lambda's uuid is the player's own UUID and goes in as the owner.
        // The display name starts as null, which is the "not set" state that slot 10 and create
        // test for.
        return drafts.computeIfAbsent(player.getUniqueId(), uuid -> new WorldGroup(null, null,
                System.currentTimeMillis(), null, null, null, uuid, player.getName(),
                Difficulty.NORMAL, GameMode.SURVIVAL, false));
    }

    public void openCreationGUI(Player player) {
        WorldGroup draft = draft(player);
        // 27 slots make three rows of nine, numbered 0 to 26; every slot used below falls in that
        // range.
        Inventory inv = Bukkit.createInventory(null, 27,
                Component.text(TITLE, NamedTextColor.GREEN)
                        .decoration(TextDecoration.BOLD, true)
                        .decoration(TextDecoration.ITALIC, false));

        ItemStack filler = WorldManagerGUI.glass(Material.GRAY_STAINED_GLASS_PANE);
        // Every slot gets grey glass first, so any slot without a button shows filler.
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);
        ItemStack accent = WorldManagerGUI.glass(Material.BLACK_STAINED_GLASS_PANE);
        // The black accent is placed after the grey fill so it overwrites the top row (slots 0 to
        // 8) and slot 13, the gap between the game mode and cheats buttons.
        for (int i = 0; i < 9; i++) inv.setItem(i, accent);
        inv.setItem(13, accent);

        // ── slot 10: Name ─────────────────────────────────────────────────────
        boolean named = draft.getDisplayName() != null;
        // While the draft has no name, the tag reads as unset in red; once a name is set it shows
        // that name in aqua.
        inv.setItem(10, WorldManagerGUI.makeItem(Material.NAME_TAG,
                "Name: " + (named ? draft.getDisplayName() : "✗ Not set"),
                named ? NamedTextColor.AQUA : NamedTextColor.RED,
                List.of(Component.empty(),
                        Component.text("» Click to name via chat", NamedTextColor.YELLOW)
                                .decoration(TextDecoration.ITALIC, false))));

        // ── slots 11, 12, 14: as in the manage menu ───────────────────────────
        inv.setItem(11, WorldManagerGUI.difficultyItem(draft));
        inv.setItem(12, WorldManagerGUI.gameModeItem(draft));
        inv.setItem(14, WorldManagerGUI.cheatsItem(draft));

        // ── slot 15: Superflat ────────────────────────────────────────────────
        inv.setItem(15, WorldManagerGUI.makeItem(Material.GRASS_BLOCK,
                "Superflat: " + (draft.isSuperflat() ? "✓ On" : "✗ Off"),
                draft.isSuperflat() ? NamedTextColor.GREEN : NamedTextColor.RED,
                List.of(Component.empty(),
                        Component.text("» Click to toggle", NamedTextColor.YELLOW)
                                .decoration(TextDecoration.ITALIC, false))));

        // ── slot 22: Create ───────────────────────────────────────────────────
        inv.setItem(22, WorldManagerGUI.makeItem(Material.LIME_WOOL, "✓ Create World", NamedTextColor.GREEN,
                List.of(Component.empty(),
                        Component.text("  Makes an overworld, a nether and an end.", NamedTextColor.GRAY)
                                .decoration(TextDecoration.ITALIC, false))));

        // ── slot 26: Back ─────────────────────────────────────────────────────
        inv.setItem(26, WorldManagerGUI.makeItem(Material.ARROW, "← Back", NamedTextColor.WHITE, List.of()));

        // Each redraw from handleClick builds a fresh inventory and opens it, so the menu always
        // matches the draft.
        player.openInventory(inv);
    }

    /**
     * Clicks on filler or slot 13 match no case and do nothing. Even so, draft(player) runs first,
     * so a draft exists after any click.
     */
    public void handleClick(Player player, int slot, boolean rightClick) {
        WorldGroup draft = draft(player);
        switch (slot) {
            case 10 -> {
                // The callback captures this draft object, so a name typed after the menu has
                // closed still lands on the same draft.
                plugin.getChatInputListener().requestInput(player, "Type a name for your new world:",
                        (p, input) -> {
                            // The rename rule; a rejected name does not reopen the menu.
                            if (!WorldManagerGUI.checkName(p, input)) return;
                            draft.setDisplayName(input);
                            p.sendMessage(Component.text("✓ Name set to \"" + input + "\"", NamedTextColor.GREEN));
                            // After a name is accepted, the menu is reopened two ticks later
                            // through the scheduler, and it now shows the new name.
                            Bukkit.getScheduler().runTaskLater(plugin, () -> openCreationGUI(p), 2L);
                        });
                // Closing the menu frees the player to type the answer in chat.
                player.closeInventory();
            }
            case 11 -> {
                // Each click advances the difficulty by one step; from the default Normal, one
                // click gives Hard, as CreationTest checks.
                draft.setDifficulty(WorldManagerGUI.nextDifficulty(draft.getDifficulty()));
                openCreationGUI(player);
            }
            case 12 -> {
                // One click from the default Survival gives Creative.
                draft.setGameMode(WorldManagerGUI.nextGameMode(draft.getGameMode()));
                openCreationGUI(player);
            }
            case 14 -> {
                draft.setCheatsEnabled(!draft.isCheatsEnabled());
                openCreationGUI(player);
            }
            case 15 -> {
                draft.setSuperflat(!draft.isSuperflat());
                openCreationGUI(player);
            }
            // create decides for itself whether the menu closes; a refused attempt leaves the menu
            // open.
            case 22 -> create(player, draft);
            case 26 -> {
                player.closeInventory();
                // The menu is closed first, and the main menu opens one tick later through the
                // scheduler.
                Bukkit.getScheduler().runTaskLater(plugin,
                        () -> plugin.getMultiWorldGUI().open(player), 1L);
            }
        }
    }

    private void create(Player player, WorldGroup draft) {
        WorldManager wm = plugin.getWorldManager();
        // With no name the attempt stops here, before any limit check or world creation.
        if (draft.getDisplayName() == null) {
            player.sendMessage(Component.text("✗ Name your world first.", NamedTextColor.RED));
            return;
        }
        // Admins are not held to the per-player limit.
        int max = wm.getMaxWorldsPerPlayer();
        // With a limit of 3, a player who owns 3 groups is refused (3 >= 3), while one who owns 2
        // may go on. A player with the multiworld.admin permission skips the count entirely.
        if (!player.hasPermission("multiworld.admin") && wm.getWorldCountForPlayer(player.getUniqueId()) >= max) {
            player.sendMessage(Component.text("✗ You already own " + max + " world(s), the most allowed.",
                    NamedTextColor.RED));
            return;
        }

        player.closeInventory();
        // The id comes from the display name through sanitizeId, so "Castle" gives mw_castle, or
        // mw_castle_1 if mw_castle is already taken.
        WorldGroup group = wm.registerWorldGroup(wm.sanitizeId(draft.getDisplayName()), draft.getDisplayName(),
                player.getUniqueId(), player.getName(), draft.getDifficulty(), draft.getGameMode(),
                draft.isCheatsEnabled(), draft.isSuperflat());
        // Only the overworld can be superflat.
        wm.createSingleWorld(group.getOverworldName(), World.Environment.NORMAL, group.isSuperflat());
        wm.createSingleWorld(group.getNetherName(), World.Environment.NETHER);
        wm.createSingleWorld(group.getEndName(), World.Environment.THE_END);
        // The group's settings are applied only once all three worlds have been created.
        wm.applyWorldSettings(group);
        // The draft is removed only after a successful creation; a refused attempt keeps it, so a
        // later click on Create can reuse the same choices.
        drafts.remove(player.getUniqueId());

        player.sendMessage(Component.text("✓ World \"" + group.getDisplayName() + "\" created!", NamedTextColor.GREEN));
        wm.teleportToWorld(player, group);
    }
}
