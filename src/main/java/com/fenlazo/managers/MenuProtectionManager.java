/*
 * Keeps two concurrent sets of player UUIDs: players who are protected and players who must still
 * pick a world, and treats membership in either set as protected. markMustPick adds to the
 * must-pick set and then calls protect. protect applies invulnerability, clears fire and fall
 * state and drops mob targets only when the UUID is newly added, and unprotect reverses this only
 * when it is actually removed. clearMustPick leaves the protected set untouched, so a caller must
 * also call unprotect to end protection. clearAll resets every online protected player and empties
 * both sets.
 */
package com.fenlazo.managers;

import com.fenlazo.MultiWorld;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;

/**
 * Tracks players who are currently inside the menu area and should be treated
 * as "protected": invulnerable, no fire ticks, no fall damage and no mob targeting.
 * Players marked as "must pick" count as protected until they choose a world.
 */
public class MenuProtectionManager {

    private final MultiWorld plugin;
    /**
     * Concurrent key sets, so membership checks and updates from different threads do not need
     * external locking.
     */
    private final Set<UUID> protectedPlayers = ConcurrentHashMap.newKeySet();
    private final Set<UUID> mustPick = ConcurrentHashMap.newKeySet();

    public MenuProtectionManager(MultiWorld plugin) {
        this.plugin = plugin;
    }

    public boolean isProtected(Player player) {
        if (player == null) return false;
        UUID id = player.getUniqueId();
        // A must-pick player reports as protected even after unprotect has removed them from
        // protectedPlayers.
        return protectedPlayers.contains(id) || mustPick.contains(id);
    }

    public boolean isProtected(UUID uuid) {
        return uuid != null && (protectedPlayers.contains(uuid) || mustPick.contains(uuid));
    }

    public boolean isMustPick(Player player) {
        return player != null && mustPick.contains(player.getUniqueId());
    }

    public boolean isMustPick(UUID uuid) {
        return uuid != null && mustPick.contains(uuid);
    }

    public void markMustPick(Player player) {
        if (player == null) return;
        mustPick.add(player.getUniqueId());
        protect(player);
    }

    public void clearMustPick(Player player) {
        if (player == null) return;
        mustPick.remove(player.getUniqueId());
    }

    public void clearMustPick(UUID uuid) {
        if (uuid != null) mustPick.remove(uuid);
    }

    public void protect(Player player) {
        if (player == null) return;
        // Set.add returns false for a UUID that is already present, so repeated calls apply the
        // player effects only once per protection cycle.
        boolean added = protectedPlayers.add(player.getUniqueId());
        if (!added) return; // already protected — skip redundant setup
        player.setInvulnerable(true);
        player.setFireTicks(0);
        player.setFallDistance(0f);
        // A no-damage window of Integer.MAX_VALUE ticks keeps damage immunity in place for as long
        // as protection lasts.
        player.setNoDamageTicks(Integer.MAX_VALUE);
        clearMobAggro(player);
    }

    public void unprotect(Player player) {
        if (player == null) return;
        boolean removed = protectedPlayers.remove(player.getUniqueId());
        if (!removed) return;
        player.setInvulnerable(false);
        // Leaves a 20-tick (one second at 20 TPS) no-damage window rather than dropping immunity
        // at once.
        player.setNoDamageTicks(20);
    }

    public void unprotect(UUID uuid) {
        Player p = uuid != null ? Bukkit.getPlayer(uuid) : null;
        // For a player who is not online there is no entity to reset, so only the UUID is dropped.
        if (p != null) unprotect(p);
        else if (uuid != null) protectedPlayers.remove(uuid);
    }

    public void clearAll() {
        for (UUID uuid : protectedPlayers) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                p.setInvulnerable(false);
                // Unlike unprotect, this sets the no-damage window to 0, so no grace period
                // remains.
                p.setNoDamageTicks(0);
            }
        }
        protectedPlayers.clear();
        mustPick.clear();
    }

    private void clearMobAggro(Player player) {
        // Only mobs in the player's current world are scanned, and only those targeting this
        // player are cleared.
        if (player.getWorld() == null) return;
        for (LivingEntity ent : player.getWorld().getLivingEntities()) {
            if (ent instanceof Mob mob && player.equals(mob.getTarget())) {
                mob.setTarget(null);
            }
        }
    }
}
