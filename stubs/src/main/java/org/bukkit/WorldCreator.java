// Stand-in for the Paper server (stubs/): the settings a world is created or loaded with.
package org.bukkit;

public class WorldCreator {
    private final String name;
    private World.Environment environment = World.Environment.NORMAL;
    private WorldType type = WorldType.NORMAL;

    public WorldCreator(String name) { this.name = name; }

    public String name() { return name; }
    public World.Environment environment() { return environment; }
    public WorldType type() { return type; }
    public WorldCreator environment(World.Environment env) { this.environment = env; return this; }
    public WorldCreator type(WorldType type) { this.type = type; return this; }
    /** The generator's settings shape terrain, which the stand-in does not generate. */
    public WorldCreator generatorSettings(String settings) { return this; }
    public World createWorld() { return Bukkit.createWorld(this); }
}
