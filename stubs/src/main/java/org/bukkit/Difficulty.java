// Stand-in for the Paper server (stubs/): world difficulties.
package org.bukkit;

public enum Difficulty { PEACEFUL, EASY, NORMAL, HARD }
