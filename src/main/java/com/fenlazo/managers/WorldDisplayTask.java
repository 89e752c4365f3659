/*
 * Runs a repeating one-second scheduler job that, for each online player, rebuilds their
 * player-list name with ping, sends a per-viewer header and footer, and shows or hides every other
 * player according to whether the two share a world group. Groups match only when both are
 * non-null and their ids are equal, so a player with no group is hidden from everyone. refreshFor
 * applies the same visibility rule straight away in both directions for one player. TPS is read
 * once per tick and shared across all viewers.
 */
package com.fenlazo.managers;

import com.fenlazo.MultiWorld;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Per-player world-status display, refreshed once a second:
 *
 *  1) Player-list (TAB) entry: "Name [ping]" with the ping coloured by latency.
 *
 *  2) Player-list header/footer: current world-group name (or a prompt while in
 *     the menu), number of players in the same group and the server TPS.
 *
 * Cross-world isolation: players in other world groups are hidden from each other.
 */
public class WorldDisplayTask {

    private final MultiWorld plugin;
    /**
     * Null whenever no timer is running; start and stop use this to avoid duplicate timers.
     */
    private BukkitTask task;

    public WorldDisplayTask(MultiWorld plugin) {
        this.plugin = plugin;
    }

    public void start() {
        if (task != null) return;
        // Refresh every 20 ticks (1 s) for ping accuracy.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 20L, 20L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            // Clearing the reference lets a later start schedule a new timer.
            task = null;
        }
    }

    public void refreshFor(Player viewer) {
        // Immediately sync visibility in both directions between the viewer and everyone else.
        WorldManager.WorldGroup viewerGroup = plugin.getWorldManager().getWorldGroupForPlayer(viewer);
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.equals(viewer)) continue;
            WorldManager.WorldGroup otherGroup = plugin.getWorldManager().getWorldGroupForPlayer(other);
            // If either group is null the pair counts as different worlds and the players are
            // hidden from each other.
            boolean same = viewerGroup != null && otherGroup != null && viewerGroup.getId().equals(otherGroup.getId());
            applyVisibility(viewer, other, same);
            applyVisibility(other, viewer, same);
        }
    }

    private void applyVisibility(Player viewer, Player target, boolean sameWorld) {
        if (sameWorld) {
            // Checking canSee first means show or hide is only called when the current state needs
            // to change.
            if (!viewer.canSee(target)) viewer.showPlayer(plugin, target);
        } else {
            if (viewer.canSee(target)) viewer.hidePlayer(plugin, target);
        }
    }

    private void tick() {
        double tps = readTps();
        // Thresholds are inclusive, so for example 19.0 is green, 18.4 is yellow and 14.9 is red.
        NamedTextColor tpsColor = tps >= 19.0 ? NamedTextColor.GREEN
                : tps >= 15.0 ? NamedTextColor.YELLOW : NamedTextColor.RED;

        for (Player viewer : Bukkit.getOnlinePlayers()) {
            WorldManager.WorldGroup viewerGroup = plugin.getWorldManager().getWorldGroupForPlayer(viewer);
            int viewerPing = safePing(viewer);

            // Tab entry: "Name [ping]".
            viewer.playerListName(buildListName(viewer.getName(), viewerPing));

            // Header / footer is built per viewer from their own world group; re-sent every tick.
            boolean inMenu = plugin.getMenuProtectionManager() != null
                    && plugin.getMenuProtectionManager().isProtected(viewer);
            // A protected player, including one who must pick, sees the prompt instead of their
            // group name, and "Unknown" appears when they have no group.
            String worldName = inMenu ? "Pick a world!" : (viewerGroup != null ? viewerGroup.getDisplayName() : "Unknown");
            // The count includes the viewer. For example, the viewer plus two others in the same
            // group gives 3, and a null group gives 0.
            int sameWorld = countSameWorld(viewerGroup);
            Component header = Component.text("✦ ", NamedTextColor.AQUA)
                    .append(Component.text(worldName, NamedTextColor.WHITE).decoration(TextDecoration.BOLD, true))
                    .append(Component.text(" ✦", NamedTextColor.AQUA))
                    .append(Component.newline())
                    .append(Component.text(sameWorld + " player(s)  ", NamedTextColor.GRAY))
                    .append(Component.text("TPS: ", NamedTextColor.GRAY))
                    .append(Component.text(String.format("%.1f", tps), tpsColor));
            Component footer = Component.text("Chat is world-only", NamedTextColor.DARK_GRAY)
                    .decoration(TextDecoration.ITALIC, true);
            viewer.sendPlayerListHeaderAndFooter(header, footer);

            // Visibility isolation (cross-world player hiding).
            for (Player other : Bukkit.getOnlinePlayers()) {
                if (other.equals(viewer)) continue;
                WorldManager.WorldGroup otherGroup = plugin.getWorldManager().getWorldGroupForPlayer(other);
                // Applies the same same-group rule as refreshFor, but only in the viewer's
                // direction. The reverse direction is handled when the other player's turn as
                // viewer comes round in this loop.
                boolean same = viewerGroup != null && otherGroup != null && viewerGroup.getId().equals(otherGroup.getId());
                if (same) {
                    if (!viewer.canSee(other)) viewer.showPlayer(plugin, other);
                } else {
                    if (viewer.canSee(other)) viewer.hidePlayer(plugin, other);
                }
            }
        }
    }

    private int countSameWorld(WorldManager.WorldGroup group) {
        if (group == null) return 0;
        int n = 0;
        for (Player p : Bukkit.getOnlinePlayers()) {
            WorldManager.WorldGroup pg = plugin.getWorldManager().getWorldGroupForPlayer(p);
            if (pg != null && pg.getId().equals(group.getId())) n++;
        }
        return n;
    }

    private Component buildListName(String name, int ping) {
        // A negative ping means it could not be read. For example, -1 shows a dark gray "?", 120
        // shows a yellow "120ms" and 250 shows red.
        NamedTextColor pingColor = ping < 0 ? NamedTextColor.DARK_GRAY
                : ping < 100 ? NamedTextColor.GREEN
                : ping < 250 ? NamedTextColor.YELLOW
                : NamedTextColor.RED;
        String pingText = ping < 0 ? "?" : ping + "ms";
        return Component.text(name, NamedTextColor.WHITE)
                .decoration(TextDecoration.ITALIC, false)
                .append(Component.text(" [", NamedTextColor.DARK_GRAY))
                .append(Component.text(pingText, pingColor))
                .append(Component.text("]", NamedTextColor.DARK_GRAY));
    }

    private int safePing(Player p) {
        try {
            return p.getPing();
        } catch (Throwable t) {
            return -1;
        }
    }

    private double readTps() {
        try {
            double[] tps = Bukkit.getServer().getTPS();
            // With no TPS data the display assumes a full 20.0.
            if (tps == null || tps.length <= 0) return 20.0;
            // Only the first entry of the array is used, capped at 20.0 so the header never shows
            // more than 20.0.
            return Math.min(20.0, tps[0]);
        } catch (Throwable e) {
            return 20.0;
        }
    }
}
