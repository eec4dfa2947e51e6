// Stand-in for the host's net.minecraftforge.network.simple.SimpleChannel: only the members that the mod calls.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * A channel with its registered messages. Sending encodes the message into a FriendlyByteBuf,
 * decodes it and runs the handler on the receiving side, in this process (single player).
 */
public class SimpleChannel {
    /** Host: the local player's server-side self, the sender of sendToServer and the PLAYER target that reaches the client. */
    public static ServerPlayer localServerPlayer;
    /** Host: every packet delivered, as "TO_CLIENT Name" / "TO_SERVER Name", in order. */
    public static final List<String> DELIVERED = Collections.synchronizedList(new ArrayList<>());

    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        for (Message<?> m : messages.values())
            if (m.index() == index) throw new IllegalArgumentException("Duplicate message index " + index + " on " + name);
        messages.put(type, new Message<>(index, encoder, decoder, handler));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.reachesLocalClient(localServerPlayer)) deliver(message, new NetworkEvent.Context(false, null));
    }

    public <M> void sendToServer(M message) {
        deliver(message, new NetworkEvent.Context(true, localServerPlayer));
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context context) {
        Message<M> registered = (Message<M>) messages.get(message.getClass());
        if (registered == null)
            throw new IllegalArgumentException("Unregistered message " + message.getClass().getName() + " on " + name);
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        registered.encoder().accept(message, buffer);
        M received = registered.decoder().apply(buffer);
        DELIVERED.add((context.isToServer() ? "TO_SERVER " : "TO_CLIENT ") + message.getClass().getSimpleName());
        registered.handler().accept(received, () -> context);
    }
}
