// Stand-in for Epic Fight's yesman.epicfight.world.entity.ai.goal.AnimatedAttackGoal: only what Iron & Blood reaches.
package yesman.epicfight.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import yesman.epicfight.world.capabilities.entitypatch.MobPatch;

/**
 * The melee goal of an Epic Fight mob: with a live target within three blocks and no attack
 * playing, it plays the next attack animation of its combat behaviours at the target, and runs
 * while that animation plays.
 */
public class AnimatedAttackGoal<T extends MobPatch<?>> extends Goal {
    protected final T mobpatch;
    protected final CombatBehaviors combatBehaviors;

    public AnimatedAttackGoal(T mobpatch, CombatBehaviors combatBehaviors) {
        this.mobpatch = mobpatch;
        this.combatBehaviors = combatBehaviors;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity target = mobpatch.getOriginal().m_5448_();
        return target != null && target.m_6084_() && mobpatch.getOriginal().m_20280_(target) <= 9.0D
                && !mobpatch.isAttacking();
    }

    @Override
    public boolean m_8045_() {
        return mobpatch.isAttacking();
    }

    @Override
    public void m_8056_() {
        mobpatch.playAttack(combatBehaviors.nextBehavior(), mobpatch.getOriginal().m_5448_());
    }

    @Override
    public void m_8037_() {
        Mob mob = mobpatch.getOriginal();
        if (mob.m_5448_() != null) mob.m_21563_().m_24960_(mob.m_5448_(), 30.0F, 30.0F);
    }
}
