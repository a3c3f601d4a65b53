// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.model.actor.EntityBackedBattleActor.
package com.cobblemon.mod.common.api.battles.model.actor;

import net.minecraft.world.entity.LivingEntity;

/** An actor that stands for an entity in the world (a player, or a wild Pokemon entity). */
public class EntityBackedBattleActor<T extends LivingEntity> extends BattleActor {
    private final T entity;

    public EntityBackedBattleActor(ActorType type, T entity) {
        super(type);
        this.entity = entity;
    }

    public T getEntity() {
        return entity;
    }
}
