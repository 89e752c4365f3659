/*
 * Keeps an in-memory registry of world groups and mirrors it into the plugin's "worlds" config
 * section. Each group ties an overworld, nether and end world to an owner, settings, managers and
 * an optional hashed password. loadWorlds reads that section, or builds one default group from the
 * server's first world, then creates or loads each dimension through Bukkit and applies
 * difficulty, game mode and cheat permissions; saveWorlds rewrites the whole section. Deletion
 * moves players out, unloads the dimensions and removes their folders before dropping the group.
 * Teleporting saves the player's state for the group being left, moves them and restores the
 * target group's state a tick later.
 */
package com.fenlazo.managers;

import com.fenlazo.MultiWorld;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.WorldType;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Manages registration, persistence and lookup of {@link WorldGroup}s.
 */
public class WorldManager {

    /**
     * Plugin handle used for config access, logging, scheduling and the inventory, menu protection
     * and world protection helpers.
     */
    private final MultiWorld plugin;
    /**
     * Registry of all groups in insertion order. As a CopyOnWriteArrayList, every loop here
     * iterates a snapshot, so adding or removing a group during a loop does not throw
     * ConcurrentModificationException.
     */
    private final List<WorldGroup> worldGroups = new CopyOnWriteArrayList<>();
    /**
     * Relative to the server world container. It is both the directory created at load and the
     * prefix of world names for newly registered groups: id "mw_test" gives the overworld name
     * "plugins/MultiWorld/worlds/mw_test/overworld".
     */
    private static final String WORLDS_PATH = "plugins/MultiWorld/worlds";

    public WorldManager(MultiWorld plugin) {
        this.plugin = plugin;
    }

    // ==================== WORLD GROUP DATA ====================

    public static class WorldGroup {
        /**
         * Config key under "worlds" and lookup key; getWorldGroupById and worldGroupExists compare
         * it ignoring case, while applyWorldSettings and teleportToWorld compare ids with equals.
         */
        private final String id;
        private String displayName;
        /**
         * Milliseconds since the epoch, fixed at construction and formatted by getFormattedDate.
         */
        private final long creationDate;
        /**
         * The three dimension names go straight to Bukkit.getWorld, so they must match loaded
         * world names exactly, including case; deleteWorldGroup also uses them as folder names
         * under the world container.
         */
        private String overworldName;
        private String netherName;
        private String endName;
        /**
         * Null for server-owned groups such as the default built in loadWorlds; both isOwner
         * overloads then return false for everyone.
         */
        private UUID ownerUUID;
        private String ownerName;
        private Difficulty difficulty;
        private GameMode gameMode;
        private boolean cheatsEnabled;
        /** Superflat generation (only valid for NORMAL overworlds). */
        private boolean superflat;
        /** SHA-256 hash of the access password, or null if open. */
        private String passwordHash;
        /**
         * Persisted as UUID strings; canManage grants rights to these players alongside the owner.
         */
        private final Set<UUID> managers = new HashSet<>();
        /**
         * Recorded visitors; registerWorldGroup adds the owner here when one is given.
         */
        private final Set<UUID> visitedPlayers = new HashSet<>();
        /** Players who have entered the correct password. */
        private final Set<UUID> authenticatedPlayers = new HashSet<>();

        /**
         * superflat and passwordHash are not constructor parameters; they start as false and null,
         * meaning an open group, and are set afterwards through their setters.
         */
        public WorldGroup(String id, String displayName, long creationDate,
                          String overworldName, String netherName, String endName,
                          UUID ownerUUID, String ownerName,
                          Difficulty difficulty, GameMode gameMode, boolean cheatsEnabled) {
            this.id = id;
            this.displayName = displayName;
            this.creationDate = creationDate;
            this.overworldName = overworldName;
            this.netherName = netherName;
            this.endName = endName;
            this.ownerUUID = ownerUUID;
            this.ownerName = ownerName;
            this.difficulty = difficulty;
            this.gameMode = gameMode;
            this.cheatsEnabled = cheatsEnabled;
        }

