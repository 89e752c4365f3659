package com.fenlazo.listeners;

import com.fenlazo.MultiWorld;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Forces the world-selector GUI on every player join.
 *
 * Security: the player is marked "mustPick" so that InventoryCloseEvent can
 * reopen the GUI if they try to close it.  The mark is cleared here on quit.
 */
public class PlayerJoinListener implements Listener {

    private final MultiWorld plugin;

    public PlayerJoinListener(MultiWorld plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR: runs after other join handlers; it only marks the player and schedules the GUI,
     * leaving the event untouched.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Mark before scheduling so InventoryClose can reopen immediately.
        plugin.getMenuProtectionManager().markMustPick(player);

        // 1 s delay before opening the selector.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The player may have left during the 20-tick delay.
            if (player.isOnline()) {
                plugin.getMultiWorldGUI().open(player);
            }
        }, 20L);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Cleared by UUID so the next join starts fresh with a new markMustPick.
        plugin.getMenuProtectionManager().clearMustPick(event.getPlayer().getUniqueId());
    }
}
