/*
 * Empty payload whose only meaning is its type, cobblemon_snap:open_snapdex;
 * ModNetworking.openSnapdex sends it right after a snapdex sync.
 */
package cobblemon.snap.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenSnapdexPacket() implements CustomPacketPayload {
    
    public static final Type<OpenSnapdexPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("cobblemon_snap", "open_snapdex")
    );
    
    public static final StreamCodec<FriendlyByteBuf, OpenSnapdexPacket> CODEC = 
        StreamCodec.of(
            (buf, packet) -> write(buf, packet),
            buf -> read(buf)
        );
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    /**
     * Nothing is written, so only the type goes on the wire, and read simply builds a fresh empty
     * record.
     */
    public static void write(FriendlyByteBuf buf, OpenSnapdexPacket packet) {
    }
    
    public static OpenSnapdexPacket read(FriendlyByteBuf buf) {
        return new OpenSnapdexPacket();
    }
}
