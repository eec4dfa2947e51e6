// Stand-in for Epic Fight's yesman.epicfight.skill.guard.GuardSkill: the guard, held down to block hits from the front.
package yesman.epicfight.skill.guard;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import yesman.epicfight.api.utils.AttackResult;
import yesman.epicfight.gameasset.EpicFightSounds;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener.EventType;
import yesman.epicfight.world.entity.eventlistener.TakeDamageEvent;

/**
 * While held, a hit from an attacker in front is blocked (TAKE_DAMAGE_EVENT_ATTACK at priority 0)
 * for 1 stamina plus half its damage, with the clash sound; without that stamina the guard breaks
 * and the hit lands.
 */
public class GuardSkill extends Skill {
    private static final UUID EVENT_UUID = UUID.fromString("b422f7a0-f378-11eb-9a03-0242ac130003");

    public GuardSkill(ResourceLocation registryName) {
        super(registryName, Resource.NONE, 0.0F);
    }

    @Override
    public boolean isHoldable() {
        return true;
    }

    @Override
    public void onInitiate(SkillContainer container) {
        container.getExecutor().getEventListener().addEventListener(EventType.TAKE_DAMAGE_EVENT_ATTACK, EVENT_UUID,
                (TakeDamageEvent event) -> guard(event), 0);
    }

    @Override
    public void onRemoved(SkillContainer container) {
        container.getExecutor().getEventListener().removeListener(EventType.TAKE_DAMAGE_EVENT_ATTACK, EVENT_UUID);
    }

    private void guard(TakeDamageEvent event) {
        Player player = event.getPlayerPatch().getOriginal();
        Entity attacker = event.getDamageSource().m_7639_();
        if (event.getPlayerPatch().getHoldingSkill() != this || attacker == null) return;
        Vec3 toAttacker = attacker.m_20182_().m_82546_(player.m_20182_());
        if (new Vec3(toAttacker.f_82479_, 0.0D, toAttacker.f_82481_).m_82526_(player.m_20154_()) <= 0.0D) return;
        float cost = 1.0F + event.getDamage() * 0.5F;
        if (event.getPlayerPatch().getStamina() < cost) {
            event.getPlayerPatch().resetHolding();
            return;
        }
        event.getPlayerPatch().setStamina(event.getPlayerPatch().getStamina() - cost);
        event.setResult(AttackResult.ResultType.BLOCKED);
        player.m_9236_().m_5594_(null, player.m_20183_(), EpicFightSounds.CLASH.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        // The level's sound reaches the client (one process) and plays through its sound manager.
        Minecraft.m_91087_().m_91106_().m_120367_(new SimpleSoundInstance(EpicFightSounds.CLASH.getId(), 1.0F, 1.0F,
                player.m_20185_(), player.m_20186_(), player.m_20189_()));
    }
}
