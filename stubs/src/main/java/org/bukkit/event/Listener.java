// Stand-in for the Paper server (stubs/): marks a class whose @EventHandler methods are registered.
package org.bukkit.event;

public interface Listener {}
