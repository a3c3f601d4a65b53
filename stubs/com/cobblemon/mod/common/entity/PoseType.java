// Stand-in for Cobblemon's com.cobblemon.mod.common.entity.PoseType (the pose a Pokemon model is in).
package com.cobblemon.mod.common.entity;

/**
 * Cobblemon's pose type has further values, such as the shoulder poses, that are not listed here.
 */
public enum PoseType { STAND, WALK, SLEEP, HOVER, FLY, FLOAT, SWIM, PROFILE }
