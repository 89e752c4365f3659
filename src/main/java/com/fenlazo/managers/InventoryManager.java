package com.fenlazo.managers;

import com.fenlazo.MultiWorld;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Keeps each player's state per world group: inventory (armour and off-hand included), ender chest,
 * health, food, experience, bed and last location, in playerdata/<group id>/<uuid>.yml.
 */
public class InventoryManager {

    private final MultiWorld plugin;

    public InventoryManager(MultiWorld plugin) {
        this.plugin = plugin;
    }

    private File groupFolder(String groupId) {
        return new File(plugin.getDataFolder(), "playerdata/" + groupId);
    }

    private File playerFile(Player player, WorldManager.WorldGroup group) {
        return new File(groupFolder(group.getId()), player.getUniqueId() + ".yml");
    }

    public void savePlayerState(Player player, WorldManager.WorldGroup group) {
        File file = playerFile(player, group);
        // The file is updated rather than replaced, so a last location saved earlier survives.
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
        writeItems(data, "inventory", player.getInventory());
        writeItems(data, "enderchest", player.getEnderChest());
        data.set("health", player.getHealth());
        data.set("food", player.getFoodLevel());
        data.set("level", player.getLevel());
        data.set("exp", (double) player.getExp());
        writeLocation(data, "bed", player.getBedSpawnLocation());
        // Only a spot inside the group counts: a player who has already arrived elsewhere keeps
        // the last location stored for this group.
        if (group.isPlayerHere(player)) {
            writeLocation(data, "location", player.getLocation());
        }
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save " + player.getName() + "'s state for '"
                    + group.getId() + "': " + e.getMessage());
        }
    }

    /** A group with nothing stored gives a fresh start. */
    public void loadPlayerState(Player player, WorldManager.WorldGroup group) {
        YamlConfiguration data = YamlConfiguration.loadConfiguration(playerFile(player, group));
        readItems(data, "inventory", player.getInventory());
        readItems(data, "enderchest", player.getEnderChest());
        player.setHealth(Math.min(player.getMaxHealth(), data.getDouble("health", player.getMaxHealth())));
        player.setFoodLevel(data.getInt("food", 20));
        player.setLevel(data.getInt("level", 0));
        player.setExp((float) data.getDouble("exp", 0));
        player.setBedSpawnLocation(readLocation(data, "bed"), true);
    }

    public Location getSavedLocation(Player player, WorldManager.WorldGroup group) {
        return readLocation(YamlConfiguration.loadConfiguration(playerFile(player, group)), "location");
    }

    public Location getBedLocation(Player player, WorldManager.WorldGroup group) {
        return readLocation(YamlConfiguration.loadConfiguration(playerFile(player, group)), "bed");
    }

    public void deleteWorldData(String groupId) {
        File folder = groupFolder(groupId);
        File[] files = folder.listFiles();
        if (files != null) for (File f : files) f.delete();
        folder.delete();
    }

    private void writeItems(YamlConfiguration data, String path, Inventory inv) {
        data.set(path, null);
        ItemStack[] items = inv.getContents();
        // Empty slots are left out; the slot number is the key.
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) data.set(path + "." + i, items[i]);
        }
    }

    private void readItems(YamlConfiguration data, String path, Inventory inv) {
        ItemStack[] items = new ItemStack[inv.getSize()];
        ConfigurationSection section = data.getConfigurationSection(path);
        if (section != null) {
            for (String key : section.getKeys(false)) {
                int slot = Integer.parseInt(key);
                if (slot < items.length) items[slot] = section.getItemStack(key);
            }
        }
        inv.setContents(items);
    }

    /** Locations are kept as world name and coordinates; null removes the entry. */
    private void writeLocation(YamlConfiguration data, String path, Location loc) {
        if (loc == null || loc.getWorld() == null) {
            data.set(path, null);
            return;
        }
        data.set(path + ".world", loc.getWorld().getName());
        data.set(path + ".x", loc.getX());
        data.set(path + ".y", loc.getY());
        data.set(path + ".z", loc.getZ());
        data.set(path + ".yaw", (double) loc.getYaw());
        data.set(path + ".pitch", (double) loc.getPitch());
    }

    /** The location's world is null while that world isn't loaded. */
    private Location readLocation(YamlConfiguration data, String path) {
        ConfigurationSection s = data.getConfigurationSection(path);
        if (s == null) return null;
        return new Location(Bukkit.getWorld(s.getString("world", "")), s.getDouble("x", 0), s.getDouble("y", 0),
                s.getDouble("z", 0), (float) s.getDouble("yaw", 0), (float) s.getDouble("pitch", 0));
    }
}
