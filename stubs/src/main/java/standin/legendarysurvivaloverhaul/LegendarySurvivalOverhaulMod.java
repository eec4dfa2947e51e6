// Stand-in for Legendary Survival Overhaul's @Mod class (mod id legendarysurvivaloverhaul): its mod id and thirst bar.
package standin.legendarysurvivaloverhaul;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** The thirst bar takes the next status row right of the hotbar, above the food bar. */
@Mod("legendarysurvivaloverhaul")
public class LegendarySurvivalOverhaulMod {
    public LegendarySurvivalOverhaulMod() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(EventPriority.NORMAL, false, RegisterGuiOverlaysEvent.class,
                event -> event.registerAbove(VanillaGuiOverlay.FOOD_LEVEL.id(), "thirst", (gui, graphics, tick, width, height) -> {
                    graphics.m_280056_(Minecraft.m_91087_().f_91062_, "LSO thirst", width / 2 + 10, height - gui.rightHeight, 0x3F76E4, true);
                    gui.rightHeight += 10;
                }));
    }
}
