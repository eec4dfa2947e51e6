// Stand-in for ParCool's @Mod class (mod id parcool): its action flow ticked with each player and its stamina HUD.
package com.alrex.parcool;

import com.alrex.parcool.api.client.gui.ParCoolHUDEvent;
import com.alrex.parcool.common.action.PlayerActions;
import com.alrex.parcool.common.capability.IStamina;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Ticks each player's actions at the start of its tick; its HUD draws the local player's stamina. */
@Mod("parcool")
public class ParCool {
    public ParCool() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, event -> {
            if (event.phase == TickEvent.Phase.START) PlayerActions.of(event.player).tick();
        });
        FMLJavaModLoadingContext.get().getModEventBus().addListener(EventPriority.NORMAL, false,
                RegisterGuiOverlaysEvent.class, event -> event.registerAboveAll("stamina_hud", (gui, graphics, tick, width, height) -> {
                    Minecraft minecraft = Minecraft.m_91087_();
                    if (minecraft.f_91074_ == null || MinecraftForge.EVENT_BUS.post(new ParCoolHUDEvent.RenderEvent())) return;
                    IStamina stamina = IStamina.get(minecraft.f_91074_);
                    graphics.m_280056_(minecraft.f_91062_, "ParCool stamina " + stamina.get() + "/" + stamina.getActualMaxStamina(),
                            width - 100, height - 60, 0xFFD000, true);
                }));
    }
}
