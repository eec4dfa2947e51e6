// Stand-in for the host's net.minecraftforge.network.PacketDistributor: only the members that the mod calls.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Picks the clients a server packet goes to. */
public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>("PLAYER");
    /** Every player tracking the entity, not the entity itself. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>("TRACKING_ENTITY");
    /** Every player tracking the entity, and the entity itself if it is a player. */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>("TRACKING_ENTITY_AND_SELF");

    private final String name;

    private PacketDistributor(String name) {
        this.name = name;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(this, input.get());
    }

    @Override
    public String toString() {
        return name;
    }

    /** A distributor with its target. */
    public static class PacketTarget {
        private final PacketDistributor<?> distributor;
        private final Object target;

        PacketTarget(PacketDistributor<?> distributor, Object target) {
            this.distributor = distributor;
            this.target = target;
        }

        /**
         * Whether the local client receives it (always when no local player is set): a PLAYER
         * packet when addressed to the local player, a TRACKING_ENTITY one when the entity is
         * someone else (the local player is taken to be near), a TRACKING_ENTITY_AND_SELF one always.
         */
        public boolean reachesLocalClient(ServerPlayer localPlayer) {
            if (localPlayer == null || distributor == TRACKING_ENTITY_AND_SELF) return true;
            return distributor == PLAYER ? target == localPlayer : target != localPlayer;
        }

        @Override
        public String toString() {
            return distributor + "(" + target + ")";
        }
    }
}