        public String getId() { return id; }
        public String getDisplayName() { return displayName; }
        public void setDisplayName(String name) { this.displayName = name; }
        public long getCreationDate() { return creationDate; }
        public String getOverworldName() { return overworldName; }
        public String getNetherName() { return netherName; }
        public String getEndName() { return endName; }
        public UUID getOwnerUUID() { return ownerUUID; }
        public String getOwnerName() { return ownerName; }
        public Difficulty getDifficulty() { return difficulty; }
        public void setDifficulty(Difficulty d) { this.difficulty = d; }
        public GameMode getGameMode() { return gameMode; }
        public void setGameMode(GameMode gm) { this.gameMode = gm; }
        public boolean isCheatsEnabled() { return cheatsEnabled; }
        public void setCheatsEnabled(boolean v) { this.cheatsEnabled = v; }
        public boolean isSuperflat() { return superflat; }
        public void setSuperflat(boolean v) { this.superflat = v; }
        /**
         * Null and empty both count as open, matching setPasswordHash, which stores an empty value
         * as null.
         */
        public boolean hasPassword() { return passwordHash != null && !passwordHash.isEmpty(); }
        public String getPasswordHash() { return passwordHash; }
        public void setPasswordHash(String hash) {
            // Takes a value that is already hashed, as read from config, so unlike setPassword it
            // neither hashes nor clears the authenticated players.
            this.passwordHash = (hash == null || hash.isEmpty()) ? null : hash;
        }
        /** Sets a plain-text password (hashed automatically). Empty/null = open. */
        public void setPassword(String plain) {
            // Authentication survives only when the hash is unchanged: setting the same password
            // again keeps authenticated players, while changing or removing it (null or empty)
            // empties the set.
            String newHash = (plain == null || plain.isEmpty()) ? null : hashPassword(plain);
            if (!Objects.equals(newHash, this.passwordHash)) {
                this.authenticatedPlayers.clear();
            }
            this.passwordHash = newHash;
        }
        public boolean isAuthenticated(UUID u) { return authenticatedPlayers.contains(u); }
        public void addAuthenticated(UUID u) { authenticatedPlayers.add(u); }
        public Set<UUID> getAuthenticatedPlayers() { return Collections.unmodifiableSet(authenticatedPlayers); }
        /**
         * Open groups accept any input, even null; otherwise the candidate is hashed the same way
         * and compared as a lowercase hex string.
         */
        public boolean checkPassword(String plain) {
            if (!hasPassword()) return true;
            if (plain == null) return false;
            return this.passwordHash.equals(hashPassword(plain));
        }

        public Set<UUID> getManagers() { return Collections.unmodifiableSet(managers); }
        public void addManager(UUID u) { managers.add(u); }
        public void removeManager(UUID u) { managers.remove(u); }
        public boolean isManager(UUID u) { return managers.contains(u); }

        public Set<UUID> getVisitedPlayers() { return Collections.unmodifiableSet(visitedPlayers); }
        public void addVisitedPlayer(UUID u) { visitedPlayers.add(u); }

        public boolean isOwner(Player p) {
            // The null check lets server-owned groups answer false instead of throwing.
            return ownerUUID != null && ownerUUID.equals(p.getUniqueId());
        }

        public boolean isOwner(UUID u) {
            return ownerUUID != null && ownerUUID.equals(u);
        }

        public boolean canManage(Player p) {
            // Owner, a listed manager, or any player holding the admin permission, whether or not
            // they are registered with the group.
            return isOwner(p) || isManager(p.getUniqueId()) || p.hasPermission("multiworld.admin");
        }

        public String getFormattedDate() {
            // A new formatter is built on each call, using the default locale for the month
            // abbreviation.
            return new SimpleDateFormat("MMM dd, yyyy").format(new Date(creationDate));
        }

        /**
         * Sums players across the three dimensions; a dimension that is not loaded contributes
         * zero.
         */
        public int getPlayerCount() {
            int c = 0;
            for (String n : new String[]{overworldName, netherName, endName}) {
                World w = Bukkit.getWorld(n);
                if (w != null) c += w.getPlayerCount();
            }
            return c;
        }

        public boolean isPlayerHere(Player player) {
            String wn = player.getWorld().getName();
            // Exact, case-sensitive name match against any of the three dimensions.
            return wn.equals(overworldName) || wn.equals(netherName) || wn.equals(endName);
        }

        public String getDifficultyDisplay() {
            // The switch covers all four Difficulty constants, so no default branch is needed.
            return switch (difficulty) {
                case PEACEFUL -> "Peaceful";
                case EASY -> "Easy";
                case NORMAL -> "Normal";
                case HARD -> "Hard";
            };
        }

