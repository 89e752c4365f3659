// Stand-in for the Paper server (stubs/): the order handlers are called in, first to last.
package org.bukkit.event;

public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
