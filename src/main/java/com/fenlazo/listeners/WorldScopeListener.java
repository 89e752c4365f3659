/*
 * Replaces the server's global join and quit broadcasts with messages scoped to world groups. Each
 * handler resolves a player's group through the world manager, and broadcastToGroup delivers a
 * message to every other online player whose group has the same id. On a world change, the group
 * left is found by matching the old world's name against each group's overworld, nether and end
 * names, and the group entered comes from the player's current world. Messages go out only when
 * those two differ. The world display task, when present, is refreshed on join and after a group
 * change.
 */
package com.fenlazo.listeners;

import com.fenlazo.MultiWorld;
import com.fenlazo.managers.WorldManager;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Keeps join/quit/world-change messages within the world group.
 *
 * <p>This listener:
 * <ul>
 *   <li>Suppresses the default join broadcast and sends the joining player a
 *       welcome message.</li>
 *   <li>Suppresses the default quit broadcast and re-broadcasts only to the group
 *       they were last in.</li>
 *   <li>Announces group changes to the left and entered groups and sends a
 *       "chat is world-scoped" notice on each group entry.</li>
 * </ul>
 */
public class WorldScopeListener implements Listener {

    private final MultiWorld plugin;

    public WorldScopeListener(MultiWorld plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Null removes the broadcast outright; no group announcement replaces it on join.
        event.joinMessage(null);     // global broadcast suppressed

        // The display task can be absent, so it is null-checked before each refresh.
        if (plugin.getWorldDisplayTask() != null) {
            plugin.getWorldDisplayTask().refreshFor(player);
        }

        // Tip sent only to the joining player, not a group broadcast.
        player.sendMessage(Component.text(
                "✦ Welcome! Pick a world to enter.",
                NamedTextColor.AQUA).decoration(TextDecoration.ITALIC, false));
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        event.quitMessage(null);

        // Broadcast quit only to their former group
        WorldManager.WorldGroup group = plugin.getWorldManager().getWorldGroupForPlayer(player);
        // With no group the suffix is Component.empty(), but broadcastToGroup then returns at
        // once, so a groupless quit is announced to nobody.
        Component msg = Component.text("← ", NamedTextColor.RED)
                .append(Component.text(player.getName(), NamedTextColor.WHITE))
                .append(Component.text(" left", NamedTextColor.GRAY))
                .append(group != null ? Component.text(" " + group.getDisplayName(), NamedTextColor.AQUA) : Component.empty());
        broadcastToGroup(group, msg, player);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        // The source group is found by world name because the player is already in the new world
        // when this event fires.
        WorldManager.WorldGroup fromGroup = findGroupByWorldName(event.getFrom().getName());
        WorldManager.WorldGroup toGroup = plugin.getWorldManager().getWorldGroupForPlayer(player);

        // Crossing means the group ids differ or exactly one side is null. Example: overworld to
        // nether of the same group gives equal ids, so nothing is sent. A world outside any group
        // into group A gives only the entry branch.
        boolean crossed = (fromGroup == null && toGroup != null)
                || (fromGroup != null && toGroup == null)
                || (fromGroup != null && toGroup != null && !fromGroup.getId().equals(toGroup.getId()));
        if (!crossed) return;

        if (fromGroup != null) {
            Component leftMsg = Component.text("← ", NamedTextColor.RED)
                    .append(Component.text(player.getName(), NamedTextColor.WHITE))
                    .append(Component.text(" left ", NamedTextColor.GRAY))
                    .append(Component.text(fromGroup.getDisplayName(), NamedTextColor.AQUA));
            // The mover is excluded, although by now they are no longer in fromGroup anyway.
            broadcastToGroup(fromGroup, leftMsg, player);
        }

        if (toGroup != null) {
            // Only fires on actual group entry.
            player.sendMessage(Component.text(
                    "✦ Chat messages are world-only, not global.",
                    NamedTextColor.AQUA).decoration(TextDecoration.ITALIC, false));
            Component joinMsg = Component.text("→ ", NamedTextColor.GREEN)
                    .append(Component.text(player.getName(), NamedTextColor.WHITE))
                    .append(Component.text(" joined ", NamedTextColor.GRAY))
                    .append(Component.text(toGroup.getDisplayName(), NamedTextColor.AQUA));
            // The mover is in toGroup now, so excluding them keeps them from seeing their own join
            // line.
            broadcastToGroup(toGroup, joinMsg, player);
        }

        // Refresh the world display since the player's group just changed.
        if (plugin.getWorldDisplayTask() != null) {
            plugin.getWorldDisplayTask().refreshFor(player);
        }
    }

    private void broadcastToGroup(WorldManager.WorldGroup group, Component message, Player exclude) {
        if (group == null) return;
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Skipping by equals lets callers drop the subject of the message.
            if (p.equals(exclude)) continue;
            WorldManager.WorldGroup pg = plugin.getWorldManager().getWorldGroupForPlayer(p);
            // Groups are matched by id, not by reference, and players outside any group never
            // receive anything.
            if (pg != null && pg.getId().equals(group.getId())) {
                p.sendMessage(message);
            }
        }
    }

    /**
     * Returns the first group naming this world in any of its three slots, or null when none does.
     */
    private WorldManager.WorldGroup findGroupByWorldName(String worldName) {
        for (WorldManager.WorldGroup g : plugin.getWorldManager().getWorldGroups()) {
            if (worldName.equals(g.getOverworldName())
                    || worldName.equals(g.getNetherName())
                    || worldName.equals(g.getEndName())) {
                return g;
            }
        }
        return null;
    }
}
