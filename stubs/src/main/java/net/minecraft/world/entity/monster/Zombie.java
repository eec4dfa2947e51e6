// Stand-in for the host's net.minecraft.world.entity.monster.Zombie: only the members that the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

/** A zombie with vanilla's base stats: 20 health, 3 attack damage, 2 armour, speed 0.23, 5 experience. */
public class Zombie extends Mob implements Enemy {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        m_21051_(Attributes.f_22279_).m_22100_(0.23D);
        m_21051_(Attributes.f_22281_).m_22100_(3.0D);
        m_21051_(Attributes.f_22284_).m_22100_(2.0D);
        f_21364_ = 5;
    }

    public Zombie(Level level) {
        this(EntityType.f_20501_, level);
    }

    /** The game's fixed standing eye height of an adult zombie, whatever its size. */
    @Override
    protected float m_6380_(Pose pose, EntityDimensions size) {
        return 1.74F;
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21641_;
    }
}
