// Stand-in for Minecraft's level: entities, solid blocks, biomes by position, time and weather.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.of("minecraft:overworld");
    private static final double RAY_STEP = 0.05;

    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new ArrayList<>();
    private final Set<BlockPos> solidBlocks = new HashSet<>();
    private final Map<BlockPos, ResourceKey<Biome>> biomes = new HashMap<>();
    private final ResourceKey<Biome> defaultBiome = ResourceKey.of("minecraft:plains");
    private long dayTime;
    private boolean raining;
    private boolean thundering;

    public Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.clientSide = clientSide;
        this.dimension = dimension;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean addFreshEntity(Entity entity) {
        // ArrayList.add makes this always true, even for an entity already added, whereas
        // Minecraft's server level returns false for an entity whose UUID is already present.
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public void setBlock(BlockPos pos, boolean solid) {
        if (solid) {
            solidBlocks.add(pos);
        } else {
            solidBlocks.remove(pos);
        }
    }

    /** Walks the ray in small steps and reports the first point inside a solid block. */
    public BlockHitResult clip(ClipContext context) {
        // The context's block, fluid and entity settings are ignored, and a hit gives a point up
        // to 0.05 along the ray past the block face instead of the exact crossing.
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double length = to.distanceTo(from);
        Vec3 step = to.subtract(from).normalize().scale(RAY_STEP);
        for (double travelled = 0; travelled <= length; travelled += RAY_STEP) {
            Vec3 point = from.add(step.scale(travelled / RAY_STEP));
            if (solidBlocks.contains(BlockPos.containing(point.x, point.y, point.z))) {
                return new BlockHitResult(point, false);
            }
        }
        return new BlockHitResult(to, true);
    }

    public void setBiome(BlockPos pos, String id) {
        biomes.put(pos, ResourceKey.of(id));
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return new Holder<>(biomes.getOrDefault(pos, defaultBiome), new Biome());
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public boolean isRaining() {
        return raining;
    }

    /** Thunder only happens while it rains. */
    public boolean isThundering() {
        return raining && thundering;
    }

    public void setWeather(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /**
     * Does nothing, whereas Minecraft plays the sound to nearby players.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
