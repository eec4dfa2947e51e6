// Stand-in for the host's net.minecraft.world.entity.player.Abilities: only the members that the mod calls.
package net.minecraft.world.entity.player;

/** The flags a game mode sets: creative has instabuild; spectator flies and may not build. */
public class Abilities {
    public boolean f_35935_;
    public boolean f_35937_;
    public boolean f_35938_ = true;
}
