// Stand-in for Epic Fight's yesman.epicfight.network.server.SPPlayAnimation: an animation the server started for the player.
package yesman.epicfight.network.server;

import net.minecraft.client.Minecraft;
import yesman.epicfight.api.animation.types.StaticAnimation;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public class SPPlayAnimation {
    private final AssetAccessor<? extends StaticAnimation> animation;

    public SPPlayAnimation(AssetAccessor<? extends StaticAnimation> animation) {
        this.animation = animation;
    }

    /** On the client: the local player's animator plays it too. */
    public void onArrive() {
        LocalPlayerPatch playerpatch = EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91074_, LocalPlayerPatch.class);
        if (playerpatch != null) playerpatch.getAnimator().playAnimation(animation, 0.0F);
    }
}
