/*
 * Checks ChatInputListener's one-prompt-per-player rule. A newer request replaces the older one,
 * the answer is trimmed and kept out of public chat, and "cancel" in any letter case drops the
 * prompt without calling its callback.
 */
package com.fenlazo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenlazo.listeners.ChatInputListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChatInputTest extends PluginTestBase {

    @Test
    void aSecondRequestReplacesTheFirstAndCancelDropsIt() {
        joinMain("alice", "bob");
        ChatInputListener input = plugin().getChatInputListener();
        List<String> got = new ArrayList<>();
        input.requestInput(player("alice"), "First?", (p, text) -> got.add("first " + text));
        // This second request replaces the first, so only the "second" callback can ever run.
        input.requestInput(player("alice"), "Second?", (p, text) -> got.add("second " + text));

        // The text " yes " has spaces around it and arrives as "yes", so the answer is trimmed.
        String out = run("alice chat  yes ");
        assertEquals(List.of("second yes"), got);
        // An answer to a prompt is not broadcast as a normal chat line.
        assertFalse(out.contains("<alice>"));
        assertFalse(input.hasPendingInput(player("alice").getUniqueId()));
        // Once the prompt is answered, the next message is ordinary chat again and reaches bob.
        assertTrue(run("alice chat again").contains("[bob] <alice> again"));

        input.requestInput(player("alice"), "Third?", (p, text) -> got.add("third " + text));
        // Upper-case CANCEL still cancels, and the pending callback never runs.
        assertTrue(run("alice chat CANCEL").contains("[alice] ✗ Cancelled."));
        assertEquals(List.of("second yes"), got);
        assertFalse(input.hasPendingInput(player("alice").getUniqueId()));
    }
}
