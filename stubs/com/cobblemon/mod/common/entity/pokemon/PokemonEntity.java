// Stand-in for Cobblemon's com.cobblemon.mod.common.entity.pokemon.PokemonEntity (a Pokemon in the world).
package com.cobblemon.mod.common.entity.pokemon;

import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class PokemonEntity extends LivingEntity {
    private final Pokemon pokemon;
    private PoseType poseType = PoseType.STAND;

    public PokemonEntity(Level level, Pokemon pokemon) {
        super(level);
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public PoseType getCurrentPoseType() {
        return poseType;
    }

    public void setCurrentPoseType(PoseType poseType) {
        this.poseType = poseType;
    }
}
