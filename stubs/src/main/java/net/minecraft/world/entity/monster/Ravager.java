// Stand-in for the host's net.minecraft.world.entity.monster.Ravager: only the members that the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A ravager, the raid's heavy beast. */
public class Ravager extends Mob implements Enemy {
    public Ravager(EntityType<? extends Ravager> type, Level level) {
        super(type, level);
    }

    public Ravager(Level level) {
        this(EntityType.f_20518_, level);
    }
}
