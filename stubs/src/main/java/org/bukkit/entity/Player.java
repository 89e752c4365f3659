// Stand-in for the Paper server (stubs/): a player — op status, permissions (plugin.yml defaults and
// attachments), food, experience, bed, what they are sent, their tab-list entry and whom they can see.
// Teleporting into another world fires PlayerChangedWorldEvent.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.java.JavaPlugin;

public class Player extends HumanEntity implements CommandSender, OfflinePlayer {
    private final String name;
    private boolean op;
    private boolean online;
    private int foodLevel = 20;
    private int level;
    private float exp;
    private Location bed;
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private final Set<UUID> hidden = new HashSet<>();
    private Component listName;
    private Component listHeader = Component.empty();
    private Component listFooter = Component.empty();
    private String actionBar = "";

    /** The UUID comes from the name, as on a server in offline mode. */
    public Player(String name, Location spawn) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), spawn);
        this.name = name;
        this.listName = Component.text(name);
    }

    @Override public String getName() { return name; }
    public boolean isOp() { return op; }
    public void setOp(boolean op) { this.op = op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    /**
     * Always 0; the server reports the connection's measured latency in milliseconds.
     */
    public int getPing() { return 0; }

    @Override
    public boolean teleport(Location to) {
        World from = getWorld();
        super.teleport(to);
        // No PlayerTeleportEvent is fired before the move, so no listener can cancel it, unlike
        // the server, which fires one first.
        if (from != to.getWorld()) Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }

    // ---- state ----

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public Location getBedSpawnLocation() { return bed; }
    /**
     * force is ignored and no bed is looked for; the server, with force false, keeps the location
     * only if a bed is there.
     */
    public void setBedSpawnLocation(Location bed, boolean force) { this.bed = bed; }

    // ---- permissions ----

    /** The last attachment that sets the permission decides; otherwise the server's default. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean value = null;
        for (PermissionAttachment a : attachments) {
            if (a.getPermissions().containsKey(permission)) value = a.getPermissions().get(permission);
        }
        return value != null ? value : Bukkit.getServer().permissionDefault(permission, op);
    }

    public PermissionAttachment addAttachment(JavaPlugin plugin) {
        PermissionAttachment a = new PermissionAttachment(plugin, this);
        attachments.add(a);
        return a;
    }

    public void removeAttachment(PermissionAttachment attachment) {
        if (!attachments.remove(attachment)) throw new IllegalArgumentException("Attachment not on this player");
    }

    /** Permissions are worked out on every check, so there is nothing to recalculate. */
    public void recalculatePermissions() {}

    // ---- what the player is sent ----

    @Override public void sendMessage(String message) { Bukkit.getServer().show(name, message); }
    @Override public void sendMessage(Component message) { sendMessage(Server.plain(message)); }

    /** Shown when it changes; an empty one clears it. */
    @Override
    public void sendActionBar(Component message) {
        String text = Server.plain(message);
        if (!text.isEmpty() && !text.equals(actionBar)) Bukkit.getServer().show(name, "action bar: " + text);
        actionBar = text;
    }

    @Override
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        this.listHeader = header;
        this.listFooter = footer;
    }

    public Component playerListName() { return listName; }
    public void playerListName(Component name) { this.listName = name; }
    public Component getPlayerListHeader() { return listHeader; }
    public Component getPlayerListFooter() { return listFooter; }

    public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }
    public void hidePlayer(JavaPlugin plugin, Player other) { hidden.add(other.getUniqueId()); }
    /**
     * The plugin is ignored, so one show undoes every hide; the server keeps the player hidden
     * until each plugin that hid them shows them again.
     */
    public void showPlayer(JavaPlugin plugin, Player other) { hidden.remove(other.getUniqueId()); }
}
