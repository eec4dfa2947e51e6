// Stand-in for Epic Fight's yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch: only what Iron & Blood reaches.
package yesman.epicfight.world.capabilities.entitypatch;

import com.mojang.datafixers.util.Pair;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.ServerAnimator;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.client.animation.ClientAnimator;

/**
 * A living entity's patch: its animator (a ServerAnimator on the server, a ClientAnimator on the
 * client), advanced each tick, and the target of the attack animation it plays.
 */
public abstract class LivingEntityPatch<T extends LivingEntity> extends EntityPatch<T> {
    protected final Animator animator;
    protected LivingEntity attackTarget;

    protected LivingEntityPatch(T original) {
        super(original);
        this.animator = original.m_9236_().f_46443_ ? new ClientAnimator(this) : new ServerAnimator(this);
    }

    public Animator getAnimator() {
        return animator;
    }

    public ClientAnimator getClientAnimator() {
        return animator instanceof ClientAnimator clientAnimator ? clientAnimator : null;
    }

    /** Starts an attack animation aimed at the target; its hit lands when the animation reaches its contact. */
    public void playAttack(AssetAccessor<? extends AttackAnimation> animation, LivingEntity target) {
        attackTarget = target;
        animator.playAnimation(animation, 0.0F);
    }

    /** Whether an attack animation is playing. */
    public boolean isAttacking() {
        Pair<AnimationPlayer, AssetAccessor> playing = animator.findFor(AssetAccessor.class);
        return playing != null && playing.getFirst().getRealAnimation().get() instanceof AttackAnimation;
    }

    /** The attack's contact: the hit on its target, as the entity's melee hit. */
    public void onContact() {
        if (attackTarget != null && attackTarget.m_6084_() && original instanceof Mob mob) {
            mob.m_7327_(attackTarget);
        }
    }

    @Override
    public void tick() {
        animator.tick();
    }
}
