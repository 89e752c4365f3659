// Stand-in for the Paper server (stubs/): whoever sends a command, a player or the console; an
// Adventure audience, as on Paper.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    String getName();
    boolean hasPermission(String permission);
    void sendMessage(String message);
}
