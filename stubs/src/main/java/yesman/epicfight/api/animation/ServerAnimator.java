// Stand-in for Epic Fight's yesman.epicfight.api.animation.ServerAnimator: only what Iron & Blood reaches.
package yesman.epicfight.api.animation;

import com.mojang.datafixers.util.Pair;
import net.minecraft.server.level.ServerPlayer;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.network.EpicFightNetworkManager;
import yesman.epicfight.network.server.SPPlayAnimation;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** The server's animator: one animation at a time; a player's is also played by its client. */
public class ServerAnimator extends Animator {
    private final AnimationPlayer animationPlayer = new AnimationPlayer();

    public ServerAnimator(LivingEntityPatch<?> entitypatch) {
        // The new animation replaces the old one without any end or begin call on either, though
        // Epic Fight's server animator makes both calls.
        super(entitypatch);
    }

    @Override
    public void playAnimation(AssetAccessor<? extends StaticAnimation> animation, float transitionTime) {
        animationPlayer.setPlayAnimation(animation);
        if (entitypatch.getOriginal() instanceof ServerPlayer player) {
            EpicFightNetworkManager.sendToPlayer(new SPPlayAnimation(animation), player);
        }
    }

    @Override
    public boolean stopPlaying(AssetAccessor<?> animation) {
        if (animation == null || animationPlayer.getRealAnimation() != animation) return false;
        animationPlayer.reset();
        return true;
    }

    @Override
    public <T> Pair<AnimationPlayer, T> findFor(Class<T> type) {
        Object playing = animationPlayer.getRealAnimation();
        return type.isInstance(playing) ? new Pair<>(animationPlayer, type.cast(playing)) : null;
    }

    @Override
    public void tick() {
        animationPlayer.tick(entitypatch);
    }
}
