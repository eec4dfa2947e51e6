// Stand-in for TACZ's com.tacz.guns.entity.EntityKineticBullet: only what Iron & Blood reaches.
package com.tacz.guns.entity;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;
import com.tacz.guns.util.TacHitResult;
import java.util.Optional;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

/**
 * A gun's bullet: each tick it flies its motion in a straight line; the first living entity (not
 * its shooter) whose box the path crosses is hit. A hit is a head shot when the struck point lies in
 * the head: a cube as wide as the target, centred on its eyes.
 */
public class EntityKineticBullet extends Projectile {
    public static final EntityType<EntityKineticBullet> TYPE =
            new EntityType<>(new ResourceLocation("tacz", "bullet"), new EntityDimensions(0.125F, 0.125F));

    private final float damage;

    /** A bullet of the shooter dealing the damage. */
    public EntityKineticBullet(Level level, LivingEntity shooter, float damage) {
        super(TYPE, level);
        m_5602_(shooter);
        this.damage = damage;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        LivingEntity struck = null;
        Vec3 point = null;
        for (Entity entity : m_9236_().entities()) {
            if (entity == m_19749_() || !(entity instanceof LivingEntity living) || !living.m_6084_()) continue;
            Optional<Vec3> hit = living.m_20191_().m_82371_(from, to);
            if (hit.isPresent() && (point == null || from.m_82557_(hit.get()) < from.m_82557_(point))) {
                struck = living;
                point = hit.get();
            }
        }
        if (struck == null) {
            m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
            return;
        }
        double headHalf = struck.m_20205_() / 2.0D;
        boolean headshot = Math.abs(point.f_82480_ - struck.m_146892_().f_82480_) <= headHalf;
        onHitEntity(new TacHitResult(struck, point, headshot), from, to);
        m_146870_();
    }

    /**
     * Posts the gun-hurt event, then hurts the target with the bullet as the direct source in two
     * parts, half the damage each, the target's hurt cooldown cleared before each.
     */
    protected void onHitEntity(TacHitResult result, Vec3 startVec, Vec3 endVec) {
        if (m_9236_().f_46443_ || !(result.m_82443_() instanceof LivingEntity target)) return;
        MinecraftForge.EVENT_BUS.post(new EntityHurtByGunEvent.Pre(this, target, result.isHeadshot()));
        DamageSource source = new DamageSource(m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                .m_246971_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("tacz", "bullet"))),
                this, m_19749_());
        target.f_19802_ = 0;
        target.m_6469_(source, damage / 2.0F);
        target.f_19802_ = 0;
        target.m_6469_(source, damage / 2.0F);
    }
}
