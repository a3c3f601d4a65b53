// Stand-in for Minecraft's biome; levels only hand out its id.
package net.minecraft.world.level.biome;

public class Biome {
}
