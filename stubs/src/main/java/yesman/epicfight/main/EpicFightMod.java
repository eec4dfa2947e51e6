// Stand-in for Epic Fight's @Mod class (mod id epicfight): registers what the other stand-in classes need.
package yesman.epicfight.main;

import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import yesman.epicfight.client.events.ClientEvents;
import yesman.epicfight.events.EntityEvents;
import yesman.epicfight.gameasset.EpicFightSounds;

/** Epic Fight: its sounds, the entity patch capability with its events, and the client's stamina bar and player render. */
@Mod("epicfight")
public class EpicFightMod {
    public EpicFightMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        EpicFightSounds.SOUNDS.register(modBus);
        modBus.addListener(EventPriority.NORMAL, false, RegisterCapabilitiesEvent.class, EntityEvents::registerCapabilities);
        modBus.addListener(EventPriority.NORMAL, false, RegisterGuiOverlaysEvent.class, ClientEvents::registerGuiOverlays);
        MinecraftForge.EVENT_BUS.register(EntityEvents.class);
        MinecraftForge.EVENT_BUS.register(ClientEvents.class);
    }
}
