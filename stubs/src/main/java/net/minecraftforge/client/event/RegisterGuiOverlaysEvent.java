// Stand-in for the host's net.minecraftforge.client.event.RegisterGuiOverlaysEvent: only the members that the mod calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

/** Collects HUD overlays of every mod in drawing order, starting from the vanilla ones. */
public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    /** Every overlay id, bottom first. */
    public final List<ResourceLocation> order = new ArrayList<>();
    /** The overlays the mod registered. */
    public final Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();
    /** Host: the id of the mod whose listener is running, which prefixes each overlay id it registers. */
    public String namespace;

    public RegisterGuiOverlaysEvent() {
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            order.add(overlay.id());
        }
    }

    public void registerBelowAll(String id, IGuiOverlay overlay) {
        register(0, id, overlay);
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        register(order.size(), id, overlay);
    }

    /** @throws IllegalStateException if {@code other} is not a registered overlay */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) {
        int index = order.indexOf(other);
        if (index < 0) {
            throw new IllegalStateException("Attempted to order against an unregistered overlay: " + other);
        }
        register(index + 1, id, overlay);
    }

    private void register(int index, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(namespace, id);
        if (overlays.containsKey(key)) {
            throw new IllegalArgumentException("Overlay already registered: " + key);
        }
        order.add(index, key);
        overlays.put(key, overlay);
    }
}
