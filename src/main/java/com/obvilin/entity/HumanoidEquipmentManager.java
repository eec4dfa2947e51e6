package com.obvilin.entity;

import com.obvilin.body.BodyDamageManager;
import com.obvilin.combat.DurabilityUtil;
import com.obvilin.compat.CompatManager;
import com.obvilin.compat.EpicKnightsEquipmentCompat;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.EquipmentPool;
import com.obvilin.data.EquipmentPoolLoader;
import com.obvilin.data.ObviLinTags;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

/**
 * Generated equipment for hostile humanoids: armor and weapons from a pool, the configured drop
 * chance, and a worn condition between durability_min and durability_max.
 */
public final class HumanoidEquipmentManager {
    /** Persistent-data flag set once a mob's spawn equipment has been sanitized. */
    private static final String SANITIZED_TAG = "ObviLinEquipmentSanitized";
    /** Chance of a rusted Epic Knights shield in the off hand when the Epic Knights pool gives a weapon. */
    private static final double RUSTED_SHIELD_CHANCE = 0.25D;
    private static boolean compatibilityPrepared;
    private static EquipmentPool epicKnightsPool;

    private HumanoidEquipmentManager() {
    }

    public static boolean canManageEquipment(Mob mob) {
        return !mob.m_6095_().m_204039_(ObviLinTags.EXCLUDED_ENTITIES) && BodyDamageManager.isLikelyHumanoid(mob);
    }

    /**
     * Runs once: with Epic Knights present and enabled, its own mob equipment pass is switched off
     * and its rusted pool is built.
     */
    public static void prepareCompatibility() {
        if (compatibilityPrepared) return;
        compatibilityPrepared = true;
        if (useEpicKnights()) {
            EpicKnightsEquipmentCompat.suppressNativeMobEquipment();
            epicKnightsPool = EpicKnightsEquipmentCompat.createBalancedPool().orElse(null);
        }
    }

    /**
     * Items the game itself put on the mob arrive unworn. The first time a mob joins, each unworn
     * damageable piece gets a rolled condition and the configured drop chance; later joins change
     * nothing.
     */
    public static void sanitizeGeneratedEquipment(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        if (data.m_128471_(SANITIZED_TAG)) return;
        data.m_128379_(SANITIZED_TAG, true);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = mob.m_6844_(slot);
            if (stack.m_41763_() && DurabilityUtil.condition(stack) >= 1.0D) {
                DurabilityUtil.setCondition(stack, rollCondition(mob.m_217043_()));
                mob.m_21409_(slot, ObviLinConfig.EQUIPMENT_DROP_CHANCE.get().floatValue());
            }
        }
    }

    /**
     * Pool order: datapack equipment_pools for the type, then the Epic Knights pool, then the
     * built-in one. A pool chance left unset (NaN) uses the config chance. Only empty slots are
     * filled.
     */
    public static void maybeEquip(Mob mob) {
        prepareCompatibility();
        RandomSource random = mob.m_217043_();
        boolean epicKnights = false;
        EquipmentPool pool = EquipmentPoolLoader.get(mob.m_6095_()).orElse(null);
        if (pool == null && useEpicKnights() && epicKnightsPool != null) {
            pool = epicKnightsPool;
            epicKnights = true;
        }
        if (pool == null) pool = EquipmentPool.defaultPool();
        if (pool.hasArmor() && random.m_188500_() < chance(pool.armorChance(), ObviLinConfig.HUMANOID_ARMOR_CHANCE.get())) {
            EquipmentPool.ArmorSet set = pool.selectArmorSet(random);
            for (EquipmentSlot slot : pool.selectArmorLayout(random).slots()) equip(mob, slot, set.stackFor(slot));
        }
        if (pool.hasWeapons() && random.m_188500_() < chance(pool.weaponChance(), ObviLinConfig.HUMANOID_WEAPON_CHANCE.get())) {
            equip(mob, EquipmentSlot.MAINHAND, pool.selectWeapon(random).stack());
            if (epicKnights && random.m_188500_() < RUSTED_SHIELD_CHANCE) {
                EpicKnightsEquipmentCompat.createRustedShield().ifPresent(shield -> equip(mob, EquipmentSlot.OFFHAND, shield));
            }
        }
    }

    public static void clearSpawnerEquipment(Mob mob, boolean clearArmor, boolean clearWeapon) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            boolean armor = slot.m_254934_();
            if (armor ? clearArmor : clearWeapon) mob.m_8061_(slot, ItemStack.f_41583_);
        }
    }

    private static void equip(Mob mob, EquipmentSlot slot, ItemStack stack) {
        if (stack.m_41619_() || !mob.m_6844_(slot).m_41619_()) return;
        DurabilityUtil.setCondition(stack, rollCondition(mob.m_217043_()));
        mob.m_8061_(slot, stack);
        mob.m_21409_(slot, ObviLinConfig.EQUIPMENT_DROP_CHANCE.get().floatValue());
    }

    /** Uniform in [min, max], or squared towards min when low_durability_bias is on. */
    private static double rollCondition(RandomSource random) {
        double min = ObviLinConfig.DURABILITY_MIN.get();
        double max = ObviLinConfig.DURABILITY_MAX.get();
        double roll = random.m_188500_();
        if (ObviLinConfig.LOW_DURABILITY_BIAS.get()) roll *= roll;
        return min + (max - min) * roll;
    }

    private static double chance(double poolChance, double configChance) {
        return Double.isNaN(poolChance) ? configChance : poolChance;
    }

    private static boolean useEpicKnights() {
        return ObviLinConfig.USE_EPIC_KNIGHTS_IF_INSTALLED.get() && CompatManager.isEpicKnightsLoaded();
    }
}
