// Stand-in for TACZ's com.tacz.guns.api.event.common.EntityHurtByGunEvent: only what Iron & Blood reaches.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.eventbus.api.Event;

/** A gun's bullet hurting a living entity: the bullet, the entity and whether it was a head shot. */
public class EntityHurtByGunEvent extends Event {
    private final Projectile bullet;
    private final LivingEntity hurtEntity;
    private final boolean headShot;

    protected EntityHurtByGunEvent(Projectile bullet, LivingEntity hurtEntity, boolean headShot) {
        this.bullet = bullet;
        this.hurtEntity = hurtEntity;
        this.headShot = headShot;
    }

    public Projectile getBullet() {
        return bullet;
    }

    public LivingEntity getHurtEntity() {
        return hurtEntity;
    }

    public boolean isHeadShot() {
        return headShot;
    }

    /** Posted on the Forge bus before the bullet hurts the entity. */
    public static class Pre extends EntityHurtByGunEvent {
        public Pre(Projectile bullet, LivingEntity hurtEntity, boolean headShot) {
            super(bullet, hurtEntity, headShot);
        }
    }
}
