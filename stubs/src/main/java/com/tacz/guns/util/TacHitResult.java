// Stand-in for TACZ's com.tacz.guns.util.TacHitResult: only what Iron & Blood reaches (through its mixin).
package com.tacz.guns.util;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** An entity hit with the point struck and whether it struck the head. */
public class TacHitResult extends EntityHitResult {
    private final boolean headshot;

    public TacHitResult(Entity entity, Vec3 location, boolean headshot) {
        super(entity, location);
        this.headshot = headshot;
    }

    public boolean isHeadshot() {
        return headshot;
    }
}
