// Stand-in for Epic Fight's yesman.epicfight.api.animation.Animator: what the server and client animators share.
package yesman.epicfight.api.animation;

import com.mojang.datafixers.util.Pair;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public abstract class Animator {
    protected final LivingEntityPatch<?> entitypatch;

    protected Animator(LivingEntityPatch<?> entitypatch) {
        this.entitypatch = entitypatch;
    }

    public abstract void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTime);

    /** Stops the animation wherever it plays; whether it was playing. */
    public abstract boolean stopPlaying(AssetAccessor<?> animation);

    /** The player of the main animation with that animation, when it is of the given type; else null. */
    public abstract <T> Pair<AnimationPlayer, T> findFor(Class<T> type);

    public abstract void tick();
}
