/*
 * Network payload carrying one task ID string, registered as cobblemon_snap:collect_task_items and
 * encoded by CODEC through write and read.
 */
package cobblemon.snap.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CollectTaskItemsPacket(String taskId) implements CustomPacketPayload {
    
    public static final Type<CollectTaskItemsPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("cobblemon_snap", "collect_task_items")
    );
    
    public static final StreamCodec<FriendlyByteBuf, CollectTaskItemsPacket> CODEC = 
        StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
        );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    /**
     * The ID goes out as a length-prefixed UTF-8 string, which is what read expects back; changing
     * one side without the other breaks decoding.
     */
    public static void write(FriendlyByteBuf buf, CollectTaskItemsPacket packet) {
        buf.writeUtf(packet.taskId);
    }
    
    public static CollectTaskItemsPacket read(FriendlyByteBuf buf) {
        return new CollectTaskItemsPacket(buf.readUtf());
    }
}
