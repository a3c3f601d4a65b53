// Stand-in for Minecraft's texture registry: textures by location, registered and released.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Holds the textures that GUI blits can use. */
public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new HashMap<>();

    /** Registers a texture, closing any one it replaces. */
    public void register(ResourceLocation location, DynamicTexture texture) {
        DynamicTexture old = textures.put(location, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    /** The texture at this location, or null when none is registered. */
    public DynamicTexture getTexture(ResourceLocation location) {
        // Unregistered gives null; the real manager loads it from resources.
        return textures.get(location);
    }

    /** Drops and closes the texture at this location. */
    public void release(ResourceLocation location) {
        DynamicTexture texture = textures.remove(location);
        if (texture != null) {
            texture.close();
        }
    }
}
