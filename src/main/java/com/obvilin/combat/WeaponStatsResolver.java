/*
 * Turns a hit into a WeaponStats record (lethality, penetration, bleeding, category and modifiers)
 * by deciding what really dealt the blow. A damage source is tried in a fixed order: a wither
 * skull, a weapon snapshot stored on the projectile when it was launched, an arrow or trident and
 * its shooter's launcher, the attacker's main-hand item, a summoned servant or natural mob attack,
 * and a generic fallback. Item stats come from a data override, or else from a tag-based category
 * scaled by material and attack damage, then a config override, then durability.
 * captureProjectileWeapon must run at launch for a later hit to find the snapshot through
 * capturedProjectileWeapon.
 */
package com.obvilin.combat;

import com.google.common.collect.Multimap;
import com.obvilin.compat.VankoCraftEquipmentCompat;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.ObviLinTags;
import com.obvilin.data.WeaponStatOverrideLoader;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class WeaponStatsResolver {
    /**
     * Caps only stats derived from category scaling in fromCategory; data and config override
     * values are not held to them.
     */
    private static final double AUTO_LETHALITY_CAP = 16.0;
    private static final double AUTO_PENETRATION_CAP = 12.0;
    /**
     * Material correction is (attackScale / materialScale)^0.55, kept within 0.75..1.75, so item
     * damage shifts material-based stats without taking them over.
     */
    private static final double MATERIAL_ORIGINAL_DAMAGE_CORRECTION_EXPONENT = 0.55;
    private static final double MATERIAL_ORIGINAL_DAMAGE_MIN_CORRECTION = 0.75;
    private static final double MATERIAL_ORIGINAL_DAMAGE_MAX_CORRECTION = 1.75;
    /**
     * Persistent-data key shared by captureProjectileWeapon (writer) and capturedProjectileWeapon
     * (reader); changing it orphans snapshots already stored on projectiles in the world.
     */
    private static final String PROJECTILE_WEAPON_STACK_TAG = "ObviLinProjectileWeaponStack";
    private static final String FALLEN_KNIGHT_ID = "nightfall_invade:fallen_knight";
    /**
     * The fallen knight's caps are borrowed from HEAVY_SWORD's base values, so retuning that
     * category also moves these caps.
     */
    private static final double FALLEN_KNIGHT_LETHALITY_CAP = WeaponCategory.HEAVY_SWORD.baseLethality();
    private static final double FALLEN_KNIGHT_PENETRATION_CAP = WeaponCategory.HEAVY_SWORD.basePenetration();

    private WeaponStatsResolver() {
    }

    /**
     * Branch order is significant: a stored snapshot wins over whatever the shooter holds now, and
     * arrows return before the melee branch, so a ranged hit never uses the main-hand item unless
     * it is a bow or crossbow. Only the main-hand melee path goes through normalizeAttackerWeapon.
     */
    public static WeaponStats resolve(DamageSource source, float originalDamage) {
        Entity directEntity = source.m_7640_();
        if (directEntity != null && directEntity.m_6095_() == EntityType.f_20498_) {
            // Dangerous (blue) wither skulls hit harder than regular ones
            boolean blue = isDangerousWitherSkull(directEntity);
            // Fixed numbers that ignore originalDamage; if the reflective check fails, every skull
            // gets the regular 14/34 pair.
            return new WeaponStats(blue ? 16.0 : 14.0, blue ? 46.0 : 34.0, false, WeaponCategory.FALLBACK);
        }
        ItemStack capturedWeapon = capturedProjectileWeapon(directEntity);
        if (!capturedWeapon.m_41619_()) {
            return resolve(capturedWeapon, originalDamage);
        }
        if (directEntity instanceof AbstractArrow arrow) {
            if (arrow instanceof ThrownTrident) {
                // Damage is floored at the category reference, so a weak trident hit still scales
                // to at least 1.0 in nonlinearScale.
                return fromCategory(WeaponCategory.TRIDENT, null, Math.max((double)originalDamage, WeaponCategory.TRIDENT.referenceDamage()));
            }
            if (source.m_7639_() instanceof LivingEntity shooter) {
                ItemStack projectileWeapon = projectileWeapon(shooter);
                if (!projectileWeapon.m_41619_()) {
                    return WeaponStatsResolver.resolve(projectileWeapon, originalDamage);
                }
            }
            WeaponCategory projectileCategory = WeaponCategory.BOW;
            // An arrow with no captured snapshot and no bow or crossbow on its shooter (a
            // dispenser arrow, say) is scored as a bow at no less than reference damage.
            return WeaponStatsResolver.fromCategory(projectileCategory, null, Math.max((double)originalDamage, projectileCategory.referenceDamage()));
        }
        if (source.m_7639_() instanceof LivingEntity attacker) {
            ItemStack stack = attacker.m_21205_();
            if (stack.m_41619_()) {
                // Only an empty-handed attacker gets here; an armed servant is resolved through
                // its held item like any other mob.
                WeaponStats goetyWeapon = goetyServantWeapon(source, attacker, originalDamage);
                if (goetyWeapon != null) {
                    return goetyWeapon;
                }
                return attacker instanceof Player ? unarmed(originalDamage) : naturalAttack(attacker, originalDamage);
            }
            return normalizeAttackerWeapon(attacker, WeaponStatsResolver.resolve(stack, originalDamage));
        }
        return WeaponStatsResolver.fallback(originalDamage);
    }

    /**
     * Returns null unless the damage type id is exactly goety:summon and the attacker's lowercased
     * simple class name contains "blackguard" (HAMMER) or "vanguard" (SPEAR). Damage is floored at
     * the larger of 0.1 and 55% of the category reference.
     */
    private static WeaponStats goetyServantWeapon(DamageSource source, LivingEntity attacker, float originalDamage) {
        if (!isDamageType(source, "goety", "summon") || attacker == null) {
            return null;
        }
        String className = attacker.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        WeaponCategory category;
        if (className.contains("blackguard")) {
            category = WeaponCategory.HAMMER;
        } else if (className.contains("vanguard")) {
            category = WeaponCategory.SPEAR;
        } else {
            return null;
        }
        return fromCategory(category, null, Math.max(Math.max(0.1F, originalDamage), category.referenceDamage() * 0.55));
    }

    private static boolean isDamageType(DamageSource source, String namespace, String path) {
        if (source == null) {
            return false;
        }
        // A holder with no registry key gives null here, so the method answers false rather than
        // throwing.
        ResourceLocation id = source.m_269150_().m_203543_()
                .map(key -> key.m_135782_())
                .orElse(null);
        return id != null && namespace.equals(id.m_135827_()) && path.equals(id.m_135815_());
    }

    /**
     * Null inputs pass straight through. Only the fallen knight is altered, and only downward:
     * lethality and penetration are capped at heavy-sword base values and the stamina multiplier
     * at 0.85.
     */
    public static WeaponStats normalizeAttackerWeapon(LivingEntity attacker, WeaponStats stats) {
        if (attacker == null || stats == null) {
            return stats;
        }
        if (FALLEN_KNIGHT_ID.equals(WeaponStatsResolver.entityId(attacker))) {
            return new WeaponStats(
                    Math.min(FALLEN_KNIGHT_LETHALITY_CAP, stats.lethality()),
                    Math.min(FALLEN_KNIGHT_PENETRATION_CAP, stats.penetration()),
                    stats.bleedingCapable(),
                    stats.category(),
                    stats.bleedingExplicitlyDisabled(),
                    Math.min(0.85D, stats.staminaDamageMultiplier()),
                    stats.stunMultiplier(),
                    stats.naturalAttackType());
        }
        return stats;
    }

    private static String entityId(LivingEntity entity) {
        return ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString();
    }

    // Stores a single-item snapshot of the launching weapon on the projectile so later hits can resolve its stats
    public static void captureProjectileWeapon(Entity projectile, LivingEntity shooter) {
        // Both a null projectile and an ineligible one end the call silently, so no tag is written
        // and later hits fall back to the shooter's current hands.
        if (projectile == null || shooter == null || !isCaptureEligibleProjectile(projectile, shooter)) {
            return;
        }
        CompoundTag data = projectile.getPersistentData();
        // Type 10 is a compound tag; the first capture wins, so re-firing the call on the same
        // projectile never replaces the stored weapon.
        if (data.m_128425_(PROJECTILE_WEAPON_STACK_TAG, 10)) {
            return;
        }
        ItemStack weapon;
        // Tridents must match the TRIDENT category, arrows a bow or crossbow, and any other
        // projectile any non-FALLBACK item.
        if (projectile instanceof ThrownTrident) {
            weapon = WeaponStatsResolver.projectileWeapon(shooter, WeaponCategory.TRIDENT);
        } else if (projectile instanceof AbstractArrow) {
            weapon = WeaponStatsResolver.projectileWeapon(shooter);
        } else {
            weapon = WeaponStatsResolver.thrownProjectileWeapon(shooter);
        }
        if (weapon.m_41619_()) {
            return;
        }
        // The copy is set to a count of one so the stored tag stays minimal and never mirrors the
        // size of the player's stack.
        ItemStack snapshot = weapon.m_41777_();
        snapshot.m_41764_(1);
        data.m_128365_(PROJECTILE_WEAPON_STACK_TAG, snapshot.m_41739_(new CompoundTag()));
    }

    /**
     * Arrows and projectiles from the two matched class-name prefixes are always eligible; any
     * other projectile only when either hand holds a bow, crossbow or trident.
     */
    private static boolean isCaptureEligibleProjectile(Entity projectile, LivingEntity shooter) {
        if (projectile instanceof AbstractArrow || WeaponStatsResolver.isTinkersProjectile(projectile)) {
            return true;
        }
        return WeaponStatsResolver.isRangedLauncher(shooter.m_21205_())
                || WeaponStatsResolver.isRangedLauncher(shooter.m_21206_());
    }

    private static boolean isRangedLauncher(ItemStack stack) {
        WeaponCategory category = WeaponStatsResolver.resolveCategory(stack);
        return category == WeaponCategory.BOW
                || category == WeaponCategory.CROSSBOW
                || category == WeaponCategory.TRIDENT;
    }

    /**
     * The datapack override fully replaces computed stats; the config override then replaces
     * lethality, penetration, stamina and stun outright, and keeps bleeding, category and weight
     * only where its fields are null. A config bleeding value also sets bleedingExplicitlyDisabled
     * to its negation.
     */
    public static WeaponStats resolve(ItemStack stack, float originalDamage) {
        WeaponStats stats = WeaponStatOverrideLoader.resolve(stack).orElse(null);
        if (stats == null) {
            WeaponCategory category = WeaponStatsResolver.resolveCategory(stack);
            MaterialProfile material = MaterialProfile.resolve(stack);
            stats = WeaponStatsResolver.fromCategory(category, material, WeaponStatsResolver.resolveItemAttackDamage(stack, originalDamage));
        }
        WeaponStatOverrideLoader.NumericOverride configOverride = WeaponStatOverrideLoader.resolveConfig(stack).orElse(null);
        if (configOverride != null) {
            stats = new WeaponStats(configOverride.lethality(), configOverride.penetration(),
                    configOverride.bleedingCapable() == null ? stats.bleedingCapable() : configOverride.bleedingCapable(),
                    configOverride.category() == null ? stats.category() : configOverride.category(),
                    configOverride.bleedingCapable() == null ? stats.bleedingExplicitlyDisabled() : !((boolean)configOverride.bleedingCapable()),
                    configOverride.staminaDamageMultiplier(),
                    configOverride.stunMultiplier(),
                    stats.naturalAttackType(),
                    configOverride.weaponWeight() == null ? stats.weaponWeight() : configOverride.weaponWeight());
        }
        // Durability scales only lethality and penetration, after the caps, so a worn item can
        // fall below capped values.
        double effectiveness = DurabilityUtil.effectiveness(stack);
        return new WeaponStats(stats.lethality() * effectiveness, stats.penetration() * effectiveness,
                stats.bleedingCapable(), stats.category(), stats.bleedingExplicitlyDisabled(),
                stats.staminaDamageMultiplier(), stats.stunMultiplier(), stats.naturalAttackType(),
                stats.weaponWeight());
    }

    /**
     * Reads only the category default; data or config overrides that change bleeding are not
     * consulted.
     */
    public static boolean isBleedingCapable(ItemStack stack) {
        return WeaponStatsResolver.resolveCategory(stack).bleedingCapable();
    }

    private static WeaponStats unarmed(float originalDamage) {
        // Unarmed players get the configured flat value whatever the hit dealt, with penetration
        // at a quarter of it.
        double lethality = ObviLinConfig.UNARMED_LOCALIZED_DAMAGE.get();
        return new WeaponStats(lethality, lethality * 0.25, false, WeaponCategory.FALLBACK);
    }

    private static WeaponStats naturalAttack(LivingEntity attacker, float originalDamage) {
        NaturalAttackType type = NaturalAttackType.resolve(attacker);
        // Raw mob damage is first mapped to the localized scale, then the attack type adjusts it
        // per attacker.
        double lethality = type.scaleDamage(normalizeNaturalAttackDamage(originalDamage), attacker);
        return new WeaponStats(lethality, lethality * type.penetrationRatio(), type.bleedingCapable(),
                WeaponCategory.FALLBACK, false, type.staminaMultiplier(), type.stunMultiplier(), type);
    }

    /**
     * Non-finite input (NaN or infinite) becomes 0.1 and every input and reference is floored at
     * 0.1, so the division never hits zero. With a reference raw of 6 and localized 3, a raw 12
     * gives 6 linearly, or 3·2^0.5 ≈ 4.24 on a 0.5 curve before the cap.
     */
    public static double normalizeNaturalAttackDamage(double originalDamage) {
        double raw = Math.max(0.1, Double.isFinite(originalDamage) ? originalDamage : 0.1);
        double referenceRaw = Math.max(0.1, ObviLinConfig.MOB_NATURAL_REFERENCE_RAW_DAMAGE.get());
        double referenceLocalized = Math.max(0.1, ObviLinConfig.MOB_NATURAL_REFERENCE_LOCALIZED_DAMAGE.get());
        if (!ObviLinConfig.ENABLE_MOB_NATURAL_DAMAGE_CURVE.get()) {
            return referenceLocalized * raw / referenceRaw;
        }
        // The exponent is held in 0.05..1, so the curve can only flatten growth, never steepen it.
        double exponent = Math.max(0.05, Math.min(1.0, ObviLinConfig.MOB_NATURAL_DAMAGE_CURVE_EXPONENT.get()));
        double curved = referenceLocalized * Math.pow(raw / referenceRaw, exponent);
        return Math.min(Math.max(0.1, ObviLinConfig.MOB_NATURAL_DAMAGE_CAP.get()), curved);
    }

    /**
     * The attacker being its own direct entity rules out projectiles; an empty main hand rules out
     * armed mobs.
     */
    public static boolean isNaturalMobAttack(LivingEntity attacker, Entity directEntity) {
        return attacker != null
                && !(attacker instanceof Player)
                && directEntity == attacker
                && attacker.m_21205_().m_41619_();
    }

    private static WeaponStats fallback(float originalDamage) {
        // Negative damage is raised to 0.0, which gives a scale and stats of zero.
        return WeaponStatsResolver.fromCategory(WeaponCategory.FALLBACK, null, Math.max(0.0, originalDamage));
    }

    /**
     * A null material means pure damage scaling, as for every projectile, unarmed and fallback
     * path.
     */
    private static WeaponStats fromCategory(WeaponCategory category, MaterialProfile material, double attackDamage) {
        double scale = material == null
                ? nonlinearScale(category, attackDamage)
                : materialScale(category, material, attackDamage);
        double lethality = Math.min(AUTO_LETHALITY_CAP, category.baseLethality() * scale);
        double penetration = Math.min(AUTO_PENETRATION_CAP, category.basePenetration() * scale);
        return new WeaponStats(lethality, penetration, category.bleedingCapable(), category);
    }

    /**
     * With a material multiplier of 1.2 and a damage scale of 1.5, the correction is 1.25^0.55 ≈
     * 1.131, giving a scale of about 1.357. A non-positive multiplier, near-zero damage or zero
     * damage scale returns the multiplier unchanged.
     */
    private static double materialScale(WeaponCategory category, MaterialProfile material, double attackDamage) {
        double materialScale = material.damageMultiplier();
        double attackDamageScale = nonlinearScale(category, attackDamage);
        if (materialScale <= 0.0 || attackDamage <= 1.0E-6 || attackDamageScale <= 0.0) {
            return materialScale;
        }
        double correction = Math.pow(attackDamageScale / materialScale, MATERIAL_ORIGINAL_DAMAGE_CORRECTION_EXPONENT);
        correction = clamp(correction, MATERIAL_ORIGINAL_DAMAGE_MIN_CORRECTION, MATERIAL_ORIGINAL_DAMAGE_MAX_CORRECTION);
        return materialScale * correction;
    }

    // Saturating curve: yields 1.0 at the reference damage and approaches maxScale as damage grows
    private static double nonlinearScale(WeaponCategory category, double attackDamage) {
        // k = -ln(1 - 1/maxScale) is finite only when maxScale is above 1. With maxScale 2, k = ln
        // 2; a ratio of 1 gives 2·(1 − 0.5) = 1.0 and a ratio of 2 gives 2·(1 − 0.25) = 1.5.
        double ratio = Math.max(0.0, attackDamage) / category.referenceDamage();
        double maxScale = category.maxScale();
        double k = -Math.log(1.0 - 1.0 / maxScale);
        return maxScale * (1.0 - Math.exp(-k * ratio));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The first match wins, so an item in both DAGGER and PIERCING_DAGGER becomes PIERCING_DAGGER.
     * Mod-specific tags come before the broad tag checks, and the compat lookup runs only when no
     * tag matches.
     */
    public static WeaponCategory resolveCategory(ItemStack stack) {
        if (stack.m_204117_(ObviLinTags.HEAVY_SWORD)) {
            return WeaponCategory.HEAVY_SWORD;
        }
        if (stack.m_204117_(ObviLinTags.PIERCING_DAGGER)) {
            return WeaponCategory.PIERCING_DAGGER;
        }
        if (stack.m_204117_(ObviLinTags.DAGGER)) {
            return WeaponCategory.DAGGER;
        }
        if (stack.m_204117_(ObviLinTags.ARMOR_PIERCING_POLEARM)) {
            return WeaponCategory.ARMOR_PIERCING_POLEARM;
        }
        if (stack.m_204117_(ObviLinTags.HEAVY_AXE)) {
            return WeaponCategory.HEAVY_AXE;
        }
        if (stack.m_204117_(ObviLinTags.SPEAR)) {
            return WeaponCategory.SPEAR;
        }
        if (stack.m_204117_(ObviLinTags.THRUSTING_SWORD)) {
            return WeaponCategory.THRUSTING_SWORD;
        }
        if (stack.m_204117_(ObviLinTags.RAPIER)) {
            return WeaponCategory.RAPIER;
        }
        if (stack.m_204117_(ObviLinTags.HAMMER)) {
            return WeaponCategory.HAMMER;
        }
        if (stack.m_204117_(ObviLinTags.STAFF)) {
            return WeaponCategory.STAFF;
        }
        if (stack.m_204117_(ObviLinTags.BOW) || stack.m_150930_(Items.f_42411_)) {
            return WeaponCategory.BOW;
        }
        if (stack.m_204117_(ObviLinTags.CROSSBOW) || stack.m_150930_(Items.f_42717_)) {
            return WeaponCategory.CROSSBOW;
        }
        if (stack.m_204117_(ObviLinTags.TRIDENT) || stack.m_150930_(Items.f_42713_)) {
            return WeaponCategory.TRIDENT;
        }
        if (stack.m_204117_(ObviLinTags.PICKAXE) || stack.m_204117_(ItemTags.f_271360_)) {
            return WeaponCategory.PICKAXE;
        }
        if (stack.m_204117_(ObviLinTags.AXE) || stack.m_204117_(ItemTags.f_271207_)) {
            return WeaponCategory.AXE;
        }
        if (stack.m_204117_(ObviLinTags.SWORD) || stack.m_204117_(ItemTags.f_271388_)) {
            return WeaponCategory.SWORD;
        }
        // Six listed hoe and shovel items count as staves; other hoes and shovels fall through to
        // the compat lookup.
        if (WeaponStatsResolver.isVanillaHoe(stack) || WeaponStatsResolver.isVanillaShovel(stack)) {
            return WeaponCategory.STAFF;
        }
        WeaponCategory compatCategory = VankoCraftEquipmentCompat.resolveWeaponCategory(stack).orElse(null);
        if (compatCategory != null) {
            return compatCategory;
        }
        return WeaponCategory.FALLBACK;
    }

    public static double resolveItemAttackDamage(ItemStack stack, float fallbackDamage) {
        // Base 1.0 with the usual modifier order: additions, then MULTIPLY_BASE summed on that
        // sum, then each MULTIPLY_TOTAL compounded. Additions of 5, a base multiplier of 0.2 and a
        // total multiplier of 0.1 give (6 + 1.2)·1.1 = 7.92.
        double base = 1.0;
        double addition = 0.0;
        double multiplyBase = 0.0;
        double multiplyTotal = 1.0;
        Multimap<Attribute, AttributeModifier> modifiers = stack.m_41638_(EquipmentSlot.MAINHAND);
        boolean hasAttackDamageModifier = !modifiers.get(Attributes.f_22281_).isEmpty();
        for (AttributeModifier modifier : modifiers.get(Attributes.f_22281_)) {
            switch (modifier.m_22217_()) {
                case ADDITION -> addition += modifier.m_22218_();
                case MULTIPLY_BASE -> multiplyBase += modifier.m_22218_();
                case MULTIPLY_TOTAL -> multiplyTotal *= 1.0 + modifier.m_22218_();
            }
        }
        double withAdditions = base + addition;
        double total = (withAdditions + withAdditions * multiplyBase) * multiplyTotal;
        // An item with no main-hand attack-damage modifier uses the hit's damage instead; either
        // result is floored at 0.0.
        return Math.max(0.0, hasAttackDamageModifier ? total : fallbackDamage);
    }

    private static boolean isDangerousWitherSkull(Entity entity) {
        try {
            // Looked up by name at run time; an entity lacking the method counts as not dangerous.
            Object result = entity.getClass().getMethod("isDangerous").invoke(entity);
            return result instanceof Boolean dangerous && dangerous;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * Checks the item in use, then the main hand, then the offhand, and takes only a bow or
     * crossbow; a trident is left out here and needs the category-specific overload.
     */
    private static ItemStack projectileWeapon(LivingEntity shooter) {
        ItemStack using = shooter.m_21211_();
        WeaponCategory usingCategory = using.m_41619_() ? WeaponCategory.FALLBACK : WeaponStatsResolver.resolveCategory(using);
        if (usingCategory == WeaponCategory.BOW
                || usingCategory == WeaponCategory.CROSSBOW) {
            return using;
        }
        ItemStack mainHand = shooter.m_21205_();
        WeaponCategory mainCategory = mainHand.m_41619_() ? WeaponCategory.FALLBACK : WeaponStatsResolver.resolveCategory(mainHand);
        if (mainCategory == WeaponCategory.BOW
                || mainCategory == WeaponCategory.CROSSBOW) {
            return mainHand;
        }
        ItemStack offhand = shooter.m_21206_();
        WeaponCategory offhandCategory = offhand.m_41619_() ? WeaponCategory.FALLBACK : WeaponStatsResolver.resolveCategory(offhand);
        if (offhandCategory == WeaponCategory.BOW
                || offhandCategory == WeaponCategory.CROSSBOW) {
            return offhand;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Same slot order as the bow/crossbow search, but it needs one exact category.
     */
    private static ItemStack projectileWeapon(LivingEntity shooter, WeaponCategory requiredCategory) {
        ItemStack using = shooter.m_21211_();
        if (!using.m_41619_() && WeaponStatsResolver.resolveCategory(using) == requiredCategory) {
            return using;
        }
        ItemStack mainHand = shooter.m_21205_();
        if (!mainHand.m_41619_() && WeaponStatsResolver.resolveCategory(mainHand) == requiredCategory) {
            return mainHand;
        }
        ItemStack offhand = shooter.m_21206_();
        if (!offhand.m_41619_() && WeaponStatsResolver.resolveCategory(offhand) == requiredCategory) {
            return offhand;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Takes the first of the three slots holding any categorized item, so a sword in hand is
     * stored for a thrown projectile.
     */
    private static ItemStack thrownProjectileWeapon(LivingEntity shooter) {
        ItemStack using = shooter.m_21211_();
        if (!using.m_41619_() && WeaponStatsResolver.resolveCategory(using) != WeaponCategory.FALLBACK) {
            return using;
        }
        ItemStack mainHand = shooter.m_21205_();
        if (!mainHand.m_41619_() && WeaponStatsResolver.resolveCategory(mainHand) != WeaponCategory.FALLBACK) {
            return mainHand;
        }
        ItemStack offhand = shooter.m_21206_();
        if (!offhand.m_41619_() && WeaponStatsResolver.resolveCategory(offhand) != WeaponCategory.FALLBACK) {
            return offhand;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Matches on the fully qualified class name, so it needs no compile-time link to those mods.
     */
    private static boolean isTinkersProjectile(Entity projectile) {
        String className = projectile.getClass().getName();
        return className.startsWith("slimeknights.tconstruct.")
                || className.startsWith("com.pwazta.tinkersdevotion.");
    }

    private static ItemStack capturedProjectileWeapon(Entity projectile) {
        if (projectile == null) {
            return ItemStack.f_41583_;
        }
        CompoundTag data = projectile.getPersistentData();
        if (!data.m_128425_(PROJECTILE_WEAPON_STACK_TAG, 10)) {
            return ItemStack.f_41583_;
        }
        // A corrupt or unreadable stored tag yields an empty stack, and resolve then carries on
        // down its other branches.
        try {
            return ItemStack.m_41712_(data.m_128469_(PROJECTILE_WEAPON_STACK_TAG));
        } catch (RuntimeException ignored) {
            return ItemStack.f_41583_;
        }
    }

    private static boolean isVanillaHoe(ItemStack stack) {
        return stack.m_150930_(Items.f_42424_)
                || stack.m_150930_(Items.f_42429_)
                || stack.m_150930_(Items.f_42387_)
                || stack.m_150930_(Items.f_42434_)
                || stack.m_150930_(Items.f_42392_)
                || stack.m_150930_(Items.f_42397_);
    }

    private static boolean isVanillaShovel(ItemStack stack) {
        return stack.m_150930_(Items.f_42421_)
                || stack.m_150930_(Items.f_42426_)
                || stack.m_150930_(Items.f_42384_)
                || stack.m_150930_(Items.f_42431_)
                || stack.m_150930_(Items.f_42389_)
                || stack.m_150930_(Items.f_42394_);
    }
}
