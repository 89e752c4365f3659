package com.fenlazo.listeners;

import com.fenlazo.MultiWorld;
import com.fenlazo.managers.WorldManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPortalEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.permissions.PermissionAttachment;

/**
 * Cheat-world enforcement:
 * <ul>
 *   <li>Toggles cheat permissions on the player based on whether the
 *       world group they're currently in has cheats enabled.</li>
 *   <li>Scopes chat to the sender's world group, keeps portals inside the
 *       group and cleans up state on quit.</li>
 *   <li>Saves and loads the player's state through the inventory manager when
 *       they cross a world group boundary.</li>
 *   <li>Blocks cheat commands for non-admins in groups with cheats disabled.</li>
 * </ul>
 */
public class WorldProtectionListener implements Listener {

    private final MultiWorld plugin;

    /** Tracked so we can remove on world change / quit without leaking perms. */
    private final Map<UUID, PermissionAttachment> cheatAttachments = new HashMap<>();

    /** Commands that are blocked in world groups without cheats. */
    private static final String[] CHEAT_COMMANDS = {
        "/gamemode", "/gm",                       // Mode switching
        "/give",                                  // Item spawning
        "/tp", "/teleport", "/tppos",             // Teleportation
        "/teleportself",
        "/time",                                  // Time control
        "/weather",                               // Weather control
        "/difficulty",                            // Difficulty control
        "/enchant",                               // Enchant items
        "/effect",                                // Status effects
        "/kill",                                  // Kill entities
        "/fly",                                   // Flight
        "/speed",                                 // Speed command
        "/heal",                                  // Healing
        "/god",                                   // God mode
        "/item",                                  // Item command
        "/i",                                     // Item shorthand
        "/summon",                                // Spawn entities
        "/setblock",                              // Block editing
        "/fill",                                  // Region editing
        "/clone",                                 // Block copying
        "/clear",                                 // Inventory clearing
        "/xp", "/experience",                     // XP manipulation
        "/locate",                                // World structure search
        "/seed",                                  // Reveal world seed
        "/spawnpoint",                            // Player spawn changes
        "/setworldspawn",                         // World spawn changes
        "/gamerule",                              // Game rule tweaks
        "/spreadplayers",                         // Bulk teleport
        "/forceload",                             // Chunk force-loading
        "/loot",                                  // Loot table giving
        "/recipe",                                // Recipe unlock/lock
        "/advancement",                           // Advancement grants
        "/attribute",                             // Entity attributes
        "/title",                                 // Title messages
        "/tellraw",                               // Raw JSON chat
        "/playsound",                             // Sound playback
        "/particle",                              // Particle spawning
        "/data",                                  // NBT editing
        "/scoreboard",                            // Scoreboard editing
        "/team",                                  // Team management
        "/tag",                                   // Entity tags
        "/trigger",                               // Trigger scoreboards
        "/worldborder",                           // World border control
        "/fillbiome",                             // Biome editing
        "/place",                                 // Feature/structure placement
        "/ride",                                  // Mounting/dismounting
        "/return",                                // Function return
        "/damage",                                // Damage entities
    };

