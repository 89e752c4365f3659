/*
 * Recognises the plugin's menus by the plain-text title of the open view, routes clicks to the
 * matching menu handler and blocks all item movement in them. Opening one of these menus turns on
 * menu protection for the player. Closing one schedules a check five ticks later. That check keeps
 * protection while another of these menus or a chat prompt is active, reopens the world selector
 * for players marked must-pick, and otherwise lifts protection. In the main selector, slots 9–44
 * map to world groups on the player's current page, and slots 45, 49 and 53 mean previous page,
 * create world and next page.
 */
package com.fenlazo.listeners;

import com.fenlazo.MultiWorld;
import com.fenlazo.gui.MultiWorldGUI;
import com.fenlazo.managers.WorldManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;

/**
 * Master GUI click, drag, and lifecycle handler.
 * Routes all inventory events to the correct GUI handler and manages
 * MenuProtectionManager state for all of our plugin GUIs.
 */
public class InventoryClickListener implements Listener {

    private final MultiWorld plugin;
    /** Players who are currently in the MultiWorld world-selector (as opposed to sub-menus). */
    private final Set<UUID> inSelector = new HashSet<>();

    public InventoryClickListener(MultiWorld plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns "" when the view has no title, and isOurGUI matches nothing for "". Serializing to
     * plain text drops colours and formatting, so only the visible words are compared.
     */
    private String getTitle(InventoryEvent event) {
        if (event.getView().title() == null) return "";
        return PlainTextComponentSerializer.plainText()
                .serialize(event.getView().title());
    }

    /**
     * Any inventory whose title matches one of these patterns is handled as a plugin menu. That
     * includes the prefix checks and the substring checks anywhere in the title.
     */
    private boolean isOurGUI(String title) {
        return title.startsWith("MultiWorld")
                || title.contains("Create New World")
                || title.startsWith("Manage: ")
                || title.startsWith("Managers: ")
                || title.contains("Confirm Delete");
    }

    // ── Click ──────────────────────────────────────────────────────────────────

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The pattern match both filters out non-player clickers and binds the player for the
        // handlers below.
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String title = getTitle(event);
        if (!isOurGUI(title)) return;

        // Cancel all interaction inside our GUIs (no item movement allowed)
        event.setCancelled(true);

        // Cancelling happens before these checks, so clicks outside the window (no clicked
        // inventory) or on empty slots are still blocked.
        if (event.getClickedInventory() == null) return;
        if (event.getCurrentItem() == null) return;

        Material clickedType = event.getCurrentItem().getType();
        // Air and every colour of stained glass pane are inert. For example,
        // BLACK_STAINED_GLASS_PANE ends with the checked suffix, so clicking it does nothing.
        if (clickedType == Material.AIR || clickedType.name().endsWith("_STAINED_GLASS_PANE")) return;

        int slot = event.getSlot();

        // The first matching branch wins. A title starting with "MultiWorld" goes to the selector
        // even if it also contains another pattern.
        if (title.startsWith("MultiWorld")) {
            handleMainGUIClick(player, slot, event);
        } else if (title.contains("Create New World")) {
            plugin.getWorldCreationGUI().handleClick(player, slot, event.isRightClick());
        } else if (title.startsWith("Manage: ")) {
            plugin.getWorldManagerGUI().handleManageClick(player, slot, event.isRightClick());
        } else if (title.contains("Confirm Delete")) {
            plugin.getWorldManagerGUI().handleDeleteConfirmClick(player, slot);
        } else if (title.startsWith("Managers: ")) {
            plugin.getWorldManagerGUI().handleManagersListClick(player, slot, event.getCurrentItem());
        }
    }

