// Stand-in for the Paper server (stubs/): the host's console. It starts the stand-in server in a folder,
// loads and enables the plugin that plugin.yml names, and plays one action a line from standard input
// (see the README for the lines) until "stop" or the end of input, which disables the plugin. After
// each line 20 ticks pass.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class Console {
    private final Server server;
    private final PrintStream out;

    public Console(File folder, PrintStream out) throws Exception {
        this.out = out;
        this.server = new Server(folder, out);
        server.loadPlugin();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            console.run(line);
        }
        console.stop();
    }

    public Server getServer() { return server; }

    public void stop() {
        out.println("> stop");
        server.disablePlugin();
    }

    /** Plays one line, then lets 20 ticks pass (a wait line lets its own count pass instead). */
    public void run(String line) {
        out.println("> " + line);
        String[] w = line.trim().split(" ", 3);
        // What follows "NAME tab " goes on as typed: a trailing space asks for the next word.
        if (w.length > 2 && w[1].equals("tab")) w[2] = line.stripLeading().split(" ", 3)[2];
        try {
            switch (w[0]) {
                case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
                case "quit" -> server.quit(online(w[1]));
                case "console" -> server.dispatch(server.getConsoleSender(), line.trim().substring(8));
                case "wait" -> {
                    server.tick(Integer.parseInt(w[1]));
                    return;
                }
                case "" -> {}
                default -> act(online(w[0]), w.length > 1 ? w[1] : "", w.length > 2 ? w[2] : "");
            }
        } catch (RuntimeException e) {
            out.println("[console] ✗ " + e);
        }
        server.tick(20);
    }

    private Player online(String name) {
        Player p = server.getKnownPlayer(name);
        if (p == null || !p.isOnline()) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private void act(Player p, String action, String rest) {
        String[] args = rest.split(" ");
        switch (action) {
            case "chat" -> chat(p, rest);
            case "click" -> {
                InventoryView view = p.getOpenInventory();
                if (view.getTopInventory() == null) throw new IllegalStateException("no menu is open");
                call(new InventoryClickEvent(view, Integer.parseInt(args[0]), args.length > 1 && args[1].equals("right")));
            }
            case "close" -> p.closeInventory();
            case "move" -> p.teleport(new Location(p.getWorld(), Double.parseDouble(args[0]),
                    Double.parseDouble(args[1]), Double.parseDouble(args[2])));
            case "tab" -> server.show(p.getName(), "tab: " + String.join(", ", server.tabComplete(p, rest.substring(1))));
            case "give" -> p.getInventory().addItem(new ItemStack(Material.valueOf(args[0].toUpperCase()), Integer.parseInt(args[1])));
            case "sleep" -> {
                p.setBedSpawnLocation(p.getLocation(), true);
                server.show(p.getName(), "bed set at " + p.getLocation());
            }
            case "portal" -> portal(p, rest.equals("nether"));
            case "hurt" -> {
                EntityDamageEvent event = new EntityDamageEvent(p, Double.parseDouble(rest));
                call(event);
                if (!event.isCancelled() && !p.isInvulnerable()) p.setHealth(Math.max(0, p.getHealth() - event.getDamage()));
                server.show(p.getName(), "health " + p.getHealth());
            }
            case "mob" -> {
                Mob mob = p.getWorld().spawnMob(p.getLocation());
                EntityTargetEvent event = new EntityTargetEvent(mob, p);
                call(event);
                if (!event.isCancelled()) mob.setTarget(p);
                server.show(p.getName(), event.isCancelled() ? "a mob could not target you" : "a mob targets you");
            }
            case "die" -> die(p);
            case "look" -> look(p);
            default -> throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** A command line goes through the preprocess event; chat reaches the event's recipients. */
    private void chat(Player p, String text) {
        if (text.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(p, text);
            call(event);
            if (!event.isCancelled()) server.dispatch(p, event.getMessage().substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(p, text, new HashSet<>(server.getOnlinePlayers()));
        call(event);
        // Recipients get the text as typed, whereas the server sends event.getMessage() through
        // the event's format.
        if (!event.isCancelled()) event.getRecipients().forEach(r -> r.sendMessage(Component.text("<" + p.getName() + "> " + text)));
    }

    /** As on the server, a portal leads to the main world's nether or end, or back to the main world. */
    private void portal(Player p, boolean nether) {
        // Arrival is always the target world's spawn, whereas the server scales nether coordinates
        // by eight and finds or builds a portal there.
        World.Environment kind = nether ? World.Environment.NETHER : World.Environment.THE_END;
        World target = server.getWorlds().get(p.getWorld().getEnvironment() == kind ? 0 : nether ? 1 : 2);
        PlayerPortalEvent event = new PlayerPortalEvent(p, p.getLocation(), target.getSpawnLocation(),
                nether ? TeleportCause.NETHER_PORTAL : TeleportCause.END_PORTAL);
        call(event);
        if (event.isCancelled() || event.getTo() == null) {
            server.show(p.getName(), "the portal does nothing");
        } else {
            p.teleport(event.getTo());
            server.show(p.getName(), "through the portal to " + p.getLocation());
        }
    }

    /** Death, then respawn at the bed (if its world is loaded) or the main world's spawn, or where the event says. */
    private void die(Player p) {
        p.setHealth(0);
        Location bed = p.getBedSpawnLocation();
        // Only PlayerRespawnEvent fires here, whereas the server fires PlayerDeathEvent first.
        PlayerRespawnEvent event = new PlayerRespawnEvent(p, bed != null && bed.getWorld() != null
                ? bed : server.getWorlds().get(0).getSpawnLocation());
        call(event);
        p.setHealth(p.getMaxHealth());
        p.setFoodLevel(20);
        p.teleport(event.getRespawnLocation());
        server.show(p.getName(), "respawned at " + p.getLocation());
    }

    private void look(Player p) {
        String name = p.getName();
        server.show(name, "at " + p.getLocation() + " (" + p.getWorld().getWorldType() + "), " + p.getGameMode()
                + ", health " + p.getHealth() + ", food " + p.getFoodLevel() + ", level " + p.getLevel());
        StringBuilder inv = new StringBuilder("inventory:");
        ItemStack[] items = p.getInventory().getContents();
        for (int i = 0; i < items.length; i++) if (items[i] != null) inv.append(' ').append(i).append(':').append(items[i].describe());
        server.show(name, inv.toString());
        server.show(name, "open: " + p.getOpenInventory().describe());
        server.show(name, "tab list: " + Server.plain(p.playerListName()) + " | header: "
                + Server.plain(p.getPlayerListHeader()).replace("\n", " / ") + " | footer: " + Server.plain(p.getPlayerListFooter()));
        server.show(name, "sees: " + server.getOnlinePlayers().stream().filter(o -> o != p && p.canSee(o))
                .map(Player::getName).collect(Collectors.joining(", ")));
    }

    private void call(org.bukkit.event.Event event) {
        server.getPluginManager().callEvent(event);
    }
}