    /** The permission nodes granted while the player is in a group with cheats enabled. */
    private static final String[] CHEAT_PERMISSIONS = {
        "minecraft.command.gamemode",   "bukkit.command.gamemode",
        "minecraft.command.give",       "bukkit.command.give",
        "minecraft.command.tp",         "minecraft.command.teleport",
        "bukkit.command.tp",            "bukkit.command.teleport",
        "minecraft.command.time",       "bukkit.command.time",
        "minecraft.command.weather",    "bukkit.command.weather",
        "minecraft.command.difficulty", "bukkit.command.difficulty",
        "minecraft.command.effect",     "bukkit.command.effect",
        "minecraft.command.enchant",    "bukkit.command.enchant",
        "minecraft.command.kill",       "bukkit.command.kill",
        "minecraft.command.summon",     "bukkit.command.summon",
        "minecraft.command.setblock",   "bukkit.command.setblock",
        "minecraft.command.fill",       "bukkit.command.fill",
        "minecraft.command.clone",      "bukkit.command.clone",
        "minecraft.command.clear",      "bukkit.command.clear",
        "minecraft.command.experience", "minecraft.command.xp",
        "bukkit.command.experience",    "bukkit.command.xp",
        "minecraft.command.locate",     "bukkit.command.locate",
        "minecraft.command.spawnpoint", "bukkit.command.spawnpoint",
        "minecraft.command.gamerule",   "bukkit.command.gamerule",
        "minecraft.command.spreadplayers", "bukkit.command.spreadplayers",
        "minecraft.command.forceload",  "bukkit.command.forceload",
        "minecraft.command.loot",       "bukkit.command.loot",
        "minecraft.command.recipe",     "bukkit.command.recipe",
        "minecraft.command.advancement","bukkit.command.advancement",
        "minecraft.command.attribute",  "bukkit.command.attribute",
        "minecraft.command.title",      "bukkit.command.title",
        "minecraft.command.tellraw",    "bukkit.command.tellraw",
        "minecraft.command.playsound",  "bukkit.command.playsound",
        "minecraft.command.particle",   "bukkit.command.particle",
        "minecraft.command.data",       "bukkit.command.data",
        "minecraft.command.scoreboard", "bukkit.command.scoreboard",
        "minecraft.command.team",       "bukkit.command.team",
        "minecraft.command.tag",        "bukkit.command.tag",
        "minecraft.command.trigger",    "bukkit.command.trigger",
        "minecraft.command.worldborder","bukkit.command.worldborder",
        "minecraft.command.fillbiome",  "bukkit.command.fillbiome",
        "minecraft.command.place",      "bukkit.command.place",
        "minecraft.command.ride",       "bukkit.command.ride",
        "minecraft.command.return",     "bukkit.command.return",
        "minecraft.command.damage",     "bukkit.command.damage",
        "minecraft.command.seed",       "bukkit.command.seed",
    };

    public WorldProtectionListener(MultiWorld plugin) {
        this.plugin = plugin;
    }

    // ===== Keep inventories safe across world switches =====

