/*
 * Network payload carrying one task ID string, registered as cobblemon_snap:claim_task_reward and
 * encoded by CODEC through write and read.
 */
package cobblemon.snap.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClaimTaskRewardPacket(String taskId) implements CustomPacketPayload {
    
    public static final Type<ClaimTaskRewardPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("cobblemon_snap", "claim_task_reward")
    );
    
    public static final StreamCodec<FriendlyByteBuf, ClaimTaskRewardPacket> CODEC = 
        StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
        );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    /**
     * writeUtf prefixes the string with its length, which is how readUtf knows where the ID ends;
     * write and read must stay symmetric.
     */
    public static void write(FriendlyByteBuf buf, ClaimTaskRewardPacket packet) {
        buf.writeUtf(packet.taskId);
    }
    
    public static ClaimTaskRewardPacket read(FriendlyByteBuf buf) {
        return new ClaimTaskRewardPacket(buf.readUtf());
    }
}
