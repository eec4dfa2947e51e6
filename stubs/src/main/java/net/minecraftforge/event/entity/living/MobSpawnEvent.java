// Stand-in for the host's net.minecraftforge.event.entity.living.MobSpawnEvent: only the members that the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.entity.EntityEvent;

public class MobSpawnEvent extends EntityEvent {
    private final Mob mob;

    public MobSpawnEvent(Mob mob) {
        super(mob);
        this.mob = mob;
    }

    @Override
    public Mob getEntity() {
        return mob;
    }

    /**
     * Posted before a mob's spawn is finalized. Cancelling skips the finalization only;
     * setSpawnCancelled(true) keeps the mob out of the level.
     */
    public static class FinalizeSpawn extends MobSpawnEvent {
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, MobSpawnType spawnType) {
            super(mob);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() {
            return spawnType;
        }

        public void setSpawnCancelled(boolean spawnCancelled) {
            this.spawnCancelled = spawnCancelled;
        }

        public boolean isSpawnCancelled() {
            return spawnCancelled;
        }
    }
}
