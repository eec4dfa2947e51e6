// Stand-in for the host's net.minecraft.world.entity.ExperienceOrb: only the members that the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(EntityType.f_20570_, level);
        m_6034_(x, y, z);
        this.value = value;
    }

    public int m_20801_() {
        return value;
    }
}
