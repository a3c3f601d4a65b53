// Stand-in for Cobblemon's client model state com.cobblemon.mod.common.client.render.models.blockbench.FloatingState.
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.Set;

/** Holds the aspects a model is drawn with; no model is drawn in the stand-in host. */
public class FloatingState {
    private Set<String> currentAspects = Set.of();

    public void setCurrentAspects(Set<String> currentAspects) {
        this.currentAspects = currentAspects;
    }
}
