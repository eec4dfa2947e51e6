// Stand-in for Epic Fight's yesman.epicfight.api.client.animation.Layer: only what Iron & Blood reaches.
package yesman.epicfight.api.client.animation;

import yesman.epicfight.api.animation.AnimationPlayer;

/** A layer of the client animator (the whole body, or a composite of some parts) with its own player. */
public class Layer {
    public final AnimationPlayer animationPlayer = new AnimationPlayer();
}
