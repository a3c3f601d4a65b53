/*
 * Takes Pokemon photos with the held camera. Using the item on the client only switches into
 * camera mode; the shot itself is taken by handlePhotoCapture on the server, which is given the
 * zoom. The shot scans a cone in front of the player's eyes and keeps each Pokemon that is in
 * range, inside the cone and not hidden by blocks, recording its pose, activity, biome, time,
 * weather and dimension. processCapture then handles each kept Pokemon in turn, scoring and
 * storing it under one photo ID shared by the whole group, and only the first one notifies the
 * client.
 */
package cobblemon.snap.item;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.client.CameraInputHandler;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.network.ModNetworking;
import cobblemon.snap.scoring.PhotoScoring;
import cobblemon.snap.tasks.TaskHandler;

import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class CameraItem extends Item {

    private static final int COOLDOWN_TICKS = 20;

    /**
     * Full width of the view cone in degrees at zoom 1. handlePhotoCapture divides it by the zoom,
     * so zoom 2 gives a 22.5 degree cone, and scanViewCone allows half of that on each side of the
     * look direction.
     */
    private static final float BASE_VIEW_CONE_ANGLE = 45f;

    /**
     * Reach in blocks, used twice: it inflates the player's box for the coarse entity query, and
     * it is the exact eye-to-eye cutoff that trims that box's corners.
     */
    private static final float MAX_PHOTO_DISTANCE = 32f;

    public CameraItem(Properties properties) {
        // stacksTo(1) is applied on top of whatever properties the caller passes, so a camera
        // never stacks.
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // Only the client enters camera mode and reports success; the server side passes, because
        // the photo is taken later through handlePhotoCapture.
        if (level.isClientSide()) {

            CameraInputHandler.enterCameraMode();
            return InteractionResultHolder.success(stack);
        }

        return InteractionResultHolder.pass(stack);
    }

    public static void handlePhotoCapture(ServerPlayer player, float zoomLevel) {
        ItemStack mainHand = player.getItemInHand(InteractionHand.MAIN_HAND);
        ItemStack offHand = player.getItemInHand(InteractionHand.OFF_HAND);
        // A camera in either hand counts; a request with no camera is logged at debug level and
        // dropped with no message or sound.
        boolean holdingCamera = mainHand.getItem() instanceof CameraItem ||
                                offHand.getItem() instanceof CameraItem;

        if (!holdingCamera) {
            CobblemonSnap.LOGGER.debug("SNAP: Player {} tried to take photo without camera",
                    player.getName().getString());
            return;
        }

        // Zoom narrows the cone: it is 45 degrees wide at zoom 1 and 15 degrees wide at zoom 3.
        float effectiveConeAngle = BASE_VIEW_CONE_ANGLE / zoomLevel;
        List<CapturedPokemonData> captures = scanViewCone(player, effectiveConeAngle);

        Level level = player.level();

        if (!captures.isEmpty()) {
            // Generate shared photo ID for all Pokemon in this capture
            UUID sharedPhotoId = UUID.randomUUID();
            
            boolean notifyClient = true;  // Only send notification for first Pokemon

            for (CapturedPokemonData capture : captures) {
                processCapture(player, capture, captures.size(), zoomLevel, sharedPhotoId, notifyClient);
                notifyClient = false;  // Don't send duplicate notifications
            }

            level.playSound(null, player.blockPosition(),
                    SoundEvents.SPYGLASS_STOP_USING, SoundSource.PLAYERS, 1f, 1.5f);

            // A single capture names its species in the action-bar message, while a group reports
            // only its count.
            if (captures.size() == 1) {
                String species = captures.get(0).entity().getPokemon().getSpecies().getName();
                player.displayClientMessage(
                        Component.literal("Captured photo of " + species + "!"), true);
            } else {
                player.displayClientMessage(
                        Component.literal("Captured group photo with " + captures.size() + " Pokemon!"), true);
            }
        } else {
            player.displayClientMessage(Component.literal("No Pokemon in frame!"), true);
            level.playSound(null, player.blockPosition(),
                    SoundEvents.DISPENSER_FAIL, SoundSource.PLAYERS, 0.5f, 1f);
        }
    }

    /**
     * Works in two passes. The first pass filters and describes each candidate with a placeholder
     * count of 1. The second copies every entry with the real number in frame, which is only known
     * once the loop ends. Time, weather and dimension are read once per shot, while biome is taken
     * at each Pokemon's own block.
     */
    private static List<CapturedPokemonData> scanViewCone(ServerPlayer player, float coneAngle) {
        List<CapturedPokemonData> captures = new ArrayList<>();

        Vec3 eyePos = player.getEyePosition();
        Vec3 lookVec = player.getLookAngle();

        Level level = player.level();
        // inflate grows the box by 32 in every direction, making a cube that covers more than the
        // sphere; the distance check below discards the corners.
        AABB scanBox = player.getBoundingBox().inflate(MAX_PHOTO_DISTANCE);

        List<PokemonEntity> nearbyPokemon = level.getEntitiesOfClass(PokemonEntity.class,
                scanBox);

        String timeOfDay = getTimeOfDay(level);
        String weather = getWeather(level);
        String dimension = level.dimension().location().toString();

        for (PokemonEntity pokemonEntity : nearbyPokemon) {
            Vec3 entityPos = pokemonEntity.getEyePosition();
            Vec3 toEntity = entityPos.subtract(eyePos);
            double distance = toEntity.length();

            if (distance > MAX_PHOTO_DISTANCE) continue;

            Vec3 toEntityNorm = toEntity.normalize();
            double dot = lookVec.dot(toEntityNorm);
            // Clamping keeps acos from returning NaN when rounding pushes dot slightly past 1.
            // Example: dot 0.95 gives about 18.2 degrees, which is inside the 22.5 half-angle at
            // zoom 1 but outside the 11.25 half-angle at zoom 2.
            double angle = Math.toDegrees(Math.acos(Math.min(1, Math.max(-1, dot))));

            if (angle <= coneAngle / 2) {

                if (!hasLineOfSight(player, pokemonEntity)) continue;

                float relativeAngle = (float) angle;
                boolean facingCamera = isFacingCamera(pokemonEntity, player);

                String poseType = getPoseType(pokemonEntity);
                String activity = getActivity(pokemonEntity);

                BlockPos entityBlock = pokemonEntity.blockPosition();
                Holder<Biome> biomeHolder = level.getBiome(entityBlock);
                // A biome with no registry key is recorded as "unknown".
                String biome = biomeHolder.unwrapKey()
                        .map(key -> key.location().toString())
                        .orElse("unknown");

                captures.add(new CapturedPokemonData(
                        pokemonEntity,
                        (float) distance,
                        relativeAngle,
                        facingCamera,
                        poseType,
                        activity,
                        biome,
                        timeOfDay,
                        weather,
                        dimension,
                        1
                ));
            }
        }

        final int totalInFrame = captures.size();
        List<CapturedPokemonData> updatedCaptures = new ArrayList<>();

        for (CapturedPokemonData capture : captures) {
            updatedCaptures.add(new CapturedPokemonData(
                    capture.entity(),
                    capture.distance(),
                    capture.angleFromCenter(),
                    capture.isFacingCamera(),
                    capture.poseType(),
                    capture.activity(),
                    capture.biome(),
                    capture.timeOfDay(),
                    capture.weather(),
                    capture.dimension(),
                    totalInFrame
            ));
        }

        return updatedCaptures;
    }

    /**
     * Traces a block-collision ray from the player's eye to the Pokemon's eye, ignoring fluids. A
     * miss means a clear view. A hit still counts if it falls within 0.5 blocks of the target's
     * eye: with a target 10 blocks away, a hit at 9.6 passes and a hit at 9.4 fails.
     */
    private static boolean hasLineOfSight(Player player, PokemonEntity target) {
        Vec3 start = player.getEyePosition();
        Vec3 end = target.getEyePosition();
        ClipContext context = new ClipContext(start, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player);
        HitResult result = player.level().clip(context);

        if (result.getType() == HitResult.Type.MISS) {
            return true;
        }

        double distToHit = result.getLocation().distanceTo(start);
        double distToEntity = end.distanceTo(start);
        return distToHit >= distToEntity - 0.5;
    }

    /**
     * Compares the Pokemon's look direction with the direction from its feet to the player's feet.
     * A dot product above 0.5 means the two are less than 60 degrees apart.
     */
    private static boolean isFacingCamera(PokemonEntity entity, Player player) {
        Vec3 entityLookVec = entity.getLookAngle();
        Vec3 toPlayer = player.position().subtract(entity.position()).normalize();
        double dot = entityLookVec.dot(toPlayer);

        return dot > 0.5;
    }

    /**
     * Falls back to "STAND" if reading the pose throws, so this lookup never aborts a capture.
     */
    private static String getPoseType(PokemonEntity entity) {
        try {

            PoseType poseType = entity.getCurrentPoseType();
            return poseType.name();
        } catch (Exception e) {
            CobblemonSnap.LOGGER.debug("SNAP: Could not get pose type: {}", e.getMessage());
            return "STAND";
        }
    }

    /**
     * Returns the active non-core brain activity name in upper case, or "IDLE" when there is none
     * or the lookup throws.
     */
    private static String getActivity(PokemonEntity entity) {
        try {
            Brain<?> brain = entity.getBrain();

            if (!brain.getActiveNonCoreActivity().isPresent()) {
                return "IDLE";
            }

            return brain.getActiveNonCoreActivity().get().getName().toUpperCase();
        } catch (Exception e) {
            CobblemonSnap.LOGGER.debug("SNAP: Could not get activity: {}", e.getMessage());
            return "IDLE";
        }
    }

    /**
     * Reduces day time to a tick within the 24000-tick day: 0-999 is SUNRISE, 1000-11999 is DAY,
     * 12000-12999 is SUNSET and the rest is NIGHT. Example: 25500 becomes 1500, which is DAY.
     */
    private static String getTimeOfDay(Level level) {
        long dayTime = level.getDayTime() % 24000L;

        if (dayTime >= 0 && dayTime < 1000) return "SUNRISE";
        if (dayTime >= 1000 && dayTime < 12000) return "DAY";
        if (dayTime >= 12000 && dayTime < 13000) return "SUNSET";
        return "NIGHT";
    }

    private static String getWeather(Level level) {
        // Thunder is checked before rain, so it wins when both are reported.
        if (level.isThundering()) return "THUNDER";
        if (level.isRaining()) return "RAIN";
        return "CLEAR";
    }

    /**
     * The total score is the base score from the capture data plus a bonus that also looks at the
     * Pokemon itself. Each photo in a group keeps the shared ID but gets its own timestamp, and
     * the aspects are copied into a new set.
     */
    private static void processCapture(ServerPlayer player, CapturedPokemonData capture,
                                       int totalInFrame, float zoomLevel, UUID sharedPhotoId, boolean notifyClient) {
        Pokemon pokemon = capture.entity().getPokemon();

        int baseScore = PhotoScoring.calculateBaseScore(capture);
        int bonusScore = PhotoScoring.calculateBonusScore(capture, pokemon);
        int totalScore = baseScore + bonusScore;

        List<String> otherSpecies = new ArrayList<>();

        PhotoData photoData = new PhotoData(
                sharedPhotoId,
                System.currentTimeMillis(),
                pokemon.getSpecies().getName(),
                pokemon.getForm().getName(),
                pokemon.getShiny(),
                pokemon.getGender().name(),
                pokemon.getLevel(),
                new HashSet<>(pokemon.getAspects()),
                capture.distance(),
                capture.angleFromCenter(),
                capture.poseType(),
                capture.activity(),
                capture.isFacingCamera(),
                capture.biome(),
                capture.timeOfDay(),
                capture.weather(),
                capture.dimension(),
                totalInFrame,
                otherSpecies,
                baseScore,
                bonusScore,
                totalScore
        );

        // Both checks run before recordPhoto, so they see the stored data as it was before this
        // photo.
        boolean isNewSpecies = CobblemonSnap.getStorage().isNewSpeciesPhoto(
                player.getUUID(),
                pokemon.getSpecies().getName()
        );

        boolean isNewHighScore = CobblemonSnap.getStorage().isNewHighScore(
                player.getUUID(),
                pokemon.getSpecies().getName(),
                totalScore
        );

        CobblemonSnap.getStorage().recordPhoto(player.getUUID(), photoData);
        TaskHandler.onPhotoCaptured(player, photoData);

        // Only the first Pokemon of a group sends a packet, and nothing is sent while no handler
        // is installed; storage and tasks are still updated for every Pokemon.
        if (notifyClient && ModNetworking.HANDLER != null) {
            ModNetworking.notifyPhotoCapture(player, photoData, isNewSpecies, isNewHighScore);
        }

        CobblemonSnap.LOGGER.info("SNAP: {} captured {} (score: {}, shiny: {}, new: {}, high score: {})",
                player.getName().getString(),
                pokemon.getSpecies().getName(),
                totalScore,
                pokemon.getShiny(),
                isNewSpecies,
                isNewHighScore);
    }
}
