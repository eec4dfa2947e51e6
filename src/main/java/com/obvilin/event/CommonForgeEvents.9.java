package com.obvilin.event;

import com.obvilin.api.BlockType;
import com.obvilin.api.DirectionType;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.body.BodyPart;
import com.obvilin.combat.ArmorResponse;
import com.obvilin.combat.BossProfileResolver;
import com.obvilin.combat.DefenseResolver;
import com.obvilin.combat.DurabilityUtil;
import com.obvilin.combat.GuardEligibility;
import com.obvilin.combat.MaterialProfile;
import com.obvilin.combat.NativeWeaponGuard;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.compat.MagicArmorBypassRules;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.item.ObviLinItems;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "iron_and_blood")
public final class CommonForgeEvents {
    // Projectiles whose launcher has already been worn, so one arrow only wears its weapon once
    private static final Map<Entity, Boolean> PROJECTILE_WEAPON_WEAR_APPLIED = new WeakHashMap<>();
    private static final EquipmentSlot[] ARMOR_WEAR_SLOTS = {
        EquipmentSlot.HEAD,
        EquipmentSlot.CHEST,
        EquipmentSlot.LEGS,
        EquipmentSlot.FEET
    };

    private static int bleedingLevel(double hpDamage, double maxHp, DirectionType direction, WeaponStats stats, LivingEntity target) {
        // A boss bleeding multiplier of zero or less turns bleeding off completely, whatever the
        // weapon or hit.
        if (!canBleed(target) || BossProfileResolver.bleedingMultiplier(target) <= 0.0D) {
            return 0;
        }
        if (stats.bleedingExplicitlyDisabled()) {
            return 0;
        }
        if (ObviLinConfig.BLEEDING_REQUIRES_SHARP.get() && !stats.bleedingCapable()) {
            return 0;
        }
        // The divisor is at least 1, so a max health of zero or below 1 cannot inflate the ratio.
        // For example, 6 damage against 20 max health gives 0.3.
        double ratio = hpDamage / Math.max(1.0D, maxHp);
        // A back hit needs only the second threshold to reach level 3. It must be checked before
        // the general thresholds, or it would return 2.
        if (direction == DirectionType.BACK && ratio >= ObviLinConfig.BLEEDING_THRESHOLD_2.get()) {
            return 3;
        }
        if (ratio >= ObviLinConfig.BLEEDING_THRESHOLD_3.get()) {
            return 3;
        }
        if (ratio >= ObviLinConfig.BLEEDING_THRESHOLD_2.get()) {
            return 2;
        }
        if (ratio >= ObviLinConfig.BLEEDING_THRESHOLD_1.get()) {
            return 1;
        }
        return 0;
    }

    /**
     * Only melee/projectile damage with a living attacker or an explosion participates in the Iron
     * and Blood formula. Environmental and attacker-free damage keeps vanilla behavior.
     */
    private static boolean shouldProcessDirectDamage(DamageSource source) {
        // The bypass and magic checks come before the explosion check, so an explosion that also
        // carries a bypass tag or a magic type keeps vanilla behavior.
        if (shouldBypassObviLinFormula(source)) {
            return false;
        }
        if (MagicArmorBypassRules.isKnownMagicDamage(source)) {
            return false;
        }
        if (isExplosionDamage(source)) {
            return true;
        }
        Entity direct = source.m_7640_();
        return source.m_7639_() instanceof LivingEntity || direct instanceof Projectile;
    }

