// Stand-in for Epic Fight's yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch: a server player's patch.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import yesman.epicfight.api.utils.AttackResult;
import yesman.epicfight.gameasset.Animations;
import yesman.epicfight.world.entity.eventlistener.BasicAttackEvent;
import yesman.epicfight.world.entity.eventlistener.ModifyBaseDamageEvent;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener.EventType;
import yesman.epicfight.world.entity.eventlistener.TakeDamageEvent;

/** The server player's patch: its attacks in Epic Fight mode and the hits it takes go through its event listener. */
public class ServerPlayerPatch extends PlayerPatch<ServerPlayer> {
    public ServerPlayerPatch(ServerPlayer original) {
        super(original);
    }

    /**
     * An attack in Epic Fight mode, one at a time: BASIC_ATTACK_EVENT (cancelling it stops the
     * attack), then the attack animation aimed at the target.
     */
    public void basicAttack(LivingEntity target) {
        if (isAttacking() || getEventListener().triggerEvents(EventType.BASIC_ATTACK_EVENT, new BasicAttackEvent(this))) {
            return;
        }
        playAttack(Animations.SWORD_AUTO1, target);
    }

    /**
     * The attack's contact: its base damage (the attack damage attribute) goes through
     * MODIFY_DAMAGE_EVENT and the modifiers attached there; a hit with nothing to deal does not land.
     */
    @Override
    public void onContact() {
        if (attackTarget == null || !attackTarget.m_6084_()) return;
        ModifyBaseDamageEvent event = new ModifyBaseDamageEvent(this, (float) original.m_21133_(Attributes.f_22281_));
        getEventListener().triggerEvents(EventType.MODIFY_DAMAGE_EVENT, event);
        float damage = event.getModifiedDamage();
        if (damage > 0.0F) {
            attackTarget.m_6469_(original.m_269291_().m_269075_(original), damage);
        }
    }

    /** A hit about to land on the player: TAKE_DAMAGE_EVENT_ATTACK. Returns whether it was blocked. */
    public boolean onAttacked(DamageSource source, float amount) {
        TakeDamageEvent event = new TakeDamageEvent(this, source, amount);
        getEventListener().triggerEvents(EventType.TAKE_DAMAGE_EVENT_ATTACK, event);
        return event.getResult() == AttackResult.ResultType.BLOCKED;
    }
}
