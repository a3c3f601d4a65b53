// Stand-in for Cobblemon's com.cobblemon.mod.common.api.Priority (event subscriber ordering).
package com.cobblemon.mod.common.api;

/** Subscribers with an earlier constant run first. */
public enum Priority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
