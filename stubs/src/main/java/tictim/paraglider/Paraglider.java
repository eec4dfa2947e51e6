// Stand-in for Paraglider's @Mod class (mod id paraglider): its stamina wheel on the HUD.
package tictim.paraglider;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import tictim.paraglider.api.stamina.Stamina;

/** The stamina wheel draws the local player's Paraglider stamina beside the crosshair. */
@Mod("paraglider")
public class Paraglider {
    public Paraglider() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(EventPriority.NORMAL, false,
                RegisterGuiOverlaysEvent.class, event -> event.registerAboveAll("stamina_wheel", (gui, graphics, tick, width, height) -> {
                    Minecraft minecraft = Minecraft.m_91087_();
                    if (minecraft.f_91074_ == null) return;
                    Stamina stamina = Stamina.get(minecraft.f_91074_);
                    graphics.m_280056_(minecraft.f_91062_, "Paraglider stamina " + stamina.stamina() + "/" + stamina.maxStamina(),
                            width / 2 + 10, height / 2 - 4, 0x30FF30, true);
                }));
    }
}
