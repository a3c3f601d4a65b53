// Stand-in for Cobblemon's com.cobblemon.mod.common.api.spawning.detail.SpawnPool.
package com.cobblemon.mod.common.api.spawning.detail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpawnPool {
    private final List<SpawnDetail> details = new ArrayList<>();

    public List<SpawnDetail> getDetails() {
        return Collections.unmodifiableList(details);
    }

    public void addDetail(SpawnDetail detail) {
        details.add(detail);
    }
}
