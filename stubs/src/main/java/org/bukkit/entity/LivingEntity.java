// Stand-in for the Paper server (stubs/): an entity with health.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public class LivingEntity extends Entity {
    private double health = 20.0;
    private int noDamageTicks;

    protected LivingEntity(UUID uuid, Location location) { super(uuid, location); }

    public double getHealth() { return health; }
    /**
     * No range check here; Bukkit throws for health below 0 or above the maximum.
     */
    public void setHealth(double health) { this.health = health; }
    public double getMaxHealth() { return 20.0; }
    public int getNoDamageTicks() { return noDamageTicks; }
    public void setNoDamageTicks(int ticks) { this.noDamageTicks = ticks; }
}
