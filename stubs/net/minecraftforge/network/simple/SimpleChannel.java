// Stand-in for Forge 1.20.1 net.minecraftforge.network.simple.SimpleChannel: indexed messages, delivered in memory between the local client and server.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public final class SimpleChannel {
    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new ConcurrentHashMap<>();
    private final Map<Class<?>, Message<?>> byType = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
        registerMessage(index, type, encoder, decoder, consumer, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> consumer,
                                    Optional<NetworkDirection> direction) {
        if (index < 0 || index > 255) {
            throw new IllegalArgumentException("Message index " + index + " does not fit the discriminator byte");
        }
        Message<M> message = new Message<>(index, type, encoder, decoder, consumer, direction.orElse(null));
        if (byIndex.putIfAbsent(index, message) != null) {
            throw new IllegalArgumentException("Duplicate message index " + index + " on channel " + name);
        }
        if (byType.putIfAbsent(type, message) != null) {
            throw new IllegalArgumentException("Duplicate message type " + type.getName() + " on channel " + name);
        }
    }

    /** Client to server: handled at once by the server for the local client's player. */
    public void sendToServer(Object message) {
        ServerPlayer sender = LocalConnection.serverPlayer();
        if (sender == null) {
            throw new IllegalStateException("Cannot send " + message.getClass().getName() + ": the client is not connected");
        }
        // Forge writes this packet to the connection and lets the server decode it on its network
        // thread, but this stub encodes, decodes and handles it at once on the calling thread.
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, true);
    }

    /** Server to client: only the local client's player receives; packets for other players leave this JVM. */
    public void send(PacketDistributor.PacketTarget target, Object message) {
        ServerPlayer local = LocalConnection.serverPlayer();
        for (ServerPlayer player : target.getPlayers()) {
            // Packets for any player other than the local one are encoded and then dropped here,
            // whereas Forge writes them to each target player's connection.
            deliver(message, target.getDirection(), null, player != null && player == local);
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(Object message, NetworkDirection direction, @Nullable ServerPlayer sender, boolean handle) {
        Message<Object> sent = (Message<Object>) byType.get(message.getClass());
        if (sent == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        }
        if (sent.direction() != null && sent.direction() != direction) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is registered for "
                    + sent.direction() + ", not " + direction);
        }
        ByteBuf bytes = Unpooled.buffer();
        bytes.writeByte(sent.index());
        FriendlyByteBuf buf = new FriendlyByteBuf(bytes);
        sent.encoder().accept(message, buf);
        if (!handle) {
            return;
        }
        Message<Object> received = (Message<Object>) byIndex.get((int) bytes.readUnsignedByte());
        Object decoded = received.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        received.consumer().accept(decoded, () -> context);
    }

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> consumer,
                              @Nullable NetworkDirection direction) {
    }
}
