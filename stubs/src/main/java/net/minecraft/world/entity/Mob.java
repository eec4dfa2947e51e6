// Stand-in for the host's net.minecraft.world.entity.Mob: only the members that the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

/** A mob: goals, target, look control, navigation, equipment drop chances and its melee hit. */
public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    private final LookControl lookControl = new LookControl(this);
    private final PathNavigation navigation = new PathNavigation();
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    protected int f_21364_;
    @Nullable
    private LivingEntity target;
    private boolean aggressive;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Nullable
    public LivingEntity m_5448_() {
        return target;
    }

    public void m_6710_(@Nullable LivingEntity target) {
        this.target = target;
    }

    public void m_21561_(boolean aggressive) {
        this.aggressive = aggressive;
    }

    public boolean m_5912_() {
        return aggressive;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public void m_21409_(EquipmentSlot slot, float chance) {
        dropChances.put(slot, chance);
    }

    @Override
    public int m_213860_() {
        return f_21364_;
    }

    /** Each equipped stack drops with its slot's chance (vanilla default 8.5%; above 1 always). */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            float chance = dropChances.getOrDefault(slot, 0.085F);
            if (chance > 1.0F || (recentlyHit && m_217043_().m_188501_() < chance)) {
                m_19983_(m_6844_(slot));
            }
        }
    }

    /** The mob's melee hit on its target, with its attack damage as a mob-attack source. */
    public boolean m_7327_(Entity target) {
        return target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_));
    }

    @Override
    protected void m_8107_() {
        super.m_8107_();
        if (!m_9236_().f_46443_) {
            f_21345_.m_25373_();
        }
    }

    /**
     * Host side: finishes a spawn of the given type and adds the mob to its level. FinalizeSpawn is
     * posted first; setSpawnCancelled(true) keeps the mob out. Returns whether it was added.
     */
    public boolean spawn(MobSpawnType spawnType) {
        MobSpawnEvent.FinalizeSpawn event = new MobSpawnEvent.FinalizeSpawn(this, spawnType);
        MinecraftForge.EVENT_BUS.post(event);
        return !event.isSpawnCancelled() && m_9236_().m_7967_(this);
    }
}
