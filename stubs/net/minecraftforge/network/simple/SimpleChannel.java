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

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id) {
        return new MessageBuilder<>(this, type, id, null);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Client to server: handled at once by the server for the local client's player. */
    public void sendToServer(Object message) {
        ServerPlayer sender = LocalConnection.serverPlayer();
        if (sender == null) {
            throw new IllegalStateException("Cannot send " + message.getClass().getName() + ": the client is not connected");
        }
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender, true);
    }

    /** Server to client: only the local client's player receives; packets for other players leave this JVM. */
    public void send(PacketDistributor.PacketTarget target, Object message) {
        ServerPlayer local = LocalConnection.serverPlayer();
        for (ServerPlayer player : target.getPlayers()) {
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

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int id, @Nullable NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs through enqueueWork and the packet is marked handled, as Forge does. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (message, context) -> {
                context.get().enqueueWork(() -> handler.accept(message, context));
                context.get().setPacketHandled(true);
            };
            return this;
        }

        public MessageBuilder<M> consumerNetworkThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = handler;
            return this;
        }

        public void add() {
            channel.registerMessage(id, type, encoder == null ? (message, buf) -> { } : encoder, decoder,
                    consumer, Optional.ofNullable(direction));
        }
    }
}
