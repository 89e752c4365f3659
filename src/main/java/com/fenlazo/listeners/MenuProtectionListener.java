package com.fenlazo.listeners;

import com.fenlazo.MultiWorld;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Enforces menu protection: while MenuProtectionManager counts a player as protected (in our menus,
 * or until they pick a world), they take no damage and no mob can target them.
 */
public class MenuProtectionListener implements Listener {

    private final MultiWorld plugin;

    public MenuProtectionListener(MultiWorld plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player
                && plugin.getMenuProtectionManager().isProtected(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTarget(EntityTargetEvent event) {
        if (event.getTarget() instanceof Player player
                && plugin.getMenuProtectionManager().isProtected(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    /**
     * Protection is dropped by UUID when the player leaves.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getMenuProtectionManager().unprotect(event.getPlayer().getUniqueId());
    }
}
