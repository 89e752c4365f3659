/*
 * Captures a player's next chat message as the answer to a prompt instead of letting it be
 * broadcast. requestInput stores a callback per player UUID and starts a repeating action-bar
 * reminder. onChat removes that entry, cancels the chat event and the reminder, and hands the
 * trimmed message to the callback on the main server thread. Typing "cancel" in any letter case
 * drops the prompt without calling the callback. cancelInput, which also runs on quit, removes the
 * entry and stops its reminder.
 */
package com.fenlazo.listeners;

import com.fenlazo.MultiWorld;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Handles in-chat text input for players.
 * When a player is awaiting input, their next chat message is captured
 * (cancelled from broadcast) and passed to a callback.
 */
public class ChatInputListener implements Listener {

    private final MultiWorld plugin;

    public interface ChatInputCallback {
        void onInput(Player player, String input);
    }

    private static class PendingInput {
        final ChatInputCallback callback;
        final String promptMessage;
        final BukkitTask reminderTask;

        PendingInput(ChatInputCallback callback, String promptMessage, BukkitTask reminderTask) {
            this.callback = callback;
            this.promptMessage = promptMessage;
            this.reminderTask = reminderTask;
        }
    }

    /**
     * Keyed by player UUID and concurrent because onChat runs on the asynchronous chat thread,
     * while the reminder task and the scheduled callbacks run on the main thread.
     */
    private final Map<UUID, PendingInput> pendingInputs = new ConcurrentHashMap<>();

    public ChatInputListener(MultiWorld plugin) {
        this.plugin = plugin;
    }

    /**
     * Marks a player as awaiting chat input. Prints a prompt in chat and
     * shows a persistent actionbar reminder every 2 seconds.
     */
    public void requestInput(Player player, String promptMessage, ChatInputCallback callback) {
        // Clears any earlier prompt first, so its reminder task is stopped and only the newest
        // callback receives the next message.
        cancelInput(player);

        player.sendMessage(
            Component.text("▶ ", NamedTextColor.GOLD)
                     .append(Component.text(promptMessage, NamedTextColor.YELLOW))
                .decoration(TextDecoration.ITALIC, false)
        );
        player.sendMessage(
            Component.text("  Type in chat now, or type ", NamedTextColor.GRAY)
                     .append(Component.text("cancel", NamedTextColor.RED).decoration(TextDecoration.BOLD, true))
                     .append(Component.text(" to go back.", NamedTextColor.GRAY))
                .decoration(TextDecoration.ITALIC, false)
        );

        // Starts with no delay and repeats every 40 ticks, about 2 seconds at 20 ticks per second.
        // The containsKey check only suppresses the action bar; the task itself stops only when
        // cancel is called on it.
        BukkitTask reminder = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            if (player.isOnline() && pendingInputs.containsKey(player.getUniqueId())) {
                player.sendActionBar(
                    Component.text("✎ " + promptMessage, NamedTextColor.YELLOW)
                             .decoration(TextDecoration.BOLD, true)
                );
            }
        }, 0L, 40L);

        pendingInputs.put(player.getUniqueId(), new PendingInput(callback, promptMessage, reminder));
    }

    public void cancelInput(Player player) {
        PendingInput pending = pendingInputs.remove(player.getUniqueId());
        if (pending != null && pending.reminderTask != null) {
            pending.reminderTask.cancel();
        }
    }

    public boolean hasPendingInput(UUID uuid) {
        return pendingInputs.containsKey(uuid);
    }

    /**
     * LOWEST priority makes this run before chat listeners at higher priorities, so the captured
     * message is already cancelled when they see it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Using remove instead of get claims the prompt in one step, so only one message can
        // answer it. A player with no pending prompt chats normally.
        PendingInput pending = pendingInputs.remove(player.getUniqueId());
        if (pending == null) return;

        event.setCancelled(true);
        if (pending.reminderTask != null) pending.reminderTask.cancel();

        // Trimming means " Cancel " becomes "Cancel" and matches the cancel word below, and
        // surrounding spaces never reach the callback.
        String input = event.getMessage().trim();

        if (input.equalsIgnoreCase("cancel")) {
            // Messages are sent through the scheduler so they run on the main thread. The callback
            // is not called, so the caller sees no answer at all.
            Bukkit.getScheduler().runTask(plugin, () -> {
                player.sendMessage(Component.text("✗ Cancelled.", NamedTextColor.RED));
                player.sendActionBar(Component.empty());
            });
            return;
        }

        // The callback runs one tick later on the main thread, where it can safely use the Bukkit
        // API, which is not meant to be called from the async chat thread.
        Bukkit.getScheduler().runTask(plugin, () -> {
            player.sendActionBar(Component.empty());
            pending.callback.onInput(player, input);
        });
    }

    /**
     * Quitting removes the entry and cancels the reminder, so the repeating task does not keep
     * running after the player leaves.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        cancelInput(event.getPlayer());
    }
}
