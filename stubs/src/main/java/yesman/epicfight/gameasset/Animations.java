// Stand-in for Epic Fight's yesman.epicfight.gameasset.Animations: the animations the stand-in plays.
package yesman.epicfight.gameasset;

import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

/**
 * A player's attack (0.6 s: wind-up from 0.05, hit at 0.25, recovery 0.35 to 0.55), a zombie's
 * attack (1 s: wind-up from 0.1, hit at 0.5, recovery 0.6 to 0.9) and the guard's hit reaction.
 */
public final class Animations {
    public static final AssetAccessor<AttackAnimation> SWORD_AUTO1 = accessor(new AttackAnimation(0.6F,
            new AttackAnimation.Phase(0.0F, 0.05F, 0.25F, 0.35F, 0.55F, 0.6F)));
    public static final AssetAccessor<AttackAnimation> ZOMBIE_ATTACK1 = accessor(new AttackAnimation(1.0F,
            new AttackAnimation.Phase(0.0F, 0.1F, 0.5F, 0.6F, 0.9F, 1.0F)));
    public static final AssetAccessor<StaticAnimation> SWORD_GUARD_HIT = accessor(new StaticAnimation(0.4F));

    private Animations() {
    }

    private static <A> AssetAccessor<A> accessor(A animation) {
        return () -> animation;
    }
}
