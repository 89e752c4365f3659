/*
 * Records in each world group which players have been in it, on join and whenever a player changes
 * world. trackPlayer looks up the group for the player's current world, adds the UUID to that
 * group's visited players, and saves the worlds only for a first visit. Players outside any group
 * are skipped.
 */
package com.fenlazo.listeners;

import com.fenlazo.MultiWorld;
import com.fenlazo.managers.WorldManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Keeps track of which players have visited each group.
 */
public class PlayerWorldTracker implements Listener {

    private final MultiWorld plugin;

    public PlayerWorldTracker(MultiWorld plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        trackPlayer(event.getPlayer());
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        trackPlayer(event.getPlayer());
    }

    private void trackPlayer(Player player) {
        WorldManager.WorldGroup group = plugin.getWorldManager().getWorldGroupForPlayer(player);
        if (group == null) return;

        // Checking before adding tells a first visit apart, so repeat joins and world changes
        // inside a known group cause no save.
        boolean wasNew = !group.getVisitedPlayers().contains(player.getUniqueId());
        group.addVisitedPlayer(player.getUniqueId());

        if (wasNew) {
            plugin.getWorldManager().saveWorlds();
        }
    }
}
