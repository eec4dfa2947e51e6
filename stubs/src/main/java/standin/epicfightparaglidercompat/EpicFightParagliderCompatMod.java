// Stand-in for Epic Fight × Paraglider's @Mod class (mod id epicfightparaglidercompat): its mod id and Epic Fight's dodge paid with Paraglider stamina.
package standin.epicfightparaglidercompat;

import java.util.UUID;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import tictim.paraglider.api.stamina.Stamina;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener.EventType;
import yesman.epicfight.world.entity.eventlistener.SkillConsumeEvent;

/**
 * A player's Epic Fight skills that pay with stamina pay with Paraglider's instead: the same share
 * of its wheel, refused when the wheel is short; Epic Fight's own stamina is left alone.
 */
@Mod("epicfightparaglidercompat")
public class EpicFightParagliderCompatMod {
    private static final UUID LISTENER = UUID.fromString("6f1d3c52-0b7e-4d55-9c3a-2a7f8e4b9d10");

    public EpicFightParagliderCompatMod() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, EntityJoinLevelEvent.class, event -> {
            PlayerPatch<?> patch = event.getEntity() instanceof Player player ? EpicFightCapabilities.getPlayerPatch(player) : null;
            if (patch != null) patch.getEventListener().addEventListener(EventType.SKILL_CONSUME_EVENT, LISTENER,
                    (SkillConsumeEvent consume) -> payWithParaglider(patch, consume), 0);
        });
    }

    private static void payWithParaglider(PlayerPatch<?> patch, SkillConsumeEvent event) {
        if (event.getResourceType() != Skill.Resource.STAMINA) return;
        Stamina stamina = Stamina.get(patch.getOriginal());
        int cost = Math.round(event.getAmount() / patch.getMaxStamina() * stamina.maxStamina());
        if (stamina.stamina() < cost) {
            event.setCanceled(true);
            return;
        }
        stamina.spend(cost);
        event.setAmount(0.0F);
    }
}
