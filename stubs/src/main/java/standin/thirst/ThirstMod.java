// Stand-in for Thirst Was Taken's @Mod class (mod id thirst): its mod id and thirst bar.
package standin.thirst;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** The thirst bar takes the next status row right of the hotbar, above the food bar. */
@Mod("thirst")
public class ThirstMod {
    public ThirstMod() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(EventPriority.NORMAL, false, RegisterGuiOverlaysEvent.class,
                event -> event.registerAbove(VanillaGuiOverlay.FOOD_LEVEL.id(), "thirst_level", (gui, graphics, tick, width, height) -> {
                    graphics.m_280056_(Minecraft.m_91087_().f_91062_, "Thirst Was Taken thirst", width / 2 + 10, height - gui.rightHeight, 0x3F76E4, true);
                    gui.rightHeight += 10;
                }));
    }
}
