// Stand-in for the Paper server (stubs/): the server's state, kept in memory — worlds, players (online
// and known), plugin.yml's commands and permission defaults, the tick scheduler and the plugin itself.
// Players who quit or are online at the stop are also written to players.yml, for the next start.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File container;
    private final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, Player> known = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender() {
        public String getName() { return "console"; }
        public boolean hasPermission(String permission) { return true; }
        public void sendMessage(String message) { show("console", message); }
        @Override public void sendMessage(Component message) { sendMessage(plain(message)); }
    };
    private JavaPlugin plugin;

    /** Starts the stand-in in a folder with the main world and its nether and end. */
    public Server(File container, PrintStream out) {
        this.container = container;
        this.out = out;
        Bukkit.setServer(this);
        for (String name : new String[]{"world", "world_nether", "world_the_end"}) {
            createWorld(new WorldCreator(name).environment(name.endsWith("_nether") ? World.Environment.NETHER
                    : name.endsWith("_end") ? World.Environment.THE_END : World.Environment.NORMAL));
        }
    }

    /** Loads the plugin that plugin.yml names, with its commands and permissions, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin() throws Exception {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml not found on the class path");
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        ((Map<String, Object>) yml.getOrDefault("commands", Map.of())).keySet()
                .forEach(c -> commands.put(c.toLowerCase(), new PluginCommand(c)));
        ((Map<String, Map<String, Object>>) yml.getOrDefault("permissions", Map.of()))
                .forEach((perm, def) -> permissionDefaults.put(perm, String.valueOf(def.get("default"))));
        // The main class comes from the test's own class loader, not from a separate loader per
        // plugin as in the library.
        plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(container, "plugins/" + name), out);
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugin() {
        if (plugin != null) plugin.onDisable();
        plugin = null;
        store(getOnlinePlayers());
    }

    // ---- players ----

    /** A player joins; one who was here before, in this run or an earlier one, comes back where and as they were. */
    public Player join(String name, boolean op) {
        Player p = known.computeIfAbsent(name.toLowerCase(), n -> restore(name));
        p.setOp(op);
        p.setOnline(true);
        PlayerJoinEvent event = new PlayerJoinEvent(p, Component.text(name + " joined the game"));
        pluginManager.callEvent(event);
        if (event.joinMessage() != null) getOnlinePlayers().forEach(o -> o.sendMessage(event.joinMessage()));
        return p;
    }

    public void quit(Player p) {
        PlayerQuitEvent event = new PlayerQuitEvent(p, Component.text(p.getName() + " left the game"));
        pluginManager.callEvent(event);
        p.closeInventory();
        p.setOnline(false);
        store(List.of(p));
        if (event.quitMessage() != null) getOnlinePlayers().forEach(o -> o.sendMessage(event.quitMessage()));
    }

    private File playersFile() { return new File(container, "players.yml"); }

    /** Writes the players' place, game mode, health, food, experience, inventory, ender chest and bed. */
    private void store(List<Player> players) {
        YamlConfiguration data = YamlConfiguration.loadConfiguration(playersFile());
        for (Player p : players) {
            String key = p.getName().toLowerCase();
            data.set(key, null);
            writeLocation(data, key + ".location", p.getLocation());
            data.set(key + ".gamemode", p.getGameMode().name());
            data.set(key + ".health", p.getHealth());
            data.set(key + ".food", p.getFoodLevel());
            data.set(key + ".level", p.getLevel());
            data.set(key + ".exp", (double) p.getExp());
            writeItems(data, key + ".inventory", p.getInventory());
            writeItems(data, key + ".enderchest", p.getEnderChest());
            writeLocation(data, key + ".bed", p.getBedSpawnLocation());
        }
        try {
            data.save(playersFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A player as players.yml keeps them, at the main world's spawn if their world isn't loaded. */
    private Player restore(String name) {
        ConfigurationSection s = YamlConfiguration.loadConfiguration(playersFile()).getConfigurationSection(name.toLowerCase());
        Location at = s == null ? null : readLocation(s, "location");
        Player p = new Player(name, at != null ? at : getWorlds().get(0).getSpawnLocation());
        if (s == null) return p;
        p.setGameMode(GameMode.valueOf(s.getString("gamemode", "SURVIVAL")));
        p.setHealth(s.getDouble("health", p.getMaxHealth()));
        p.setFoodLevel(s.getInt("food", 20));
        p.setLevel(s.getInt("level", 0));
        p.setExp((float) s.getDouble("exp", 0));
        readItems(s, "inventory", p.getInventory());
        readItems(s, "enderchest", p.getEnderChest());
        p.setBedSpawnLocation(readLocation(s, "bed"), true);
        return p;
    }

    private static void writeItems(ConfigurationSection data, String path, Inventory inv) {
        ItemStack[] items = inv.getContents();
        for (int i = 0; i < items.length; i++) if (items[i] != null) data.set(path + "." + i, items[i]);
    }

    private static void readItems(ConfigurationSection data, String path, Inventory inv) {
        ConfigurationSection s = data.getConfigurationSection(path);
        if (s != null) s.getKeys(false).forEach(slot -> inv.setItem(Integer.parseInt(slot), s.getItemStack(slot)));
    }

    /** A location is kept as [world, x, y, z, yaw, pitch]. */
    private static void writeLocation(ConfigurationSection data, String path, Location loc) {
        if (loc != null && loc.getWorld() != null) data.set(path, List.of(loc.getWorld().getName(),
                loc.getX(), loc.getY(), loc.getZ(), (double) loc.getYaw(), (double) loc.getPitch()));
    }

    /** Null when nothing is kept or the world isn't loaded. */
    private Location readLocation(ConfigurationSection data, String path) {
        if (!(data.get(path) instanceof List<?> l)) return null;
        World w = getWorld(String.valueOf(l.get(0)));
        if (w == null) return null;
        double[] d = l.subList(1, 6).stream().mapToDouble(v -> ((Number) v).doubleValue()).toArray();
        return new Location(w, d[0], d[1], d[2], (float) d[3], (float) d[4]);
    }

    public Player getKnownPlayer(String name) { return known.get(name.toLowerCase()); }

    public List<Player> getOnlinePlayers() {
        return known.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayer(UUID uuid) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player p : known.values()) if (p.getUniqueId().equals(uuid)) return p;
        return new OfflinePlayer() {
            public String getName() { return null; }
            public UUID getUniqueId() { return uuid; }
        };
    }

    /** Undeclared permissions belong to ops; plugin.yml's default decides for declared ones. */
    public boolean permissionDefault(String permission, boolean op) {
        String def = permissionDefaults.get(permission);
        if (def == null) return op;
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            // Only true, false and the exact spelling "not op" are read here; any other value
            // gives the op's answer, while the library also accepts forms such as notop or !op.
            case "not op" -> !op;
            default -> op;
        };
    }

    // ---- worlds ----

    public File getWorldContainer() { return container; }
    public World getWorld(String name) { return worlds.get(name); }
    public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    public World createWorld(WorldCreator creator) {
        World w = worlds.get(creator.name());
        if (w != null) return w;
        // Only an empty folder is made and no terrain is generated.
        new File(container, creator.name()).mkdirs();
        w = new World(creator.name(), creator.environment(), creator.type());
        worlds.put(w.getName(), w);
        return w;
    }

    /** The main world and worlds with players in them stay loaded. */
    public boolean unloadWorld(World world, boolean save) {
        // The save flag is ignored and nothing is written, while the library saves the world when
        // it is true.
        if (world == getWorlds().get(0) || !world.getPlayers().isEmpty()) return false;
        return worlds.remove(world.getName()) != null;
    }

    // ---- commands ----

    public CommandSender getConsoleSender() { return console; }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Runs a command line (without its slash); a command no plugin declares only reports its permission. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        String label = words[0].substring(words[0].indexOf(':') + 1).toLowerCase();
        PluginCommand cmd = commands.get(label);
        if (cmd != null && cmd.getExecutor() != null) {
            cmd.getExecutor().onCommand(sender, cmd, label, Arrays.copyOfRange(words, 1, words.length));
        } else {
            String perm = "minecraft.command." + label;
            // A command that no plugin declares is not run: the sender is only told whether they
            // hold its minecraft.command permission, while the library would run the built-in
            // command or call it unknown.
            sender.sendMessage("/" + label + ": " + (sender.hasPermission(perm) ? "allowed" : "refused, no " + perm));
        }
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand cmd = commands.get(words[0].toLowerCase());
        if (cmd == null || cmd.getTabCompleter() == null) return List.of();
        return cmd.getTabCompleter().onTabComplete(sender, cmd, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // ---- the rest ----

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    /**
     * Always a fixed full rate, while the library reports the measured ticks per second.
     */
    public double[] getTPS() { return new double[]{20.0, 20.0, 20.0}; }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    /** Prints what someone is sent, behind their name. */
    public void show(String who, String text) {
        out.println("[" + who + "] " + text);
    }

    public static String plain(Component c) {
        return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c);
    }
}
