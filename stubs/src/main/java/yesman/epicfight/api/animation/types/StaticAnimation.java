// Stand-in for Epic Fight's yesman.epicfight.api.animation.types.StaticAnimation: an animation with its length.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

public class StaticAnimation {
    private final float totalTime;

    public StaticAnimation(float totalTime) {
        this.totalTime = totalTime;
    }

    public float getTotalTime() {
        return totalTime;
    }

    /** What the animation does as its time passes from prevElapsed to elapsed (seconds). */
    public void tick(LivingEntityPatch<?> patch, float prevElapsed, float elapsed) {
    }
}
