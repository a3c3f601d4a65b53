/*
 * Holds one task's progress counter plus its completion and claim flags. It encodes itself as the
 * id, a 4-byte progress value, then two one-byte flags, which read consumes in that same order.
 */
package cobblemon.snap.network;

import net.minecraft.network.FriendlyByteBuf;

public record TaskProgressData(
        String taskId,
        int progress,
        boolean completed,
        boolean rewardClaimed
) {
    public void write(FriendlyByteBuf buf) {
        buf.writeUtf(taskId);
        buf.writeInt(progress);
        buf.writeBoolean(completed);
        buf.writeBoolean(rewardClaimed);
    }

    public static TaskProgressData read(FriendlyByteBuf buf) {
        String taskId = buf.readUtf();
        int progress = buf.readInt();
        boolean completed = buf.readBoolean();
        boolean rewardClaimed = buf.readBoolean();
        return new TaskProgressData(taskId, progress, completed, rewardClaimed);
    }
}