    private void handleMainGUIClick(Player player, int slot, InventoryClickEvent event) {
        List<WorldManager.WorldGroup> groups = plugin.getWorldManager().getWorldGroups();
        // The page is the one the selector stored for this player, defaulting to 0 when none is
        // stored.
        int page = plugin.getMultiWorldGUI().getPlayerPages().getOrDefault(player.getUniqueId(), 0);

        if (slot >= 9 && slot <= 44) {
            // For example, on page 2, slot 12 gives 2 × WORLDS_PER_PAGE + 3. An index past the
            // last group means an empty slot, so the click is ignored.
            int groupIndex = page * MultiWorldGUI.WORLDS_PER_PAGE + (slot - 9);
            if (groupIndex >= groups.size()) return;

            WorldManager.WorldGroup group = groups.get(groupIndex);

            // Right-click opens the manage menu only for players who can manage the group. A
            // right-click by anyone else falls through to teleporting.
            if (event.isRightClick() && group.canManage(player)) {
                // Open manage menu
                inSelector.remove(player.getUniqueId());
                // The close event fires here and schedules the 5-tick protection check. The next
                // menu opens after 1 tick, so the check finds a plugin menu open and keeps
                // protection.
                player.closeInventory();
                Bukkit.getScheduler().runTaskLater(plugin, () ->
                    plugin.getWorldManagerGUI().openManageMenu(player, group), 1L);
            } else {
                // Try to teleport
                boolean needsPassword = group.hasPassword()
                        && !group.canManage(player)
                        && !group.isAuthenticated(player.getUniqueId());

                if (needsPassword) {
                    plugin.getChatInputListener().requestInput(player,
                        "Enter password for \"" + group.getDisplayName() + "\":",
                        (p, input) -> {
                            // A wrong answer only sends a message. The player must click the world
                            // again to get a new prompt.
                            if (!group.checkPassword(input)) {
                                p.sendMessage(Component.text("✗ Wrong password.", NamedTextColor.RED));
                                return;
                            }
                            // The player is recorded as authenticated and the worlds are saved
                            // before teleporting, so later clicks skip the prompt.
                            group.addAuthenticated(p.getUniqueId());
                            plugin.getWorldManager().saveWorlds();
                            p.sendMessage(Component.text("✓ Password accepted. Teleporting...", NamedTextColor.GREEN));
                            plugin.getWorldManager().teleportToWorld(p, group);
                        }
                    );
                    // The menu closes after the prompt is registered. The close check then sees
                    // hasPendingInput as true and keeps protection while the player types.
                    inSelector.remove(player.getUniqueId());
                    player.closeInventory();
                } else {
                    inSelector.remove(player.getUniqueId());
                    player.closeInventory();
                    // Without a password the player is teleported at once; the selector is not
                    // reopened.
                    plugin.getWorldManager().teleportToWorld(player, group);
                    player.sendMessage(
                        Component.text("Teleporting to ", NamedTextColor.GREEN)
                            .append(Component.text(group.getDisplayName(), NamedTextColor.AQUA))
                            .append(Component.text("...", NamedTextColor.GREEN))
                    );
                }
            }

        } else if (slot == 45) {
            // Previous page
            inSelector.remove(player.getUniqueId());
            // Goes back one page by closing the menu and reopening the selector at page − 1 after
            // 1 tick.
            player.closeInventory();
            Bukkit.getScheduler().runTaskLater(plugin, () ->
                plugin.getMultiWorldGUI().open(player, page - 1), 1L);

        } else if (slot == 49) {
            // Create new world
            boolean canCreate = player.hasPermission("multiworld.create")
                    || player.hasPermission("multiworld.admin");
            // Without permission the menu stays open and only a message is sent.
            if (!canCreate) {
                player.sendMessage(Component.text("No permission to create worlds.", NamedTextColor.RED));
                return;
            }
            inSelector.remove(player.getUniqueId());
            player.closeInventory();
            Bukkit.getScheduler().runTaskLater(plugin, () ->
                plugin.getWorldCreationGUI().openCreationGUI(player), 1L);

        } else if (slot == 53) {
            // Next page
            inSelector.remove(player.getUniqueId());
            player.closeInventory();
            // Goes forward one page by closing the menu and reopening the selector at page + 1
            // after 1 tick.
            Bukkit.getScheduler().runTaskLater(plugin, () ->
                plugin.getMultiWorldGUI().open(player, page + 1), 1L);
        }
    }

    // ── Drag ──────────────────────────────────────────────────────────────────

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags across several slots raise a separate event, so they are cancelled here as well.
        if (!(event.getWhoClicked() instanceof Player)) return;
        String title = getTitle(event);
        if (isOurGUI(title)) {
            event.setCancelled(true);
        }
    }

    // ── Open ──────────────────────────────────────────────────────────────────

    @EventHandler
    public void onInventoryOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        String title = getTitle(event);
        if (!isOurGUI(title)) return;

        // Protection is switched on each time one of these menus opens, including when the
        // selector is reopened for must-pick players.
        plugin.getMenuProtectionManager().protect(player);

        if (title.startsWith("MultiWorld")) {
            inSelector.add(player.getUniqueId());
        }
    }

    // ── Close ─────────────────────────────────────────────────────────────────

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        String title = getTitle(event);
        if (!isOurGUI(title)) return;

        // Delayed check: if they're not in any of our GUIs a few ticks later, unprotect
        Bukkit.getScheduler().runTaskLater(plugin, new Runnable() { boolean prompted; public void run() {
            // The anonymous Runnable reschedules itself with this, and its prompted field carries
            // state between runs. If the player went offline, protection is removed and the loop
            // ends.
            if (!player.isOnline()) {
                plugin.getMenuProtectionManager().unprotect(player);
                return;
            }
            String current = PlainTextComponentSerializer.plainText()
                    .serialize(player.getOpenInventory().title());
            // If a plugin menu is open again, nothing happens. That menu's own close will schedule
            // a fresh check.
            boolean stillInOurGUI = isOurGUI(current);
            boolean pendingChat = plugin.getChatInputListener().hasPendingInput(player.getUniqueId());

            // While a chat prompt is pending, protection stays even with no GUI open. The check
            // runs again every 5 ticks, and once more after the answer, which may reopen a menu.
            if (!stillInOurGUI && (pendingChat || prompted)) {
                // Example trace for a password prompt. First run: pendingChat is true, so prompted
                // becomes true and the check repeats in 5 ticks. After the answer, pendingChat is
                // false but prompted is still true, so prompted becomes false and the check runs
                // once more. If the callback opened a menu, protection stays; otherwise the code
                // falls through to the must-pick check.
                prompted = pendingChat;
                Bukkit.getScheduler().runTaskLater(plugin, this, 5L);
                return;
            }
            if (!stillInOurGUI) {
                // Mandatory world-selector: reopen unless the player has a pending chat input.
                if (plugin.getMenuProtectionManager().isMustPick(player)) {
                    // Opens the selector directly, because this code already runs in a scheduled
                    // task after the close has finished.
                    plugin.getMultiWorldGUI().open(player);
                    // Do NOT unprotect — protection stays as long as mustPick is active.
                    return;
                }
                // Reached only when no plugin menu is open, no prompt is pending or just answered,
                // and the player is not must-pick.
                plugin.getMenuProtectionManager().unprotect(player);
            }
        }}, 5L);

        // Runs right away, not in the delayed task, so inSelector drops the player as soon as the
        // selector closes.
        if (title.startsWith("MultiWorld")) {
            inSelector.remove(player.getUniqueId());
        }
    }
}
