// Stand-in for Epic Fight's yesman.epicfight.api.animation.AnimationPlayer: only what Iron & Blood reaches.
package yesman.epicfight.api.animation;

import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** Plays one animation: which, and the seconds elapsed (a tick is 1/20 s); empty when it ends. */
public class AnimationPlayer {
    private AssetAccessor<? extends StaticAnimation> playing;
    private float elapsedTime;

    public float getElapsedTime() {
        return elapsedTime;
    }

    /** The animation playing, or null. */
    public AssetAccessor<? extends StaticAnimation> getRealAnimation() {
        return playing;
    }

    public void setPlayAnimation(AssetAccessor<? extends StaticAnimation> animation) {
        playing = animation;
        elapsedTime = 0.0F;
    }

    public void reset() {
        playing = null;
        elapsedTime = 0.0F;
    }

    /** One tick: the time advances, the animation acts on it, and it ends at its total time. */
    public void tick(LivingEntityPatch<?> patch) {
        if (playing == null) return;
        float prevElapsed = elapsedTime;
        elapsedTime += 0.05F;
        StaticAnimation animation = playing.get();
        animation.tick(patch, prevElapsed, elapsedTime);
        if (playing != null && elapsedTime >= animation.getTotalTime()) reset();
    }
}
