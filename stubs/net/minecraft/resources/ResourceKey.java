// Stand-in for Minecraft's registry key: the id of a registered thing.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<T> of(String id) {
        return new ResourceKey<>(ResourceLocation.parse(id));
    }
}
