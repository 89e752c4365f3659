// Stand-in for the Paper server (stubs/): world generation types.
package org.bukkit;

public enum WorldType { NORMAL, FLAT }
