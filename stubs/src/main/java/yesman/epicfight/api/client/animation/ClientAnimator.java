// Stand-in for Epic Fight's yesman.epicfight.api.client.animation.ClientAnimator: only what Iron & Blood reaches.
package yesman.epicfight.api.client.animation;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import yesman.epicfight.api.animation.AnimationPlayer;
import yesman.epicfight.api.animation.Animator;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** The client's animator: a base layer (the animations played) and a composite layer (the living motion). */
public class ClientAnimator extends Animator {
    private final Layer baseLayer = new Layer();
    private final Layer compositeLayer = new Layer();

    public ClientAnimator(LivingEntityPatch<?> entitypatch) {
        super(entitypatch);
    }

    public Iterable<Layer> getAllLayers() {
        return List.of(baseLayer, compositeLayer);
    }

    /**
     * The transition time is ignored and the animation always starts at once on the base layer;
     * Epic Fight's client animator blends into it over that time.
     */
    @Override
    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTime) {
        baseLayer.animationPlayer.setPlayAnimation(animation);
    }

    @Override
    public boolean stopPlaying(AssetAccessor<?> animation) {
        boolean stopped = false;
        for (Layer layer : getAllLayers()) {
            if (animation != null && layer.animationPlayer.getRealAnimation() == animation) {
                layer.animationPlayer.reset();
                stopped = true;
            }
        }
        return stopped;
    }

    /** Drops the composite layer's motion. */
    public void resetCompositeMotion() {
        compositeLayer.animationPlayer.reset();
    }

    @Override
    public <T> Pair<AnimationPlayer, T> findFor(Class<T> type) {
        Object playing = baseLayer.animationPlayer.getRealAnimation();
        return type.isInstance(playing) ? new Pair<>(baseLayer.animationPlayer, type.cast(playing)) : null;
    }

    @Override
    public void tick() {
        for (Layer layer : getAllLayers()) layer.animationPlayer.tick(entitypatch);
    }
}
