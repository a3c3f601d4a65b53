// Stand-in for Minecraft's living entity: an entity with a brain.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Brain<LivingEntity> brain = new Brain<>();

    protected LivingEntity(Level level) {
        super(level);
    }

    public Brain<?> getBrain() {
        return brain;
    }
}
