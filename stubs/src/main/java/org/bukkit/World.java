// Stand-in for the Paper server (stubs/): a loaded world — its name, dimension, type, difficulty,
// spawn and the mobs in it; its players are the online players standing in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;

public class World {
    public enum Environment { NORMAL, NETHER, THE_END }

    private final String name;
    private final Environment environment;
    private final WorldType type;
    private Difficulty difficulty = Difficulty.NORMAL;
    private final List<Mob> mobs = new ArrayList<>();

    World(String name, Environment environment, WorldType type) {
        this.name = name;
        this.environment = environment;
        this.type = type;
    }

    public String getName() { return name; }
    public Environment getEnvironment() { return environment; }
    public WorldType getWorldType() { return type; }
    public Difficulty getDifficulty() { return difficulty; }
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    /** Chunks are not modelled: loading one does nothing. */
    public void getChunkAt(int x, int z) {}

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p.getWorld() == this).toList();
    }

    public int getPlayerCount() { return getPlayers().size(); }

    public List<LivingEntity> getLivingEntities() {
        List<LivingEntity> all = new ArrayList<>(mobs);
        all.addAll(getPlayers());
        return all;
    }

    public Mob spawnMob(Location at) {
        Mob mob = new Mob(at);
        mobs.add(mob);
        return mob;
    }
}
