// Stand-in for a Tinkers' Construct projectile (Iron & Blood reaches it only by its package, slimeknights.tconstruct.).
package slimeknights.tconstruct.library.entity;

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

/**
 * A projectile thrown by its owner from the eyes along the look: each tick it flies its motion in a
 * straight line and hurts the first living entity (not its owner) whose box the path crosses.
 */
public class ToolProjectile extends Projectile {
    public static final EntityType<ToolProjectile> TYPE =
            new EntityType<>(new ResourceLocation("tconstruct", "tool_projectile"), new EntityDimensions(0.25F, 0.25F));

    private final float damage;

    public ToolProjectile(Level level, LivingEntity owner, float damage) {
        super(TYPE, level);
        m_5602_(owner);
        this.damage = damage;
        Vec3 eyes = owner.m_146892_();
        m_6034_(eyes.f_82479_, eyes.f_82480_, eyes.f_82481_);
        Vec3 motion = owner.m_20154_().m_82490_(1.5D);
        m_20334_(motion.f_82479_, motion.f_82480_, motion.f_82481_);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(m_20184_());
        for (Entity entity : m_9236_().entities()) {
            if (entity == m_19749_() || !(entity instanceof LivingEntity target) || !target.m_6084_()) continue;
            Optional<Vec3> hit = target.m_20191_().m_82371_(from, to);
            if (hit.isPresent() && !m_9236_().f_46443_) {
                target.m_6469_(new DamageSource(m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(
                        ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", "thrown"))), this, m_19749_()), damage);
                m_146870_();
                return;
            }
        }
        m_6034_(to.f_82479_, to.f_82480_, to.f_82481_);
    }
}
