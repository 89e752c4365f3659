// Stand-in for the Paper server (stubs/): an event the server fires through the PluginManager; any of them can be cancelled
// here, where the server marks the cancellable ones with an interface.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
