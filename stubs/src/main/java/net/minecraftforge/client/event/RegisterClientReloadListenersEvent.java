// Stand-in for the host's net.minecraftforge.client.event.RegisterClientReloadListenersEvent: only the members that the mod calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    public final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(ResourceManagerReloadListener reloadListener) {
        // Only listed here; Forge registers it with the resource manager.
        listeners.add(reloadListener);
    }
}
