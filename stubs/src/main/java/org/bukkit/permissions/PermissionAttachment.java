// Stand-in for the Paper server (stubs/): permissions a plugin sets on a player.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class PermissionAttachment {
    private final JavaPlugin plugin;
    private final Player permissible;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    public PermissionAttachment(JavaPlugin plugin, Player permissible) {
        this.plugin = plugin;
        this.permissible = permissible;
    }

    public JavaPlugin getPlugin() { return plugin; }
    public Player getPermissible() { return permissible; }
    /**
     * Returns the map itself, which callers can change; Bukkit returns a copy.
     */
    public Map<String, Boolean> getPermissions() { return permissions; }
    public void setPermission(String name, boolean value) { permissions.put(name, value); }
}
