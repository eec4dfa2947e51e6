// Stand-in for the host's net.minecraftforge.network.NetworkEvent: only the members that the mod calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    /** The receiving side's view of one packet: its sender (server side only) and its handled flag. */
    public static class Context {
        private final boolean toServer;
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(boolean toServer, ServerPlayer sender) {
            this.toServer = toServer;
            this.sender = sender;
        }

        /** Host: true for a client-to-server packet. */
        public boolean isToServer() {
            return toServer;
        }

        /** The sending player for a client-to-server packet, else null. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** The host is single-threaded: the work runs at once, as on the main thread. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) {
            packetHandled = handled;
        }
    }
}
