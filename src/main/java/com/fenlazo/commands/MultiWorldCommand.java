/*
 * Handles the /multiworld command and its tab completion. With no argument, or with a first
 * argument other than admin, a player gets the world menu and the console gets the admin help. The
 * admin branch checks the multiworld.admin permission, then sends list, delete or rename to the
 * world manager; delete also removes the inventory manager's data for that world. Every path
 * returns true, so Bukkit never prints the command's usage text.
 */
package com.fenlazo.commands;

import com.fenlazo.MultiWorld;
import com.fenlazo.managers.WorldManager;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class MultiWorldCommand implements CommandExecutor, TabCompleter {

    private final MultiWorld plugin;

    public MultiWorldCommand(MultiWorld plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            if (sender instanceof Player player) {
                plugin.getMultiWorldGUI().open(player);
                return true;
            }
            sender.sendMessage("Use /multiworld admin for console commands.");
            return true;
        }

        // The permission check applies only to this branch; the menu paths above and below check
        // no permission here.
        if (args[0].equalsIgnoreCase("admin")) {
            if (!sender.hasPermission("multiworld.admin")) {
                sender.sendMessage(Component.text("No permission.", NamedTextColor.RED));
                return true;
            }
            if (args.length < 2) {
                sendAdminHelp(sender);
                return true;
            }
            // The subcommand is lowercased, so matching ignores case; an unknown subcommand falls
            // through to the help text.
            switch (args[1].toLowerCase()) {
                case "list" -> {
                    List<WorldManager.WorldGroup> groups = plugin.getWorldManager().getWorldGroups();
                    sender.sendMessage(Component.text("=== MultiWorld (" + groups.size() + " worlds) ===", NamedTextColor.GOLD));
                    for (WorldManager.WorldGroup g : groups) {
                        sender.sendMessage(Component.text("  " + g.getId(), NamedTextColor.YELLOW)
                                .append(Component.text(" → " + g.getDisplayName(), NamedTextColor.AQUA))
                                .append(Component.text(" [" + g.getPlayerCount() + " online]", NamedTextColor.GREEN))
                                .append(Component.text(" Owner: " + g.getOwnerName(), NamedTextColor.GOLD)));
                    }
                }
                case "delete" -> {
                    if (args.length < 3) {
                        sender.sendMessage(Component.text("Usage: /multiworld admin delete <id>", NamedTextColor.RED));
                        return true;
                    }
                    WorldManager.WorldGroup target = plugin.getWorldManager().getWorldGroupById(args[2]);
                    if (target == null) {
                        sender.sendMessage(Component.text("World not found.", NamedTextColor.RED));
                        return true;
                    }
                    // The id as stored, since the lookup ignores case but the data folder does not.
                    String id = target.getId();
                    // The last-world guard runs only after the id is found, so an unknown id
                    // reports not found even when one world remains. With exactly one world,
                    // deletion is refused.
                    if (plugin.getWorldManager().getWorldGroups().size() <= 1) {
                        sender.sendMessage(Component.text("Cannot delete the last world.", NamedTextColor.RED));
                        return true;
                    }
                    // Per-world inventory data is removed only when the world manager reports
                    // success, so a failed delete leaves the stored player data untouched.
                    boolean deleted = plugin.getWorldManager().deleteWorldGroup(id);
                    if (deleted) {
                        plugin.getInventoryManager().deleteWorldData(id);
                        sender.sendMessage(Component.text("Deleted '" + id + "' and all its files.", NamedTextColor.GREEN));
                    } else {
                        sender.sendMessage(Component.text("Failed to delete '" + id + "' — it may still be in use.", NamedTextColor.RED));
                    }
                }
                case "rename" -> {
                    if (args.length < 4) {
                        sender.sendMessage(Component.text("Usage: /multiworld admin rename <id> <name>", NamedTextColor.RED));
                        return true;
                    }
                    String id = args[2];
                    WorldManager.WorldGroup g = plugin.getWorldManager().getWorldGroupById(id);
                    if (g == null) {
                        sender.sendMessage(Component.text("World not found.", NamedTextColor.RED));
                        return true;
                    }
                    // Every word from the fourth argument on forms the name: "admin rename hub My
                    // Cool World" gives args[3..5], joined as "My Cool World".
                    String newName = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
                    g.setDisplayName(newName);
                    // The new display name is written through saveWorlds at once rather than
                    // waiting for the save in onDisable.
                    plugin.getWorldManager().saveWorlds();
                    sender.sendMessage(Component.text("Renamed to '" + newName + "'.", NamedTextColor.GREEN));
                }
                default -> sendAdminHelp(sender);
            }
            return true;
        }

        // Any other argument → open GUI
        if (sender instanceof Player player) {
            plugin.getMultiWorldGUI().open(player);
        } else {
            sendAdminHelp(sender);
        }
        return true;
    }

    private void sendAdminHelp(CommandSender sender) {
        sender.sendMessage(Component.text("=== MultiWorld Admin ===", NamedTextColor.GOLD));
        sender.sendMessage(Component.text("/multiworld", NamedTextColor.YELLOW).append(Component.text(" — Open world menu", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/multiworld admin list", NamedTextColor.YELLOW).append(Component.text(" — List all worlds", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/multiworld admin delete <id>", NamedTextColor.YELLOW).append(Component.text(" — Delete a world", NamedTextColor.GRAY)));
        sender.sendMessage(Component.text("/multiworld admin rename <id> <name>", NamedTextColor.YELLOW).append(Component.text(" — Rename a world", NamedTextColor.GRAY)));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Senders without the admin permission get no suggestions at all, not even for the menu
        // path.
        if (!sender.hasPermission("multiworld.admin")) return List.of();
        // Each level filters its fixed options by the lowercased text typed so far: "AD" becomes
        // "ad" and matches admin.
        if (args.length == 1) {
            return List.of("admin").stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("admin")) {
            return List.of("list", "delete", "rename").stream()
                    .filter(s -> s.startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("admin")
                && (args[1].equalsIgnoreCase("delete") || args[1].equalsIgnoreCase("rename"))) {
            // World ids are offered only for delete and rename. Only ids that start with the
            // lowercased typed prefix are returned, and an empty third argument lists every id.
            return plugin.getWorldManager().getWorldGroups().stream()
                    .map(WorldManager.WorldGroup::getId)
                    .filter(s -> s.startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return List.of();
    }
}
