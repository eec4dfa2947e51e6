// Stand-in for Epic Fight's yesman.epicfight.api.animation.types.AttackAnimation: only what Iron & Blood reaches.
package yesman.epicfight.api.animation.types;

import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/**
 * An attack: its phases (seconds into the animation) run start, antic (the wind-up begins),
 * preDelay (the swing reaches its target: the hit), contact, recovery, end.
 */
public class AttackAnimation extends StaticAnimation {
    protected final Phase[] phases;

    public AttackAnimation(float totalTime, Phase... phases) {
        super(totalTime);
        this.phases = phases;
    }

    /** On the server, the hit lands once per phase, when the animation passes the phase's preDelay. */
    @Override
    public void tick(LivingEntityPatch<?> patch, float prevElapsed, float elapsed) {
        if (patch.getOriginal().m_9236_().f_46443_) return;
        for (Phase phase : phases) {
            if (prevElapsed < phase.preDelay && elapsed >= phase.preDelay) patch.onContact();
        }
    }

    public static class Phase {
        protected final float start;
        protected final float antic;
        protected final float preDelay;
        protected final float contact;
        protected final float recovery;
        protected final float end;

        public Phase(float start, float antic, float preDelay, float contact, float recovery, float end) {
            this.start = start;
            this.antic = antic;
            this.preDelay = preDelay;
            this.contact = contact;
            this.recovery = recovery;
            this.end = end;
        }
    }
}