    /**
     * Fires MONITOR priority — by the time we see this, the player HAS arrived
     * in their new world. We:
     *   1. Save the inventory of the world group they LEFT.
     *   2. Load the inventory of the world group they ARRIVED in.
     *   3. Re-evaluate cheat permissions and the gamemode for the new group.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        String fromWorldName = event.getFrom().getName();

        WorldManager.WorldGroup fromGroup = findGroupByWorldName(fromWorldName);
        WorldManager.WorldGroup toGroup   = plugin.getWorldManager().getWorldGroupForPlayer(player);

        // Group boundary check: skip work if everything is in the same group
        // (e.g., moving overworld → nether inside the same group).
        boolean crossedBoundary = false;
        if (fromGroup == null && toGroup != null) crossedBoundary = true;
        if (fromGroup != null && toGroup == null) crossedBoundary = true;
        if (fromGroup != null && toGroup != null && !fromGroup.getId().equals(toGroup.getId())) crossedBoundary = true;
        if (!crossedBoundary) return;

        if (fromGroup != null) {
            plugin.getInventoryManager().savePlayerState(player, fromGroup);
        }
        if (toGroup != null) {
            plugin.getInventoryManager().loadPlayerState(player, toGroup);
        }

        applyCheatsPermissions(player, toGroup);
        // As on join, the group's gamemode is forced on non-admins.
        if (toGroup != null && !player.hasPermission("multiworld.admin")) {
            player.setGameMode(toGroup.getGameMode());
        }
    }

    /**
     * On join, applies the cheat permissions of the player's current world group
     * and forces the group's gamemode on non-admins.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        WorldManager.WorldGroup group = plugin.getWorldManager().getWorldGroupForPlayer(player);

        // Always apply cheat perms first, then force gamemode if non-admin.
        applyCheatsPermissions(player, group);

        if (group != null && !player.hasPermission("multiworld.admin")) {
            player.setGameMode(group.getGameMode());
        }
    }

    // ===== Block cross-world chat =====

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        Player sender = event.getPlayer();
        WorldManager.WorldGroup senderGroup = plugin.getWorldManager().getWorldGroupForPlayer(sender);

        event.getRecipients().removeIf(recipient -> {
            WorldManager.WorldGroup recipientGroup = plugin.getWorldManager().getWorldGroupForPlayer(recipient);
            // Sender outside any group → only recipients outside any group see it.
            if (senderGroup == null) return recipientGroup != null;
            // Sender in a group → recipients outside any group don't see it.
            if (recipientGroup == null) return true;
            // Both in a real group → only same group sees it.
            return !senderGroup.getId().equals(recipientGroup.getId());
        });
    }

    // ===== Intra-group portal redirection =====
    //
    // Keeps portal travel inside the source world's group: overworld ↔ its own
    // group nether and overworld ↔ its own group end. Worlds that don't belong
    // to any group are left alone.

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onPlayerPortal(PlayerPortalEvent event) {
        handlePortal(event.getPlayer(), event.getFrom(), event.getTo(), event.getCause(), event);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onEntityPortal(EntityPortalEvent event) {
        Location from = event.getFrom();
        World fromWorld = from.getWorld();
        if (fromWorld == null) return;

        WorldManager.WorldGroup group = findGroupByWorldName(fromWorld.getName());
        if (group == null) return;

        // Destination is chosen by source dimension: overworld → group nether, or group end
        // when the server sends the entity to an end; nether / end → group overworld.
        World.Environment env = fromWorld.getEnvironment();
        Location to = event.getTo();
        World target = null;
        if (env == World.Environment.NORMAL) {
            boolean toEnd = to != null && to.getWorld() != null
                    && to.getWorld().getEnvironment() == World.Environment.THE_END;
            target = Bukkit.getWorld(toEnd ? group.getEndName() : group.getNetherName());
        } else if (env == World.Environment.NETHER || env == World.Environment.THE_END) {
            target = Bukkit.getWorld(group.getOverworldName());
        }
        if (target == null) {
            // Group's target isn't loaded. Block the event rather than send the
            // entity somewhere outside the group.
            event.setCancelled(true);
            return;
        }
        if (to == null) {
            event.setTo(target.getSpawnLocation());
        } else {
            event.setTo(new Location(target, to.getX(), to.getY(), to.getZ(), to.getYaw(), to.getPitch()));
        }
    }

    /** Shared portal handler — redirects NETHER_PORTAL and END_PORTAL traffic to the player's own group. */
    private void handlePortal(Player player, Location fromLoc, Location toLoc,
                              PlayerTeleportEvent.TeleportCause cause, PlayerPortalEvent event) {
        if (fromLoc == null || fromLoc.getWorld() == null) return;
        World fromWorld = fromLoc.getWorld();
        WorldManager.WorldGroup group = findGroupByWorldName(fromWorld.getName());
        if (group == null) return;

        // Figure out where they're going inside the SAME group.
        World target = null;
        // For end → overworld, prefer spawn rather than the portal location.
        Location fallback = null;

        if (cause == PlayerTeleportEvent.TeleportCause.NETHER_PORTAL) {
            if (fromWorld.getName().equals(group.getOverworldName())) {
                target = Bukkit.getWorld(group.getNetherName());
            } else if (fromWorld.getName().equals(group.getNetherName())) {
                target = Bukkit.getWorld(group.getOverworldName());
            }
        } else if (cause == PlayerTeleportEvent.TeleportCause.END_PORTAL) {
            if (fromWorld.getName().equals(group.getOverworldName())) {
                target = Bukkit.getWorld(group.getEndName());
            } else if (fromWorld.getName().equals(group.getEndName())) {
                target = Bukkit.getWorld(group.getOverworldName());
                if (target != null) fallback = target.getSpawnLocation();
            }
        } else {
            return;
        }

        if (target == null) {
            // Group is missing one of its worlds; block the portal so the player
            // doesn't end up outside the group.
            event.setCancelled(true);
            if (player != null) {
                player.sendMessage(Component.text(
                        "✗ This world's portal target is missing or failed to load.",
                        NamedTextColor.RED));
            }
            return;
        }

        Location dest;
        if (fallback != null) {
            dest = fallback;
        } else if (toLoc != null) {
            dest = new Location(target, toLoc.getX(), toLoc.getY(), toLoc.getZ(),
                    toLoc.getYaw(), toLoc.getPitch());
        } else {
            // Default: target spawn so the player appears at a safe spot.
            dest = target.getSpawnLocation();
        }
        dest.setWorld(target);
        event.setTo(dest);
    }