        public String getGameModeDisplay() {
            return switch (gameMode) {
                case SURVIVAL -> "Survival";
                case CREATIVE -> "Creative";
                case ADVENTURE -> "Adventure";
                // Any other mode, such as spectator, shows its enum name, e.g. "SPECTATOR".
                default -> gameMode.name();
            };
        }

        /**
         * Digests the UTF-8 bytes with SHA-256 and writes each of the 32 bytes as two lowercase
         * hex digits, giving a 64-character string; "%02x" on a negative byte prints its unsigned
         * value, so byte -1 becomes "ff".
         */
        private static String hashPassword(String plain) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] hash = md.digest(plain.getBytes(StandardCharsets.UTF_8));
                StringBuilder sb = new StringBuilder(hash.length * 2);
                for (byte b : hash) sb.append(String.format("%02x", b));
                return sb.toString();
            } catch (NoSuchAlgorithmException e) {
                return plain; // fallback – extremely unlikely
            }
        }
    }

    // ==================== LOAD / SAVE ====================

    public void loadWorlds() {
        // Groups are parsed into a local list and copied into the registry only after parsing
        // finishes.
        final List<WorldGroup> loaded = new ArrayList<>();
        File worldsDir = new File(Bukkit.getWorldContainer(), WORLDS_PATH);
        // Creates the directory for per-group worlds; has no effect if it already exists.
        worldsDir.mkdirs();

        ConfigurationSection section = plugin.getConfig().getConfigurationSection("worlds");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                ConfigurationSection ws = section.getConfigurationSection(key);
                // A key whose value is not a section, such as a plain string, is logged and
                // skipped.
                if (ws == null) {
                    plugin.getLogger().warning("Skipping malformed world config entry '" + key + "'.");
                    continue;
                }
                String displayName = ws.getString("display-name", key);
                // A missing creation date becomes the load time, so it keeps changing on each load
                // until the group is saved.
                long cd = ws.getLong("creation-date", System.currentTimeMillis());
                // Defaults follow the server's own naming: key "survival" gives overworld
                // "survival", nether "survival_nether" and end "survival_the_end".
                String ow = ws.getString("overworld", key);
                String ne = ws.getString("nether", key + "_nether");
                String en = ws.getString("the-end", key + "_the_end");
                String ouStr = ws.getString("owner-uuid", null);
                UUID ou = null;
                // An unparsable owner UUID leaves the owner null without a warning.
                if (ouStr != null) { try { ou = UUID.fromString(ouStr); } catch (IllegalArgumentException ignored) {} }
                String on = ws.getString("owner-name", "Server");
                Difficulty diff;
                // valueOf is case-sensitive, so an unknown or lowercase name such as "hard" falls
                // back to NORMAL, and likewise to SURVIVAL for the game mode.
                try { diff = Difficulty.valueOf(ws.getString("difficulty", "NORMAL")); } catch (Exception e) { diff = Difficulty.NORMAL; }
                GameMode gm;
                try { gm = GameMode.valueOf(ws.getString("gamemode", "SURVIVAL")); } catch (Exception e) { gm = GameMode.SURVIVAL; }
                boolean cheats = ws.getBoolean("cheats", false);
                boolean superflat = ws.getBoolean("superflat", false);
                String pwHash = ws.getString("password-hash", null);

                WorldGroup group = new WorldGroup(key, displayName, cd, ow, ne, en, ou, on, diff, gm, cheats);
                group.setSuperflat(superflat);
                group.setPasswordHash(pwHash);
                // Invalid UUID strings in each list are skipped one by one, keeping the valid
                // entries.
                for (String s : ws.getStringList("managers")) { try { group.addManager(UUID.fromString(s)); } catch (Exception ignored) {} }
                for (String s : ws.getStringList("players"))  { try { group.addVisitedPlayer(UUID.fromString(s)); } catch (Exception ignored) {} }
                for (String s : ws.getStringList("authenticated")) { try { group.addAuthenticated(UUID.fromString(s)); } catch (Exception ignored) {} }
                loaded.add(group);
            }
        }

        // Reached when the config held no usable group. The default is based on the server's first
        // world.
        if (loaded.isEmpty()) {
            String defName = Bukkit.getWorlds().isEmpty() ? "world" :
                    Bukkit.getWorlds().get(0).getName();
            // Strips a dimension suffix: "world_nether" (12 characters) minus 7 gives "world", and
            // "world_the_end" (13 characters) minus 8 also gives "world".
            if (defName.endsWith("_nether")) defName = defName.substring(0, defName.length() - 7);
            if (defName.endsWith("_the_end")) defName = defName.substring(0, defName.length() - 8);
            WorldGroup def = new WorldGroup(defName, "Main World",
                    System.currentTimeMillis(), defName, defName + "_nether", defName + "_the_end",
                    null, "Server", Difficulty.NORMAL, GameMode.SURVIVAL, false);
            loaded.add(def);
        }

        worldGroups.clear();
        worldGroups.addAll(loaded);
        // Worlds are loaded only after the registry is filled, because applyWorldSettings finds
        // each player's group through getWorldGroupForPlayer, which searches the registry.
        for (WorldGroup group : loaded) {
            loadBukkitWorldGroup(group);
        }

        // Writes back only when the config had no entries, persisting the default group; if every
        // entry was malformed the section is not empty, so the default is not saved.
        if (section == null || section.getKeys(false).isEmpty()) {
            saveWorlds();
        }
    }

    private void loadBukkitWorldGroup(WorldGroup group) {
        // Dimensions are ensured before settings are applied, since applyWorldSettings sets
        // difficulty only on loaded worlds; only the overworld honours superflat.
        ensureWorld(group.getOverworldName(), World.Environment.NORMAL, group.isSuperflat());
        ensureWorld(group.getNetherName(), World.Environment.NETHER, false);
        ensureWorld(group.getEndName(), World.Environment.THE_END, false);
        applyWorldSettings(group);
    }

    /** Applies difficulty, gamemode and cheat permissions managed by MultiWorld. */
    public void applyWorldSettings(WorldGroup group) {
        // Difficulty goes only to dimensions currently loaded; the others are skipped.
        for (String wn : new String[]{group.getOverworldName(), group.getNetherName(), group.getEndName()}) {
            World w = Bukkit.getWorld(wn);
            if (w != null) w.setDifficulty(group.getDifficulty());
        }
        // Apply gamemode to players in this group unless they have bypass
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Only online players standing in one of this group's dimensions are touched; the
            // admin permission skips the game mode change but not the cheat permissions.
            WorldGroup current = getWorldGroupForPlayer(p);
            if (current != null && current.getId().equals(group.getId())) {
                if (!p.hasPermission("multiworld.admin")) {
                    p.setGameMode(group.getGameMode());
                }
                // The protection listener may be absent, in which case cheat permissions are not
                // applied.
                if (plugin.getWorldProtectionListener() != null) {
                    plugin.getWorldProtectionListener().applyCheatsPermissions(p, group);
                }
            }
        }
    }

    /** Returns the loaded world or creates it with the given environment. Returns null on failure. */
    private World ensureWorld(String name, World.Environment env, boolean superflat) {
        World existing = Bukkit.getWorld(name);
        // A world that is already loaded is returned unchanged, so the environment and superflat
        // arguments have no effect on it.
        if (existing != null) return existing;

        WorldCreator creator = new WorldCreator(name);
        creator.environment(env);
        // Flat settings apply only to a new NORMAL world: one bedrock layer, two dirt, one grass
        // block, plains biome, no features or lakes.
        if (superflat && env == World.Environment.NORMAL) {
            creator.type(WorldType.FLAT);
            // Classic superflat – bedrock + 2 dirt + grass top
            creator.generatorSettings("{\"layers\":[" +
                    "{\"block\":\"minecraft:bedrock\",\"height\":1}," +
                    "{\"block\":\"minecraft:dirt\",\"height\":2}," +
                    "{\"block\":\"minecraft:grass_block\",\"height\":1}" +
                    "],\"biome\":\"minecraft:plains\"," +
                    "\"features\":false,\"lakes\":false}");
        }
        // Bukkit loads the world from its folder if it exists there, or generates it.
        return creator.createWorld();
    }

    /**
     * Create a single world dimension with the given name and environment.
     */
    public World createSingleWorld(String name, World.Environment env) {
        // Never requests superflat; the overload below passes it through.
        return ensureWorld(name, env, false);
    }

    public World createSingleWorld(String name, World.Environment env, boolean superflat) {
        return ensureWorld(name, env, superflat);
    }

    public void saveWorlds() {
        // Clearing the section first drops groups no longer registered; the null values written
        // below for owner UUID and password hash leave those keys out.
        plugin.getConfig().set("worlds", null);
        for (WorldGroup g : worldGroups) {
            String p = "worlds." + g.getId();
            plugin.getConfig().set(p + ".display-name", g.getDisplayName());
            plugin.getConfig().set(p + ".creation-date", g.getCreationDate());
            plugin.getConfig().set(p + ".overworld", g.getOverworldName());
            plugin.getConfig().set(p + ".nether", g.getNetherName());
            plugin.getConfig().set(p + ".the-end", g.getEndName());
            plugin.getConfig().set(p + ".owner-uuid", g.getOwnerUUID() != null ? g.getOwnerUUID().toString() : null);
            plugin.getConfig().set(p + ".owner-name", g.getOwnerName());
            plugin.getConfig().set(p + ".difficulty", g.getDifficulty().name());
            plugin.getConfig().set(p + ".gamemode", g.getGameMode().name());
            plugin.getConfig().set(p + ".cheats", g.isCheatsEnabled());
            plugin.getConfig().set(p + ".superflat", g.isSuperflat());
            plugin.getConfig().set(p + ".password-hash", g.getPasswordHash());
            plugin.getConfig().set(p + ".managers",
                    g.getManagers().stream().map(UUID::toString).collect(Collectors.toList()));
            plugin.getConfig().set(p + ".players",
                    g.getVisitedPlayers().stream().map(UUID::toString).collect(Collectors.toList()));
            plugin.getConfig().set(p + ".authenticated",
                    g.getAuthenticatedPlayers().stream().map(UUID::toString).collect(Collectors.toList()));
        }
        // Writes the in-memory config to disk.
        plugin.saveConfig();
    }

    // ==================== CREATE / DELETE ====================

    public WorldGroup registerWorldGroup(String id, String displayName,
                                         UUID ownerUUID, String ownerName,
                                         Difficulty difficulty, GameMode gameMode,
                                         boolean cheats) {
        // Delegates with superflat set to false.
        return registerWorldGroup(id, displayName, ownerUUID, ownerName, difficulty, gameMode, cheats, false);
    }

    public WorldGroup registerWorldGroup(String id, String displayName,
                                         UUID ownerUUID, String ownerName,
                                         Difficulty difficulty, GameMode gameMode,
                                         boolean cheats, boolean superflat) {
        // World names embed the directory path, so the three dimensions of a new group live
        // together under one folder named by the id.
        String base = WORLDS_PATH + "/" + id;
        String ow = base + "/overworld";
        String ne = base + "/nether";
        String en = base + "/the_end";

        WorldGroup group = new WorldGroup(id, displayName, System.currentTimeMillis(),
                ow, ne, en, ownerUUID, ownerName, difficulty, gameMode, cheats);
        group.setSuperflat(superflat);
        // Adds the group without checking whether the id exists; sanitizeId returns ids not yet
        // registered. It saves immediately but creates no worlds.
        if (ownerUUID != null) group.addVisitedPlayer(ownerUUID);
        worldGroups.add(group);
        saveWorlds();
        return group;
    }

    public WorldGroup createWorldGroup(String id, String displayName,
                                       UUID ownerUUID, String ownerName,
                                       Difficulty difficulty, GameMode gameMode,
                                       boolean cheats) {
        // Registers a non-superflat group, then creates or loads its worlds and applies its
        // settings.
        WorldGroup group = registerWorldGroup(id, displayName, ownerUUID, ownerName,
                difficulty, gameMode, cheats);
        loadBukkitWorldGroup(group);
        return group;
    }

    public boolean deleteWorldGroup(String id) {
        // The lookup ignores case; an unknown id returns false with nothing changed.
        WorldGroup group = getWorldGroupById(id);
        if (group == null) return false;

        // Find a fallback group that isn't the one being deleted. If none exists,
        // fall back to the server spawn (main world).
        WorldGroup fallback = worldGroups.stream()
                .filter(g -> !g.getId().equals(group.getId()))
                .findFirst().orElse(null);

        // 1) First evacuate players (while the worlds are still loaded)
        for (String wn : new String[]{group.getOverworldName(), group.getNetherName(), group.getEndName()}) {
            // Players go to the first other group in list order; teleportToWorld saves their state
            // for the group being deleted before moving them.
            World w = Bukkit.getWorld(wn);
            if (w != null) {
                for (Player p : w.getPlayers()) {
                    if (fallback != null) {
                        teleportToWorld(p, fallback);
                    } else {
                        // With no other group, players go to the spawn of the server's first
                        // world, or stay where they are if no world is loaded.
                        World main = Bukkit.getWorlds().isEmpty() ? null : Bukkit.getWorlds().get(0);
                        if (main != null) p.teleport(main.getSpawnLocation());
                    }
                }
            }
        }

        // 2) Now unload every dimension of the group. If unloading fails we
        //    must not delete the folders – bail out instead.
        for (String wn : new String[]{group.getEndName(), group.getNetherName(), group.getOverworldName()}) {
            // Unloads end, then nether, then overworld, without saving chunks. If a later unload
            // fails, the dimensions already unloaded stay unloaded and the group stays registered.
            World w = Bukkit.getWorld(wn);
            if (w != null) {
                boolean ok = Bukkit.unloadWorld(w, false); // no save – we're wiping it
                if (!ok) {
                    plugin.getLogger().warning("Could not unload world '" + wn
                            + "' for deletion (still in use). Aborting delete to avoid file corruption.");
                    return false;
                }
            }
        }

        // 3) Now it is safe to remove the world folders
        for (String wn : new String[]{group.getOverworldName(), group.getNetherName(), group.getEndName()}) {
            // Legacy names resolve to top-level folders; new groups' folders sit inside the parent
            // directory removed next.
            File worldFolder = new File(Bukkit.getWorldContainer(), wn);
            if (worldFolder.exists()) deleteDirectory(worldFolder);
        }
        // Also remove the group's parent folder
        File parentDir = new File(Bukkit.getWorldContainer(), WORLDS_PATH + "/" + group.getId());
        if (parentDir.exists()) deleteDirectory(parentDir);

        // The group leaves the registry and the config only after its folders are removed.
        worldGroups.remove(group);
        saveWorlds();
        return true;
    }

    /**
     * Deletes depth-first so each directory is empty when its own delete runs; the result of
     * delete is ignored, so files that cannot be removed stay silently.
     */
    private void deleteDirectory(File d) {
        if (d.isDirectory()) {
            // listFiles returns null on an I/O error, in which case only the directory itself is
            // attempted.
            File[] children = d.listFiles();
            if (children != null) for (File c : children) deleteDirectory(c);
        }
        d.delete();
    }

    public boolean worldGroupExists(String id) {
        // Case-insensitive, which is also the check sanitizeId loops on.
        return worldGroups.stream().anyMatch(g -> g.getId().equalsIgnoreCase(id));
    }

    public WorldGroup getWorldGroupById(String id) {
        return worldGroups.stream().filter(g -> g.getId().equalsIgnoreCase(id))
                .findFirst().orElse(null);
    }

    /**
     * Returns the first group in list order with an exactly matching dimension name, or null when
     * the player's world belongs to no group.
     */
    public WorldGroup getWorldGroupForPlayer(Player player) {
        String wn = player.getWorld().getName();
        for (WorldGroup g : worldGroups) {
            if (wn.equals(g.getOverworldName()) || wn.equals(g.getNetherName())
                    || wn.equals(g.getEndName()))
                return g;
        }
        return null;
    }

    public List<WorldGroup> getWorldGroups() {
        // A read-only view of the live list, not a copy.
        return Collections.unmodifiableList(worldGroups);
    }

    /**
     * Owner or manager only; the admin permission is not considered here.
     */
    public List<WorldGroup> getWorldsManagedBy(UUID uuid) {
        return worldGroups.stream()
                .filter(g -> g.isOwner(uuid) || g.isManager(uuid))
                .collect(Collectors.toList());
    }

    public int getWorldCountForPlayer(UUID uuid) {
        // Counts only groups the player owns, not ones they manage.
        return (int) worldGroups.stream().filter(g -> g.isOwner(uuid)).count();
    }

    public int getMaxWorldsPerPlayer() {
        // Falls back to 3 when the key is unset.
        return plugin.getConfig().getInt("max-worlds-per-player", 3);
    }

    // ==================== TELEPORT ====================

    public void teleportToWorld(Player player, WorldGroup group) {
        // Already in the target group: the player gets a message and is released from menu
        // protection without being moved or having state saved.
        WorldGroup current = getWorldGroupForPlayer(player);
        if (current != null && current.getId().equals(group.getId())) {
            player.sendMessage(Component.text("You're already in ", NamedTextColor.GRAY)
                    .append(Component.text(group.getDisplayName(), NamedTextColor.AQUA))
                    .append(Component.text(".", NamedTextColor.GRAY)));
            // Even if we're not re-teleporting, release the player from
            // any lingering menu protection.
            if (plugin.getMenuProtectionManager() != null) {
                plugin.getMenuProtectionManager().clearMustPick(player);
                plugin.getMenuProtectionManager().unprotect(player);
            }
            return;
        }

        if (current != null) {
            // Saves state for the group being left; skipped when the player comes from a world
            // outside every group.
            plugin.getInventoryManager().savePlayerState(player, current);
        }

        // The overworld must be loaded even when the saved location lies in another dimension.
        World world = Bukkit.getWorld(group.getOverworldName());
        if (world == null) {
            player.sendMessage(Component.text("\u2717 This world is not loaded! It may need to be regenerated.", NamedTextColor.RED));
            plugin.getLogger().warning("World '" + group.getOverworldName() + "' not found for teleport!");
            return;
        }

        Location saved = plugin.getInventoryManager().getSavedLocation(player, group);
        // The saved location is used only if its world is loaded; otherwise the overworld spawn.
        Location dest = (saved != null && saved.getWorld() != null) ? saved : world.getSpawnLocation();

        // Pre-load a 3x3 chunk area around the destination
        World destWorld = dest.getWorld();
        if (destWorld != null) {
            // Shifting by 4 turns block coordinates into chunk coordinates and floors negatives: x
            // = 100 gives chunk 6, x = -1 gives chunk -1. The loop then loads the 3x3 chunks
            // around it before the teleport.
            int cx = dest.getBlockX() >> 4;
            int cz = dest.getBlockZ() >> 4;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    destWorld.getChunkAt(cx + dx, cz + dz);
                }
            }
        }

        // Teleport and grant a brief period of invulnerability
        player.teleport(dest);
        // Invulnerability plus 100 no-damage ticks, about 5 seconds at 20 ticks per second; fire
        // and fall distance are reset so damage already pending does not follow the player.
        player.setInvulnerable(true);
        player.setFireTicks(0);
        player.setFallDistance(0f);
        player.setNoDamageTicks(100); // ~5 seconds of hit immunity
        // After 100 ticks invulnerability is lifted, unless the player has logged out or menu
        // protection is active again.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) return;
            if (plugin.getMenuProtectionManager() != null
                    && plugin.getMenuProtectionManager().isProtected(player)) return;
            player.setInvulnerable(false);
        }, 100L);

        // Clear menu protection
        if (plugin.getMenuProtectionManager() != null) {
            // Menu protection is released, and invulnerability is set again afterwards; the
            // delayed task above is what clears it.
            plugin.getMenuProtectionManager().clearMustPick(player);
            plugin.getMenuProtectionManager().unprotect(player);
            player.setInvulnerable(true);
        }

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The target group's saved state is loaded one tick after the teleport, and skipped if
            // the player has logged out.
            if (player.isOnline()) plugin.getInventoryManager().loadPlayerState(player, group);
        }, 1L);
    }

    // ==================== HELPERS ====================

    public String sanitizeId(String displayName) {
        // The cleanup chain runs on the display name before the prefix is added: "My World!"
        // becomes "my_world_", then "my_world", then "mw_my_world".
        String id = "mw_" + displayName.toLowerCase()
                .replaceAll("[^a-z0-9_]", "_")
                .replaceAll("_{2,}", "_")
                .replaceAll("^_+|_+$", "");
        // A name with no usable characters, such as "!!!", reduces to the bare prefix and becomes
        // "mw_world".
        if (id.equals("mw_")) id = "mw_world";
        String base = id;
        int counter = 1;
        // Collisions get a numbered suffix, checked ignoring case: mw_my_world_1, then
        // mw_my_world_2, until a free id is found.
        while (worldGroupExists(id)) {
            id = base + "_" + counter++;
        }
        return id;
    }
}
