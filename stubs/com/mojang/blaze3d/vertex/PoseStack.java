// Stand-in for Mojang's matrix stack, as GUI code uses it: push, pop, translate, scale.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

/** A stack of transforms; the top one applies to what GuiGraphics draws. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.add(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        poses.addLast(new Pose(new Matrix4f(last().pose())));
    }

    /** Fails when nothing is left to pop. */
    public void popPose() {
        poses.removeLast();
    }

    public void translate(double x, double y, double z) {
        last().pose().translate((float) x, (float) y, (float) z);
    }

    /**
     * Scales only the pose matrix; the real one also scales the normals.
     */
    public void scale(float x, float y, float z) {
        last().pose().scale(x, y, z);
    }

    public Pose last() {
        return poses.getLast();
    }

    /** One entry of the stack. */
    public record Pose(Matrix4f pose) {
    }
}