    // ===== Quit cleanup =====

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        WorldManager.WorldGroup group = plugin.getWorldManager().getWorldGroupForPlayer(player);
        if (group != null) {
            // Persist before quit so state survives a relog.
            plugin.getInventoryManager().savePlayerState(player, group);
        }
        // Drop attachments AND drain GUI/prompt state so a long-running server
        // doesn't accumulate dead UUIDs.
        PermissionAttachment att = cheatAttachments.remove(player.getUniqueId());
        if (att != null) {
            try { player.removeAttachment(att); } catch (IllegalArgumentException ignored) {}
        }
        plugin.getMultiWorldGUI().clearPlayer(player.getUniqueId());
        plugin.getWorldManagerGUI().clearPlayer(player.getUniqueId());
        plugin.getWorldCreationGUI().clearPlayer(player.getUniqueId());
        plugin.getChatInputListener().cancelInput(player);
    }

    // ===== Cheat command blocking =====

    /**
     * Runs at LOWEST priority, before other handlers. If a player without
     * {@code multiworld.admin} runs a cheat command in a world group with cheats
     * disabled, cancel it, regardless of the command permissions they hold.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        // Admins skip everything.
        if (player.hasPermission("multiworld.admin")) return;

        WorldManager.WorldGroup group = plugin.getWorldManager().getWorldGroupForPlayer(player);
        // Not in any group → unrestricted.
        if (group == null) return;
        // Group has cheats on → allowed.
        if (group.isCheatsEnabled()) return;

        String cmd = event.getMessage().toLowerCase();
        String normalized = stripNamespace(cmd);

        for (String cheatCmd : CHEAT_COMMANDS) {
            // Match exact command OR command followed by args.
            if (normalized.equals(cheatCmd)
                    || normalized.startsWith(cheatCmd + " ")) {
                event.setCancelled(true);
                player.sendMessage(Component.text(
                        "✗ Cheats are disabled in this world.",
                        NamedTextColor.RED));
                return;
            }
        }
    }

    /**
     * Strips namespace prefixes so {@code /minecraft:gamemode} resolves to
     * {@code /gamemode}; otherwise namespaced forms would bypass the prefix matching.
     */
    private String stripNamespace(String cmd) {
        if (!cmd.startsWith("/")) return cmd;
        int colon = cmd.indexOf(':');
        int firstSpace = cmd.indexOf(' ');
        // Only strip if the colon is in the command word (before any space).
        if (colon > 0 && (firstSpace < 0 || colon < firstSpace)) {
            return "/" + cmd.substring(colon + 1);
        }
        return cmd;
    }

    // ===== Cheat permission toggling =====

    /**
     * Adds or removes cheat permissions on the player based on whether
     * {@code group.isCheatsEnabled()} is true. Used at join/world-change time.
     */
    public void applyCheatsPermissions(Player player, WorldManager.WorldGroup group) {
        UUID uuid = player.getUniqueId();

        // Always start fresh — remove any prior attachment from this plugin.
        PermissionAttachment existing = cheatAttachments.remove(uuid);
        if (existing != null) {
            try { player.removeAttachment(existing); } catch (IllegalArgumentException ignored) {}
        }

        if (group != null && group.isCheatsEnabled()) {
            PermissionAttachment att = player.addAttachment(plugin);
            for (String perm : CHEAT_PERMISSIONS) {
                att.setPermission(perm, true);
            }
            cheatAttachments.put(uuid, att);
            player.recalculatePermissions();
            return;
        }

        // Disable-cheats path: already removed all of OUR attachments above;
        // no false-permission overrides are added.
        player.recalculatePermissions();
    }

    /**
     * Applies cheat-permission state and the group gamemode for all currently
     * online players.
     */
    public void bootstrapOnlinePlayers() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            WorldManager.WorldGroup g = plugin.getWorldManager().getWorldGroupForPlayer(p);
            applyCheatsPermissions(p, g);
            // Force gamemode on bootstrap too.
            if (g != null && !p.hasPermission("multiworld.admin")) {
                p.setGameMode(g.getGameMode());
            }
        }
    }

    /** Cleans up all our cheat attachments. Call from plugin disable. */
    public void clearAllAttachments() {
        for (Map.Entry<UUID, PermissionAttachment> e : cheatAttachments.entrySet()) {
            Player p = Bukkit.getPlayer(e.getKey());
            if (p != null) {
                try { p.removeAttachment(e.getValue()); } catch (IllegalArgumentException ignored) {}
            }
        }
        cheatAttachments.clear();
    }

    /** Same group-by-world lookup used by the other listeners. */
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
