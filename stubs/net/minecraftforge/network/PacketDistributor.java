// Stand-in for Forge 1.20.1 net.minecraftforge.network.PacketDistributor: picks the players a server packet goes to.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> List.of(player.get()));

    private final Function<Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(NetworkDirection.PLAY_TO_CLIENT, () -> targets.apply(input));
    }

    /**
     * Unlike Forge's PacketTarget, which sends each packet itself through a stored consumer, this
     * stub only keeps the direction and recomputes the receiving players on every getPlayers call.
     */
    public static final class PacketTarget {
        private final NetworkDirection direction;
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(NetworkDirection direction, Supplier<List<ServerPlayer>> players) {
            this.direction = direction;
            this.players = players;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The receiving players, worked out at send time. */
        public List<ServerPlayer> getPlayers() {
            return players.get();
        }
    }
}
