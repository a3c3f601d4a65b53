// Stand-in for NeoForge's payload registrar: each payload's codec and handler, by id and direction.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private record Registration<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec,
                                                              IPayloadHandler<T> handler) {
        /** Encodes the payload, decodes it as the other side would and hands the copy to the handler. */
        @SuppressWarnings("unchecked")
        void deliver(CustomPacketPayload payload, Player receiver) {
            FriendlyByteBuf wire = new FriendlyByteBuf();
            codec.encode(wire, (T) payload);
            T received = codec.decode(wire);
            if (wire.readableBytes() != 0) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + wire.readableBytes() + " bytes unread");
            }
            // The handler runs inside the sender's call, before sendToServer or sendToPlayer
            // returns, whereas in NeoForge the receiving side handles the packet later, after it
            // arrives.
            handler.handle(received, () -> receiver);
        }
    }

    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();
    private static final Map<ResourceLocation, Registration<?>> TO_CLIENT = new HashMap<>();

    /**
     * The version string is ignored in this stub, unlike NeoForge, which uses it when checking
     * payload compatibility between the two sides.
     */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(TO_SERVER, type, new Registration<>(codec, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(TO_CLIENT, type, new Registration<>(codec, handler));
    }

    private PayloadRegistrar add(Map<ResourceLocation, Registration<?>> direction, CustomPacketPayload.Type<?> type,
                                 Registration<?> registration) {
        if (direction.put(type.id(), registration) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
        return this;
    }

    /** Sends a payload across the stand-in wire to the receiving side's player. */
    public static void deliver(boolean toServer, CustomPacketPayload payload, Player receiver) {
        Registration<?> registration = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        registration.deliver(payload, receiver);
    }
}
