package cobblemon.snap.client;

import cobblemon.snap.CobblemonSnap;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

public class PhotoTextureManager {
    /**
     * This is a static map with no lock. A photo id stays here until clearPhotoTexture or
     * clearCache removes it.
     */
    private static final Map<UUID, ResourceLocation> photoTextures = new HashMap<>();

    /**
     * Get texture for a photo by loading local PNG file
     *
     * @param photoId The photo's UUID
     * @return The ResourceLocation for the texture, or null if file doesn't exist
     */
    public static ResourceLocation getPhotoTexture(UUID photoId) {
        // Check cache first
        if (photoTextures.containsKey(photoId)) {
            return photoTextures.get(photoId);
        }

        // Load from local file
        if (!ScreenshotHelper.hasPhotoFile(photoId)) {
            return null;
        }

        NativeImage image = ScreenshotHelper.loadPhoto(photoId);
        if (image == null) {
            return null;
        }

        Minecraft mc = Minecraft.getInstance();

        // Create the texture here; only the registration is deferred to the main thread.
        DynamicTexture texture = new DynamicTexture(image);
        // The path is built from the photo id, so one photo always maps to the same texture
        // location.
        ResourceLocation textureLocation = ResourceLocation.fromNamespaceAndPath("cobblemon_snap", "photos/" + photoId.toString());

        // Registration runs later on the client thread, but the location is cached and returned
        // right away, so for a short time it may refer to a texture that is not registered yet.
        mc.execute(() -> {
            mc.getTextureManager().register(textureLocation, texture);
        });

        // Cache it
        photoTextures.put(photoId, textureLocation);
        CobblemonSnap.LOGGER.debug("SNAP: Loaded photo texture {}", photoId);

        return textureLocation;
    }

    /**
     * Clear all photo textures
     */
    public static void clearCache() {
        Minecraft mc = Minecraft.getInstance();
        for (Map.Entry<UUID, ResourceLocation> entry : photoTextures.entrySet()) {
            // Releases each texture directly on the calling thread, unlike clearPhotoTexture,
            // which posts the release to mc.execute.
            mc.getTextureManager().release(entry.getValue());
        }
        photoTextures.clear();
    }

    /**
     * Unload a specific photo texture from cache and release from texture manager
     */
    public static void clearPhotoTexture(UUID photoId) {
        // Removing the entry first means a later getPhotoTexture loads the file again instead of
        // returning a released location.
        ResourceLocation textureLocation = photoTextures.remove(photoId);
        if (textureLocation != null) {
            Minecraft mc = Minecraft.getInstance();
            mc.execute(() -> {
                mc.getTextureManager().release(textureLocation);
            });
            CobblemonSnap.LOGGER.debug("SNAP: Cleared photo texture from cache {}", photoId);
        }
    }

    /**
     * Check if photo exists in local storage
     *
     * @param photoId The photo's UUID
     * @return true if photo file exists locally
     */
    public static boolean hasPhoto(UUID photoId) {
        return ScreenshotHelper.hasPhotoFile(photoId);
    }

    /**
     * Same check as hasPhoto()
     */
    public static boolean hasPhotoFile(UUID photoId) {
        return ScreenshotHelper.hasPhotoFile(photoId);
    }
}
