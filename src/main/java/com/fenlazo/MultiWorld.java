/*
 * Bukkit plugin entry point that builds the shared managers, menus and listeners on enable, wires
 * them to the server, and tears them down on disable. Construction order matters: the inventory
 * and world managers exist and worlds are loaded before the menus, listeners, display task and
 * command are built. Listeners are registered before already-online players are bootstrapped.
 * Every component is reached through the getters here, and the static instance hands the same
 * plugin object to code that holds no reference to it.
 */
package com.fenlazo;

import com.fenlazo.commands.MultiWorldCommand;
import com.fenlazo.gui.MultiWorldGUI;
import com.fenlazo.gui.WorldCreationGUI;
import com.fenlazo.gui.WorldManagerGUI;
import com.fenlazo.listeners.ChatInputListener;
import com.fenlazo.listeners.InventoryClickListener;
import com.fenlazo.listeners.MenuProtectionListener;
import com.fenlazo.listeners.PlayerJoinListener;
import com.fenlazo.listeners.PlayerRespawnListener;
import com.fenlazo.listeners.PlayerWorldTracker;
import com.fenlazo.listeners.WorldProtectionListener;
import com.fenlazo.listeners.WorldScopeListener;
import com.fenlazo.managers.InventoryManager;
import com.fenlazo.managers.MenuProtectionManager;
import com.fenlazo.managers.WorldDisplayTask;
import com.fenlazo.managers.WorldManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MultiWorld extends JavaPlugin {

    /**
     * Set at the start of onEnable and never cleared in this class, so getInstance returns null
     * until the plugin has been enabled.
     */
    private static MultiWorld instance;
    private WorldManager worldManager;
    private InventoryManager inventoryManager;
    private MultiWorldGUI multiWorldGUI;
    private WorldCreationGUI worldCreationGUI;
    private WorldManagerGUI worldManagerGUI;
    private ChatInputListener chatInputListener;
    private WorldProtectionListener worldProtectionListener;
    private WorldDisplayTask worldDisplayTask;
    private MenuProtectionManager menuProtectionManager;

    @Override
    public void onEnable() {
        // Assigned before any component is constructed, so getInstance already returns this plugin
        // while those components are being built.
        instance = this;

        // Save default config
        saveDefaultConfig();

        // Initialize managers
        this.inventoryManager = new InventoryManager(this);
        this.worldManager = new WorldManager(this);
        // Worlds load right after the world manager is built and before any menu, listener, task
        // or command exists, so none of them starts against an unloaded world list.
        this.worldManager.loadWorlds();

        // Initialize menu protection manager
        this.menuProtectionManager = new MenuProtectionManager(this);

        // Initialize GUIs
        this.multiWorldGUI = new MultiWorldGUI(this);
        this.worldCreationGUI = new WorldCreationGUI(this);
        this.worldManagerGUI = new WorldManagerGUI(this);

        // Initialize listeners that come after managers are ready
        this.chatInputListener = new ChatInputListener(this);
        // Both are kept in fields so the same registered instances are reachable through the
        // getters; the protection listener is also called later in this method and in onDisable.
        this.worldProtectionListener = new WorldProtectionListener(this);

        // Register event listeners
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        getServer().getPluginManager().registerEvents(new InventoryClickListener(this), this);
        getServer().getPluginManager().registerEvents(this.chatInputListener, this);
        getServer().getPluginManager().registerEvents(new PlayerWorldTracker(this), this);
        getServer().getPluginManager().registerEvents(this.worldProtectionListener, this);
        getServer().getPluginManager().registerEvents(new PlayerRespawnListener(this), this);
        getServer().getPluginManager().registerEvents(new WorldScopeListener(this), this);
        getServer().getPluginManager().registerEvents(new MenuProtectionListener(this), this);

        // Start world display task
        this.worldDisplayTask = new WorldDisplayTask(this);
        this.worldDisplayTask.start();

        // Register commands
        MultiWorldCommand cmd = new MultiWorldCommand(this);
        getCommand("multiworld").setExecutor(cmd);
        getCommand("multiworld").setTabCompleter(cmd);

        // Bootstrap players that are already online
        this.worldProtectionListener.bootstrapOnlinePlayers();

        getLogger().info("MultiWorld enabled - " + worldManager.getWorldGroups().size() + " world(s) loaded.");
    }

    @Override
    public void onDisable() {
        // Bukkit can call onDisable after a failed or partial onEnable, so each component is
        // null-checked before use.
        if (worldDisplayTask != null) {
            worldDisplayTask.stop();
        }

        // Clear all menu protection before cleaning up
        if (menuProtectionManager != null) {
            menuProtectionManager.clearAll();
        }

        // Save all player states on disable
        if (worldManager != null && inventoryManager != null) {
            // Player states are saved before permission attachments are cleared and before the
            // world list is written. A player for whom getWorldGroupForPlayer returns null has
            // nothing saved.
            for (Player player : Bukkit.getOnlinePlayers()) {
                WorldManager.WorldGroup group = worldManager.getWorldGroupForPlayer(player);
                if (group != null) {
                    inventoryManager.savePlayerState(player, group);
                }
            }
        }

        // Clear all permission attachments
        if (worldProtectionListener != null) {
            worldProtectionListener.clearAllAttachments();
        }

        if (worldManager != null) {
            worldManager.saveWorlds();
        }
        getLogger().info("MultiWorld disabled.");
    }

    public static MultiWorld getInstance() { return instance; }
    public WorldManager getWorldManager() { return worldManager; }
    public InventoryManager getInventoryManager() { return inventoryManager; }
    public MultiWorldGUI getMultiWorldGUI() { return multiWorldGUI; }
    public WorldCreationGUI getWorldCreationGUI() { return worldCreationGUI; }
    public WorldManagerGUI getWorldManagerGUI() { return worldManagerGUI; }
    public ChatInputListener getChatInputListener() { return chatInputListener; }
    public WorldProtectionListener getWorldProtectionListener() { return worldProtectionListener; }
    public WorldDisplayTask getWorldDisplayTask() { return worldDisplayTask; }
    public MenuProtectionManager getMenuProtectionManager() { return menuProtectionManager; }
}
