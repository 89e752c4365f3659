package com.fenlazo.listeners;

import com.fenlazo.MultiWorld;
import com.fenlazo.managers.WorldManager;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * If a player is in a multiworld group and the respawn location lies outside
 * that group, redirect them to their bed location in the group if set, or
 * otherwise to the group's overworld spawn.
 */
public class PlayerRespawnListener implements Listener {

    private final MultiWorld plugin;

    public PlayerRespawnListener(MultiWorld plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGH sees respawn points set by lower-priority handlers; HIGHEST and MONITOR handlers can
     * still override this one.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // Players in a world outside every group are left alone.
        WorldManager.WorldGroup group = findGroupByWorldName(player.getWorld().getName());
        if (group == null) return;

        // If respawn point is already inside the group, nothing to do.
        Location proposed = event.getRespawnLocation();
        // Null checks cover a missing location or an unloaded world; either falls through to the
        // bed or spawn choice.
        if (proposed != null && proposed.getWorld() != null
                && isWorldInGroup(proposed.getWorld().getName(), group)) {
            return;
        }

        // Try to use a stored bed location first, then fall back to the overworld spawn
        Location bed = plugin.getInventoryManager().getBedLocation(player, group);
        // A stored bed counts only if it lies in this group's worlds; a bed in another group is
        // ignored.
        if (bed != null && bed.getWorld() != null && isWorldInGroup(bed.getWorld().getName(), group)) {
            event.setRespawnLocation(bed);
            return;
        }

        // If the group's overworld is not loaded, the proposed respawn location stays unchanged.
        World ow = Bukkit.getWorld(group.getOverworldName());
        if (ow != null) {
            event.setRespawnLocation(ow.getSpawnLocation());
        }
    }

    private WorldManager.WorldGroup findGroupByWorldName(String worldName) {
        // Linear scan; if a world name appears in several groups, the first group in list order
        // wins.
        for (WorldManager.WorldGroup g : plugin.getWorldManager().getWorldGroups()) {
            if (worldName.equals(g.getOverworldName())
                    || worldName.equals(g.getNetherName())
                    || worldName.equals(g.getEndName())) {
                return g;
            }
        }
        return null;
    }

    private boolean isWorldInGroup(String worldName, WorldManager.WorldGroup group) {
        return worldName.equals(group.getOverworldName())
                || worldName.equals(group.getNetherName())
                || worldName.equals(group.getEndName());
    }
}
