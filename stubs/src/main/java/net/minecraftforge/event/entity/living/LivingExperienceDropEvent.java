// Stand-in for the host's net.minecraftforge.event.entity.living.LivingExperienceDropEvent: only the members that the mod calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingExperienceDropEvent extends LivingEvent {
    private final int originalExperience;
    private int droppedExperience;

    /**
     * Forge's constructor also takes the attacking player; this stub keeps none.
     */
    public LivingExperienceDropEvent(LivingEntity entity, int originalExperience) {
        super(entity);
        this.originalExperience = originalExperience;
        this.droppedExperience = originalExperience;
    }

    public int getOriginalExperience() {
        return originalExperience;
    }

    public int getDroppedExperience() {
        return droppedExperience;
    }

    public void setDroppedExperience(int droppedExperience) {
        this.droppedExperience = droppedExperience;
    }
}