    private static boolean shouldBypassObviLinFormula(DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268490_)
            || isMagicOrPotionDamage(source)
            || isEnvironmentalDamage(source);
    }

    /**
     * Damage with a known magic armor-bypass ratio is classified separately from the ordinary
     * Iron and Blood resolver, unless its damage type tag excludes it.
     */
    private static boolean shouldProcessMagicArmorBypass(DamageSource source) {
        return shouldProcessMagicArmorBypass(source, MagicArmorBypassRules.getArmorBypassRatio(source));
    }

    private static boolean shouldProcessMagicArmorBypass(DamageSource source, double armorBypassRatio) {
        // Only a positive bypass ratio counts, and the damage type tag can still exclude the
        // source.
        return armorBypassRatio > 0.0D && !source.m_269533_(DamageTypeTags.f_268490_);
    }

    private static boolean isExplosionDamage(DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268415_);
    }

    private static boolean isMagicOrPotionDamage(DamageSource source) {
        return source.m_276093_(DamageTypes.f_268515_)
            || source.m_276093_(DamageTypes.f_268530_)
            || source.m_276093_(DamageTypes.f_268493_)
            || source.m_276093_(DamageTypes.f_268482_);
    }

    private static boolean isEnvironmentalDamage(DamageSource source) {
        return source.m_269533_(DamageTypeTags.f_268745_)
            || source.m_276093_(DamageTypes.f_268450_)
            || source.m_276093_(DamageTypes.f_268671_)
            || source.m_276093_(DamageTypes.f_268722_)
            || source.m_276093_(DamageTypes.f_268441_)
            || source.m_276093_(DamageTypes.f_268444_);
    }

    private static BlockType activeBlockType(DamageSource source, LivingEntity target) {
        ItemStack using = target.m_21211_();
        // Blocking needs a guard-capable target with an item in use and a living attacker, so
        // attacker-free damage is never blocked.
        if (!GuardEligibility.canGuard(target) || !target.m_21254_() || using.m_41619_() || !(source.m_7639_() instanceof LivingEntity)) {
            return BlockType.NONE;
        }
        // Arrows are blocked only inside the perfect guard window. Outside it they hit as if no
        // block were raised.
        if (isArrowDamage(source) && !isWithinPerfectProjectileGuardWindow(target)) {
            return BlockType.NONE;
        }
        // The shield check runs before the weapon guard, so an item that can do both always counts
        // as a shield.
        if (using.canPerformAction(ToolActions.SHIELD_BLOCK)) {
            return BlockType.SHIELD;
        }
        return NativeWeaponGuard.isWeaponGuarding(target, using) ? BlockType.GUARD : BlockType.NONE;
    }

    public static boolean isWithinPerfectProjectileGuardWindow(LivingEntity defender) {
        // The window holds only while m_21254_ is true and m_21252_ is at most 6.
        return defender != null
            && defender.m_21254_()
            && defender.m_21252_() <= 6;
    }

    private static boolean isArrowDamage(DamageSource source) {
        return source != null && source.m_7640_() instanceof AbstractArrow;
    }

    /**
     * Rounds up with a probability equal to the leftover fraction, so the average result equals
     * originalCount * multiplier. If exact is 4.5 and whole comes out 4, the result is 5 about
     * half the time.
     */
    private static int randomizedCount(int originalCount, double multiplier, LivingEntity entity) {
        double exact = originalCount * multiplier;
        int whole = Mth.m_14107_(exact);
        double fraction = exact - whole;
        if (entity.m_217043_().m_188500_() < fraction) {
            whole++;
        }
        return whole;
    }

    private static boolean canGrindstoneMaintain(ItemStack stack) {
        // Maintenance needs condition of at least 0.6 and a stack below full durability. Badly
        // worn or undamaged items are refused.
        if (stack.m_41619_() || !stack.m_41763_() || DurabilityUtil.condition(stack) < 0.6D || !DurabilityUtil.isBelowFull(stack)) {
            return false;
        }
        WeaponCategory category = WeaponStatsResolver.resolveCategory(stack);
        MaterialProfile material = MaterialProfile.resolve(stack);
        return category.grindstoneSharpenable() && material != MaterialProfile.WOOD;
    }

    /**
     * The kit, shields, bows, crossbows and tridents are matched before material profiles, so
     * their own material never decides the repair item. Anything unmatched falls through to the
     * armor rules, and those return false by default.
     */
    private static boolean isRepairMaterial(ItemStack equipment, ItemStack material) {
        if (equipment.m_150930_(ObviLinItems.CHIRURGEONS_KIT.get())) {
            return material.m_150930_(ObviLinItems.LINEN_BANDAGE.get());
        }
        if (equipment.canPerformAction(ToolActions.SHIELD_BLOCK)) {
            return material.m_204117_(ItemTags.f_13168_) || material.m_150930_(Items.f_42416_);
        }

        WeaponCategory category = WeaponStatsResolver.resolveCategory(equipment);
        if (category == WeaponCategory.BOW || category == WeaponCategory.CROSSBOW) {
            return material.m_150930_(Items.f_42401_) || material.m_150930_(Items.f_42398_);
        }
        if (category == WeaponCategory.TRIDENT) {
            return material.m_150930_(Items.f_42695_);
        }

        MaterialProfile profile = MaterialProfile.resolve(equipment);
        if (profile == MaterialProfile.WOOD) {
            return material.m_204117_(ItemTags.f_13168_) || material.m_150930_(Items.f_42398_);
        }
        if (profile == MaterialProfile.STONE) {
            return material.m_150930_(Items.f_42594_);
        }
        if (profile == MaterialProfile.SANDSTONE) {
            return material.m_150930_(Items.f_41856_) || material.m_150930_(Items.f_42594_);
        }
        if (profile == MaterialProfile.TIN || profile == MaterialProfile.COPPER || profile == MaterialProfile.BRONZE) {
            return material.m_150930_(Items.f_151052_) || material.m_150930_(Items.f_42749_);
        }
        if (profile == MaterialProfile.GOLD) {
            return material.m_150930_(Items.f_42417_);
        }
        if (profile == MaterialProfile.IRON
            || profile == MaterialProfile.STEEL
            || profile == MaterialProfile.BLACK_STEEL
            || profile == MaterialProfile.SILVER
            || profile == MaterialProfile.COBALT
            || profile == MaterialProfile.TITANIUM
            || profile == MaterialProfile.HEMATITE
            || profile == MaterialProfile.EBONY
            || profile == MaterialProfile.NEPTUNIUM
            || profile == MaterialProfile.WULFRUM
            || profile == MaterialProfile.IRONWOOD
            || profile == MaterialProfile.STEELEAF
            || profile == MaterialProfile.KNIGHTMETAL
            || profile == MaterialProfile.FIERY) {
            return material.m_150930_(Items.f_42416_) || material.m_150930_(Items.f_42749_);
        }
        if (profile == MaterialProfile.DIAMOND) {
            return material.m_150930_(Items.f_42415_);
        }
        if (profile == MaterialProfile.JADE) {
            return material.m_150930_(Items.f_42616_);
        }
        if (profile == MaterialProfile.NETHERITE) {
            return material.m_150930_(Items.f_42418_);
        }
        if (profile == MaterialProfile.AMETHYST) {
            return material.m_150930_(Items.f_151049_);
        }
        if (profile == MaterialProfile.CRYSTAL || profile == MaterialProfile.CRYOLITE) {
            return material.m_150930_(Items.f_151049_) || material.m_150930_(Items.f_42692_);
        }
        if (profile == MaterialProfile.OBSIDIAN) {
            return material.m_150930_(Items.f_41999_);
        }
        if (profile == MaterialProfile.BONE
            || profile == MaterialProfile.DRAGONBONE
            || profile == MaterialProfile.CHITIN) {
            return material.m_150930_(Items.f_42500_) || material.m_150930_(Items.f_42262_);
        }
        if (profile == MaterialProfile.DRAGONSTEEL) {
            // Any item whose id contains both substrings is accepted. Locale.ROOT keeps the
            // lowercasing the same in every locale.
            String repairKey = material.m_41720_().toString().toLowerCase(Locale.ROOT);
            return repairKey.contains("dragonsteel") && repairKey.contains("ingot")
                || material.m_150930_(Items.f_42418_)
                || material.m_150930_(Items.f_42416_);
        }
        if (profile == MaterialProfile.CURSIUM || profile == MaterialProfile.IGNITIUM) {
            return material.m_150930_(Items.f_42418_) || material.m_150930_(Items.f_42416_);
        }
        if (profile == MaterialProfile.CRYSTALLIZED_BLOOD) {
            return material.m_150930_(Items.f_42451_) || material.m_150930_(Items.f_42416_);
        }
        return isArmorRepairMaterial(equipment, material);
    }

    private static boolean isArmorRepairMaterial(ItemStack equipment, ItemStack material) {
        if (equipment.m_150930_(Items.f_42407_)
            || equipment.m_150930_(Items.f_42408_)
            || equipment.m_150930_(Items.f_42462_)
            || equipment.m_150930_(Items.f_42463_)) {
            return material.m_150930_(Items.f_42454_);
        }
        if (equipment.m_150930_(Items.f_42464_)
            || equipment.m_150930_(Items.f_42465_)
            || equipment.m_150930_(Items.f_42466_)
            || equipment.m_150930_(Items.f_42467_)) {
            return material.m_150930_(Items.f_42416_) || material.m_150930_(Items.f_42749_);
        }
        if (equipment.m_150930_(Items.f_42354_)) {
            return material.m_150930_(Items.f_42355_);
        }
        return false;
    }

    /**
     * The attacker's weapon wears first. Then a shield block wears only the shield and returns
     * early, and any other hit wears the armor on the contacted slots.
     */
    private static void applyEquipmentWear(
        @Nullable LivingEntity attacker,
        LivingEntity target,
        DamageSource source,
        WeaponStats stats,
        ObviLinDamageEvent event,
        @Nullable BodyPart bodyPart
    ) {
        if (attacker != null && ObviLinConfig.ENABLE_EXTRA_WEAPON_WEAR.get()) {
            if (stats.category() == WeaponCategory.BOW || stats.category() == WeaponCategory.CROSSBOW) {
                // Bows and crossbows wear the launcher once per projectile instead of the held
                // weapon on every hit.
                applyProjectileWeaponWear(attacker, source, stats.category());
            } else {
                ItemStack weapon = attacker.m_21205_();
                if (!weapon.m_41619_()) {
                    // A shield block always uses the SHIELD response, whatever armor the target
                    // wears.
                    ArmorResponse response = event.getBlockType() == BlockType.SHIELD
                        ? ArmorResponse.SHIELD
                        : event.getArmorResponse();
                    double multiplier = weaponWearMultiplier(weapon, stats.category(), response, event.getHpDamage());
                    double finalWear = response.baseWeaponWear()
                        * multiplier
                        * ObviLinConfig.WEAPON_WEAR_SCALE.get();
                    DurabilityUtil.applyWear(weapon, finalWear, attacker);
                    // Only unblocked hits that dealt health damage call suppressNextNativeWear.
                    // Blocked or zero-damage hits leave it uncalled.
                    if (event.getBlockType() == BlockType.NONE && event.getHpDamage() > 0.0D) {
                        DurabilityUtil.suppressNextNativeWear(weapon);
                    }
                }
            }
        }

        if (event.getBlockType() == BlockType.SHIELD) {
            ItemStack shield = target.m_21211_();
            // Shield wear is never below 1. For example, penetration 10 and lethality 5 give 8.5
            // times the scale before rounding.
            int shieldWear = Math.max(
                1,
                Mth.m_14165_((stats.penetration() * 0.7D + stats.lethality() * 0.3D)
                    * ObviLinConfig.SHIELD_WEAR_SCALE.get())
            );
            DurabilityUtil.applyWear(shield, shieldWear, target);
            return;
        }

        // This is the share of lethality that did not reach health, clamped to 0..1. Lethality 10
        // with 4 health damage gives 0.6. Lethality below 1 is treated as 1.
        double absorptionRatio = clamp01(1.0D - event.getHpDamage() / Math.max(1.0D, stats.lethality()));
        double armorPressure = (stats.lethality() * 0.35D + stats.penetration() * 0.65D) * stats.weaponWeightStaminaMultiplier();
        EquipmentSlot[] contactedSlots = bodyPartArmorSlots(bodyPart);
        double totalCoverage = 0.0D;
        for (EquipmentSlot slot : contactedSlots) {
            ItemStack armor = target.m_6844_(slot);
            if (!armor.m_41619_()) {
                totalCoverage += armorCoverage(slot);
            }
        }
        // No armor wear applies if nothing is worn on the contacted slots, there is no pressure,
        // or every point got through.
        if (totalCoverage <= 0.0D || armorPressure <= 0.0D || absorptionRatio <= 0.0D) {
            return;
        }

        for (EquipmentSlot slot : contactedSlots) {
            ItemStack armor = target.m_6844_(slot);
            if (armor.m_41619_()) {
                continue;
            }
            ArmorResponse pieceResponse = DefenseResolver.resolveItemArmorResponse(armor, slot);
            double responseMultiplier = armorResponseWearMultiplier(pieceResponse);
            if (responseMultiplier <= 0.0D) {
                continue;
            }
            // Coverage is divided by the total of worn pieces only, so the worn pieces share the
            // whole wear between them. For example, pressure 10, absorption 0.5, HARD 1.2 and
            // scale 1 on legs plus feet (total 0.42) give legs 4 and feet 2.
            double armorWear = armorPressure
                * absorptionRatio
                * responseMultiplier
                * ObviLinConfig.ARMOR_WEAR_SCALE.get()
                * armorCoverage(slot)
                / totalCoverage;
            DurabilityUtil.applyWear(armor, armorWear, target);
        }
    }

    /**
     * A null body part spreads wear over all four armor slots. The shared array returned here must
     * not be modified.
     */
    private static EquipmentSlot[] bodyPartArmorSlots(@Nullable BodyPart bodyPart) {
        if (bodyPart == null) {
            return ARMOR_WEAR_SLOTS;
        }
        return switch (bodyPart.category()) {
            case HEAD -> new EquipmentSlot[]{EquipmentSlot.HEAD};
            case TORSO, ARM -> new EquipmentSlot[]{EquipmentSlot.CHEST};
            // A leg hit wears both leggings and boots.
            case LEG -> new EquipmentSlot[]{EquipmentSlot.LEGS, EquipmentSlot.FEET};
        };
    }

    private static double weaponWearMultiplier(ItemStack weapon, WeaponCategory category, ArmorResponse response, double hpDamage) {
        // An unarmored hit uses the flesh multiplier and ignores the weapon material.
        if (response == ArmorResponse.NONE) {
            return category.fleshWearMultiplier();
        }
        // Hits that dealt health damage use the effective multiplier. Fully stopped hits use the
        // ineffective one.
        double contactMultiplier = hpDamage > 0.0D
            ? category.effectiveWearMultiplier()
            : category.ineffectiveWearMultiplier();
        MaterialProfile material = MaterialProfile.resolve(weapon);
        if (material != null) {
            contactMultiplier *= material.contactWearMultiplier();
        }
        return contactMultiplier;
    }

    private static double armorResponseWearMultiplier(ArmorResponse response) {
        return switch (response) {
            case SOFT -> 0.70D;
            case MAIL -> 1.0D;
            case HARD -> 1.20D;
            // Any other response gives 0, so that piece is skipped and takes no wear.
            default -> 0.0D;
        };
    }

    private static double armorCoverage(EquipmentSlot slot) {
        // The four weights add up to 1.00, so a full set spreads wear like whole-body coverage.
        return switch (slot) {
            case HEAD -> 0.18D;
            case CHEST -> 0.40D;
            case LEGS -> 0.28D;
            case FEET -> 0.14D;
            default -> 0.0D;
        };
    }

    private static boolean hasWornArmor(LivingEntity target) {
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (!target.m_6844_(slot).m_41619_()) {
                return true;
            }
        }
        return false;
    }

    private static void applyProjectileWeaponWear(LivingEntity attacker, DamageSource source, WeaponCategory category) {
        // Each projectile wears its launcher at most once. The weak keys drop entries once a
        // projectile is no longer referenced.
        if (!(source.m_7640_() instanceof AbstractArrow projectile) || PROJECTILE_WEAPON_WEAR_APPLIED.containsKey(projectile)) {
            return;
        }
        // Player-held bows take no extra projectile wear here.
        if (category == WeaponCategory.BOW && attacker instanceof Player) {
            return;
        }
        ItemStack weapon = projectileWeapon(attacker, category);
        if (weapon.m_41619_()) {
            return;
        }
        DurabilityUtil.applyWear(weapon, category.fleshWearMultiplier() * ObviLinConfig.WEAPON_WEAR_SCALE.get(), attacker);
        // The projectile is marked only after wear is applied. If no matching launcher was found,
        // a later hit by the same projectile can still wear one.
        PROJECTILE_WEAPON_WEAR_APPLIED.put(projectile, true);
    }

    /**
     * The main hand is checked before the off hand. If neither holds the category, the empty stack
     * is returned.
     */
    private static ItemStack projectileWeapon(LivingEntity attacker, WeaponCategory category) {
        ItemStack main = attacker.m_21205_();
        if (!main.m_41619_() && WeaponStatsResolver.resolveCategory(main) == category) {
            return main;
        }
        ItemStack offhand = attacker.m_21206_();
        if (!offhand.m_41619_() && WeaponStatsResolver.resolveCategory(offhand) == category) {
            return offhand;
        }
        return ItemStack.f_41583_;
    }

}
