// Stand-in for Cobblemon's com.cobblemon.mod.common.api.battles.model.actor.BattleActor (one side of a battle).
package com.cobblemon.mod.common.api.battles.model.actor;

public class BattleActor {
    private final ActorType type;

    public BattleActor(ActorType type) {
        this.type = type;
    }

    public ActorType getType() {
        return type;
    }
}
