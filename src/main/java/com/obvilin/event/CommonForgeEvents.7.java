package com.obvilin.event;
import com.obvilin.api.BlockType;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyPart;
import com.obvilin.combat.ArmorResponse;
import com.obvilin.combat.BloodSplashBurst;
import com.obvilin.combat.CombatFeedbackDispatcher;
import com.obvilin.combat.CounterExposedType;
import com.obvilin.combat.DefenseResolver;
import com.obvilin.combat.GuardRecovery;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.compat.ExternalStaminaCompat;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.entity.EntityVariantManager;
import com.obvilin.network.BloodScreenSplashPacket;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "iron_and_blood")
public final class CommonForgeEvents {
    /**
     * Weak keys let a player who leaves drop out of both maps without explicit cleanup. The two
     * maps are always written and cleared together, so one entry without the other is not
     * expected.
     */
    private static final Map<Player, Integer> FALLING_ATTACK_TARGETS = new WeakHashMap<>();
    private static final Map<Player, Long> FALLING_ATTACK_EXPIRES = new WeakHashMap<>();
    /**
     * A recorded target that has not expired decides the answer alone: only that entity id counts,
     * and the airborne checks below are skipped. Expiry is inclusive. With expiry 100, game time
     * 100 still matches, and 101 purges the record.
     */
    private static boolean isFallingAttack(@Nullable LivingEntity attacker, LivingEntity target) {
        if (!(attacker instanceof Player player)) {
            return false;
        }
        Integer targetId = FALLING_ATTACK_TARGETS.get(player);
        Long expiresGameTime = FALLING_ATTACK_EXPIRES.get(player);
        long now = player.m_9236_().m_46467_();
        if (targetId != null && expiresGameTime != null && expiresGameTime >= now) {
            return targetId == target.m_19879_();
        }
        if (expiresGameTime != null && expiresGameTime < now) {
            FALLING_ATTACK_TARGETS.remove(player);
            FALLING_ATTACK_EXPIRES.remove(player);
        }
        // With no record, or after purging, the attacker's current state decides. Outside Epic
        // Fight mode, m_36403_(0.5F) must also reach 0.9, the same gate used for completed melee
        // contact.
        return !player.m_20096_()
            && !player.m_20159_()
            && !player.m_6147_()
            && !player.m_20072_()
            && !(player.f_19789_ <= 0.0F)
            && (ExternalStaminaCompat.isEpicFightMode(player) || player.m_36403_(0.5F) >= 0.9F);
    }

    /**
     * Direct contact means the attacker itself is the direct entity of the source, so projectiles
     * and other proxies never count.
     */
    private static boolean isDirectMeleeContact(@Nullable LivingEntity attacker, DamageSource source) {
        return attacker != null && source != null && source.m_7640_() == attacker;
    }

    private static boolean isCompletedVulnerabilityMeleeContact(@Nullable LivingEntity attacker, DamageSource source) {
        if (!isDirectMeleeContact(attacker, source)) {
            return false;
        }
        if (attacker instanceof Player player) {
            return ExternalStaminaCompat.isEpicFightMode(player) || player.m_36403_(0.5F) >= 0.9F;
        }
        return true;
    }

    /**
     * One-shot: once a falling attack is recognized, the record is cleared so the same bonus
     * cannot apply to a later hit.
     */
    private static boolean consumeFallingAttack(@Nullable LivingEntity attacker, LivingEntity target) {
        boolean fallingAttack = isFallingAttack(attacker, target);
        if (fallingAttack && attacker instanceof Player player) {
            FALLING_ATTACK_TARGETS.remove(player);
            FALLING_ATTACK_EXPIRES.remove(player);
        }
        return fallingAttack;
    }

    /**
     * Falling attacks scale lethality by 1.20 and penetration by 1.25. For example, 10 lethality
     * and 4 penetration become 12 and 5. Every other field is copied unchanged.
     */
    private static WeaponStats applyFallingAttackStats(WeaponStats stats, boolean fallingAttack) {
        if (!fallingAttack) {
            return stats;
        }
        return new WeaponStats(
            stats.lethality() * 1.20D,
            stats.penetration() * 1.25D,
            stats.bleedingCapable(),
            stats.category(),
            stats.bleedingExplicitlyDisabled(),
            stats.staminaDamageMultiplier(),
            stats.stunMultiplier(),
            stats.naturalAttackType()
        );
    }

    /**
     * Quality maps ratio^exponent onto [min, 1]. With stamina 50 of 100, exponent 2 and minimum
     * 0.6, the base is 0.25 and the quality is 0.6 + 0.4 * 0.25 = 0.7. A broken state forces the
     * minimum. The arm multiplier applies even when the stamina settings are off.
     */
    private static WeaponStats applyStaminaAttackQuality(@Nullable LivingEntity attacker, WeaponStats stats) {
        if (attacker == null || isObviLinExcluded(attacker)) {
            return stats;
        }
        IObviLinData data = ObviLinCapabilities.get(attacker).orElse(null);
        if (data == null) {
            return stats;
        }
        // Initialization runs before stamina is read, so the ratio below uses set-up values.
        data.initializeIfNeeded(attacker);
        double lethalityQuality = 1.0D;
        double penetrationQuality = 1.0D;
        if (ObviLinConfig.ENABLE_STAMINA.get() && ObviLinConfig.ENABLE_STAMINA_ATTACK_QUALITY.get()) {
            double staminaRatio = data.isBroken() ? 0.0D : clamp01(data.getStamina() / data.getMaxStamina());
            double qualityBase = (double) Math.pow(staminaRatio, ObviLinConfig.STAMINA_ATTACK_QUALITY_EXPONENT.get());
            double lethalityMin = ObviLinConfig.STAMINA_LETHALITY_QUALITY_MIN.get();
            double penetrationMin = ObviLinConfig.STAMINA_PENETRATION_QUALITY_MIN.get();
            lethalityQuality = lethalityMin + (1.0D - lethalityMin) * qualityBase;
            penetrationQuality = penetrationMin + (1.0D - penetrationMin) * qualityBase;
        }
        double armQuality = bodyAttackPowerMultiplier(attacker, data, stats.category());
        return new WeaponStats(
            stats.lethality() * lethalityQuality * armQuality,
            stats.penetration() * penetrationQuality * armQuality,
            stats.bleedingCapable(),
            stats.category(),
            stats.bleedingExplicitlyDisabled(),
            stats.staminaDamageMultiplier(),
            stats.stunMultiplier(),
            stats.naturalAttackType()
        );
    }

    /**
     * Only attackers that are the direct entity are scaled, so projectiles keep their stats.
     * Either multiplier that is non-finite or not positive is raised to Double.MIN_NORMAL, which
     * keeps the stats positive. Penetration follows damage^exponent. With damage 1.2 and exponent
     * 0.5, penetration scales by about 1.095.
     */
    private static WeaponStats applyAttackEffectStats(@Nullable LivingEntity attacker, DamageSource source, WeaponStats stats) {
        if (attacker == null || source == null || stats == null || source.m_7640_() != attacker) {
            return stats;
        }
        int weaknessLevel = effectLevel(attacker, MobEffects.f_19613_);
        int strengthLevel = effectLevel(attacker, MobEffects.f_19600_);
        if (weaknessLevel <= 0 && strengthLevel <= 0) {
            return stats;
        }
        double damageMultiplier = weaknessMultiplier(weaknessLevel) * strengthMultiplier(strengthLevel);
        if (!Double.isFinite(damageMultiplier) || damageMultiplier <= 0.0D) {
            damageMultiplier = Double.MIN_NORMAL;
        }
        double penetrationMultiplier = (double) Math.pow(damageMultiplier, ObviLinConfig.ATTACK_EFFECT_PENETRATION_EXPONENT.get());
        if (!Double.isFinite(penetrationMultiplier) || penetrationMultiplier <= 0.0D) {
            penetrationMultiplier = Double.MIN_NORMAL;
        }
        return new WeaponStats(
            stats.lethality() * damageMultiplier,
            stats.penetration() * penetrationMultiplier,
            stats.bleedingCapable(),
            stats.category(),
            stats.bleedingExplicitlyDisabled(),
            stats.staminaDamageMultiplier(),
            stats.stunMultiplier(),
            stats.naturalAttackType()
        );
    }

    /**
     * Level is amplifier + 1, floored at 1, so amplifier 0 gives level 1 and any present effect
     * counts as at least level 1.
     */
    private static int effectLevel(LivingEntity entity, MobEffect effect) {
        MobEffectInstance instance = entity.m_21124_(effect);
        return instance == null ? 0 : Math.max(1, instance.m_19564_() + 1);
    }

    /**
     * Weakness is linear up to level 3 and geometric above it. With step 0.1 and a high-level
     * multiplier of 0.8, level 2 gives 0.8 and level 5 gives 0.7 * 0.8^2 = 0.448. The floor keeps
     * the result positive when the step is 1/3 or more.
     */
    private static double weaknessMultiplier(int level) {
        if (level <= 0) {
            return 1.0D;
        }
        double step = ObviLinConfig.ATTACK_EFFECT_LINEAR_STEP.get();
        double levelThree = Math.max(Double.MIN_NORMAL, 1.0D - step * 3.0D);
        if (level <= 3) {
            return Math.max(Double.MIN_NORMAL, 1.0D - step * level);
        }
        return levelThree * (double) Math.pow(ObviLinConfig.WEAKNESS_HIGH_LEVEL_MULTIPLIER.get(), level - 3);
    }

    /**
     * Strength uses the same shape without a floor. With step 0.1 and a high-level multiplier of
     * 1.1, level 5 gives 1.3 * 1.1^2 = 1.573.
     */
    private static double strengthMultiplier(int level) {
        if (level <= 0) {
            return 1.0D;
        }
        double step = ObviLinConfig.ATTACK_EFFECT_LINEAR_STEP.get();
        double levelThree = 1.0D + step * 3.0D;
        if (level <= 3) {
            return 1.0D + step * level;
        }
        return levelThree * (double) Math.pow(ObviLinConfig.STRENGTH_HIGH_LEVEL_MULTIPLIER.get(), level - 3);
    }

    /**
     * These effects are scaled through applyAttackEffectStats instead. Removing the attack-damage
     * modifier they register keeps them from being counted a second time.
     */
    private static void stripActiveVanillaAttackEffectModifiers(LivingEntity entity) {
        if (entity.m_21023_(MobEffects.f_19613_)) {
            stripVanillaAttackEffectModifier(entity, MobEffects.f_19613_);
        }
        if (entity.m_21023_(MobEffects.f_19600_)) {
            stripVanillaAttackEffectModifier(entity, MobEffects.f_19600_);
        }
    }

    /**
     * This does nothing while lethality-penetration is disabled, so the attribute modifier then
     * stays in effect.
     */
    private static void stripVanillaAttackEffectModifier(LivingEntity entity, MobEffect effect) {
        if (entity == null || effect == null || !ObviLinConfig.ENABLE_LETHALITY_PENETRATION.get()) {
            return;
        }
        AttributeInstance attackDamage = entity.m_21051_(Attributes.f_22281_);
        AttributeModifier modifier = effect.m_19485_().get(Attributes.f_22281_);
        if (attackDamage != null && modifier != null) {
            attackDamage.m_22120_(modifier.m_22209_());
        }
    }

    /**
     * Only non-player, non-excluded attackers using non-natural attacks take the variant
     * multipliers. Players and natural mob attacks keep their base stats.
     */
    private static WeaponStats scaleStatsForAttacker(@Nullable LivingEntity attacker, DamageSource source, WeaponStats stats) {
        if (attacker == null || attacker instanceof Player || isObviLinExcluded(attacker)) {
            return stats;
        }
        if (WeaponStatsResolver.isNaturalMobAttack(attacker, source.m_7640_())) {
            return stats;
        }
        return new WeaponStats(
            stats.lethality() * EntityVariantManager.lethalityMultiplier(attacker),
            stats.penetration() * EntityVariantManager.penetrationMultiplier(attacker),
            stats.bleedingCapable(),
            stats.category(),
            stats.bleedingExplicitlyDisabled(),
            stats.staminaDamageMultiplier(),
            stats.stunMultiplier(),
            stats.naturalAttackType()
        );
    }

    /**
     * Entities eligible for localized body damage skip the wounded state and whole-body bleeding
     * here. Their splash only counts when the localized hit landed and the event is
     * bleeding-capable.
     */
    private static void applyTriggeredStatuses(
        LivingEntity target,
        IObviLinData data,
        ObviLinDamageEvent event,
        boolean localizedBodyHitApplied,
        @Nullable BodyPart hitBodyPart
    ) {
        if (!ObviLinConfig.ENABLE_STATUS_EFFECTS.get()) {
            return;
        }
        boolean localizedBodyDamage = BodyDamageManager.isEligible(target);
        boolean severeWounded = !localizedBodyDamage && data.applyWounded(event.getTriggeredWoundedLevel());
        if (severeWounded && shouldApplyNausea(target)) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, secondsToTicks(1.75D), 0, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, secondsToTicks(3.0D), 3, false, false, true));
        }
        int hitBleedingLevel;
        if (localizedBodyDamage) {
            hitBleedingLevel = localizedBodyHitApplied && event.isBleedingCapable()
                ? BloodSplashBurst.layerCount(event.getTriggeredBleedingLevel())
                : 0;
        } else {
            hitBleedingLevel = BloodSplashBurst.layerCount(event.getTriggeredBleedingLevel());
            data.applyBleeding(hitBleedingLevel);
        }
        // Mist and screen splashes are produced only on a server level.
        if (hitBleedingLevel > 0 && target.m_9236_() instanceof ServerLevel serverLevel) {
            spawnTriggeredBleedingMist(serverLevel, target, data.getBleedingLevel());
            splashBloodOnNearbyScreens(serverLevel, target, event.getAttacker(), hitBleedingLevel, hitBodyPart);
        }
        // Visible effects are synced on every call, even when no bleeding was added.
        syncVisibleEffects(target, data);
    }

    /**
     * The wound point is taken at half the target's height. Texture indices are chosen once per
     * hit, so every viewer receives the same set.
     */
    private static void splashBloodOnNearbyScreens(
        ServerLevel level,
        LivingEntity target,
        @Nullable LivingEntity attacker,
        int hitBleedingLevel,
        @Nullable BodyPart hitBodyPart
    ) {
        Vec3 source = target.m_20182_().m_82520_(0.0D, (double) target.m_20206_() * 0.5D, 0.0D);
        Vec3 backSpatterAxis = bloodBackSpatterAxis(source, target, attacker);
        int[] textureIndices = BloodSplashBurst.selectTextureIndices(
            hitBleedingLevel,
            7,
            bound -> target.m_217043_().m_188503_(bound)
        );
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_() || player.m_21224_()) {
                continue;
            }
            // The victim never gets the regular splash. A head hit may send one upper-edge
            // texture, 2 or 3, at alpha 0.18.
            if (player == target) {
                if (hitBodyPart == BodyPart.HEAD && ObviLinConfig.ENABLE_HEAD_BLEEDING_VICTIM_SCREEN_SPLASH.get()) {
                    int upperEdgeTexture = target.m_217043_().m_188499_() ? 2 : 3;
                    sendBloodScreenSplashes(player, 0.18F, new int[]{upperEdgeTexture});
                }
                continue;
            }
            Vec3 toSource = source.m_82546_(player.m_146892_());
            double distance = toSource.m_82553_();
            // Viewers farther than 4 blocks are excluded. A near-zero distance is excluded because
            // the next check divides by it.
            if (distance > 4.0D || distance <= 1.0E-6D || !player.m_142582_(target)) {
                continue;
            }
            // The dot product must be at least 0.65, about 49 degrees off the view direction for
            // unit vectors.
            if (player.m_20154_().m_82526_(toSource.m_82490_(1.0D / distance)) < 0.65D) {
                continue;
            }
            float alpha = bloodScreenAlpha(hitBleedingLevel, distance);
            if (player != attacker) {
                // Bystanders are only splashed when standing on the attacker's side of the wound.
                Vec3 sourceToViewer = player.m_146892_().m_82546_(source);
                if (backSpatterAxis == null
                    || sourceToViewer.m_82556_() <= 1.0E-12D
                    || backSpatterAxis.m_82526_(sourceToViewer.m_82541_()) < 0.60D) {
                    continue;
                }
                // Bystanders who pass the 0.60 cone toward the attacker see 70% of the alpha. The
                // attacker skips the cone.
                alpha *= 0.7F;
            }
            if (alpha <= 0.0F) {
                continue;
            }
            sendBloodScreenSplashes(player, alpha, textureIndices);
        }
    }

    /**
     * This returns null when there is no distinct attacker, or when the attacker's eye sits at the
     * wound point. A null axis excludes every bystander.
     */
    @Nullable
    private static Vec3 bloodBackSpatterAxis(Vec3 source, LivingEntity target, @Nullable LivingEntity attacker) {
        if (attacker == null || attacker == target) {
            return null;
        }
        Vec3 direction = attacker.m_146892_().m_82546_(source);
        return direction.m_82556_() <= 1.0E-12D ? null : direction.m_82541_();
    }

    /**
     * Alpha stays full up to 2.25 blocks, then fades linearly to 55% at 4 blocks. At 3.125 blocks
     * the progress is 0.5, giving closeAlpha * 0.775.
     */
    private static float bloodScreenAlpha(int hitBleedingLevel, double distance) {
        float closeAlpha = BloodSplashBurst.closeAlpha(hitBleedingLevel);
        if (closeAlpha <= 0.0F || distance > 4.0D) {
            return 0.0F;
        }
        if (distance <= 2.25D) {
            return closeAlpha;
        }
        double progress = clamp01((distance - 2.25D) / 1.75D);
        return (float) (closeAlpha * (1.0D - progress * 0.45F));
    }

    /**
     * One packet is sent per texture index, addressed to this player only.
     */
    private static void sendBloodScreenSplashes(ServerPlayer player, float alpha, int[] textureIndices) {
        for (int textureIndex : textureIndices) {
            ObviLinNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new BloodScreenSplashPacket(textureIndex, alpha)
            );
        }
    }

    /**
     * Counter exposure needs a distinct attacker and zero HP damage. Shield and guard blocks also
     * grant guard recovery. Armor deflection needs positive effective defense. Anything else
     * applies nothing.
     */
    private static void applyCounterExposedToIneffectiveAttacker(
        @Nullable LivingEntity attacker,
        LivingEntity defender,
        DamageSource source,
        ObviLinDamageEvent event
    ) {
        if (attacker == null || attacker == defender || event.getHpDamage() > 0.0D) {
            return;
        }
        if (event.getBlockType() == BlockType.SHIELD) {
            boolean perfect = isPerfectShieldBlock(defender);
            applyGuardRecovery(attacker, source, perfect);
            CounterExposedType type = perfect ? CounterExposedType.PERFECT_BLOCK : CounterExposedType.SHIELD_BLOCK;
            type.applyTo(attacker, defender);
        } else if (event.getBlockType() == BlockType.GUARD) {
            applyGuardRecovery(attacker, source, false);
            CounterExposedType.WEAPON_GUARD.applyTo(attacker, defender);
        } else if (event.getEffectiveDefense() > 0.0D) {
            CounterExposedType.ARMOR_DEFLECTION.applyTo(attacker, defender);
        }
    }

    private static void applyGuardRecovery(@Nullable LivingEntity attacker, DamageSource source, boolean perfect) {
        if (attacker == null) {
            return;
        }
        // Recovery is skipped when a different direct entity, such as a projectile, delivered the
        // hit.
        if (source.m_7640_() != null && source.m_7640_() != attacker) {
            return;
        }
        GuardRecovery.applyTo(attacker, perfect);
    }

    private static void playAttackerImpactFeedback(
        @Nullable LivingEntity attacker,
        LivingEntity target,
        DamageSource source,
        ObviLinDamageEvent event,
        WeaponStats stats
    ) {
        // Hits delivered through a separate direct entity give the attacker no impact feedback.
        Entity directEntity = source.m_7640_();
        Entity sourceEntity = source.m_7639_();
        if (directEntity != null && directEntity != sourceEntity) {
            return;
        }
        ServerPlayer attackingPlayer = resolveAttackingPlayer(attacker, source);
        if (attackingPlayer == null || attackingPlayer == target) {
            return;
        }
        boolean blocked = event.getBlockType() == BlockType.SHIELD || event.getBlockType() == BlockType.GUARD;
        // Blocked hits take the guard path and return here, so the code below only handles
        // unblocked outcomes.
        if (blocked) {
            boolean perfect = isPerfectGuardBlock(target, source, event.getBlockType());
            CombatFeedbackDispatcher.guard(
                attackingPlayer,
                20.0F * perfectGuardShakeMultiplier(perfect) * blockImpactShakeMultiplier(stats, event),
                stats.category()
            );
            return;
        }

        boolean deflected = event.getHpDamage() <= 0.0D && event.getBlockType() == BlockType.NONE;
        boolean damaged = event.getHpDamage() > 0.0D;
        boolean armorContact = DefenseResolver.resolveArmorResponse(target) != ArmorResponse.NONE
            || hasWornArmor(target)
            || event.getEffectiveDefense() > 0.0D
            || DefenseResolver.resolveBaseDefense(target) > 0.0D;
        if (!blocked && !deflected && !damaged && !armorContact) {
            return;
        }

        float durationScale = 1.0F;
        float strengthScale = 1.0F;
        float amplitudeMultiplier;
        // Armor contact gives amplitude 5 when damaged and 3.7 when not. Damage without armor
        // gives 4 with a longer duration.
        if (armorContact) {
            amplitudeMultiplier = 5.0F;
            if (damaged) {
                durationScale = 0.60F;
                strengthScale = 0.80F;
            } else {
                amplitudeMultiplier = 3.70F;
                durationScale = 0.30F;
                strengthScale = 0.60F;
            }
        } else if (damaged) {
            amplitudeMultiplier = 4.0F;
            durationScale = 1.60F;
            strengthScale = 0.50F;
        } else {
            amplitudeMultiplier = 3.0F;
        }

        boolean weaponAttack = isWeaponImpactAttack(attackingPlayer, attacker, source);
        // Example: armor contact, damaged, weapon attack, weight multiplier w gives 5 * 2 * w *
        // 0.60 = 6w.
        if (weaponAttack) {
            amplitudeMultiplier *= damaged ? 2.0F : 3.0F;
        } else if (!damaged) {
            amplitudeMultiplier *= 1.3F;
        }
        amplitudeMultiplier *= weaponWeightShakeMultiplier(stats.category());
        amplitudeMultiplier *= 0.60F;
        CombatFeedbackDispatcher.attack(attackingPlayer, amplitudeMultiplier, durationScale, strengthScale, stats.category());
    }

    /**
     * The attacker falls back to the living source entity, then to the attacking player, so the
     * result is never null.
     */
    private static boolean isWeaponImpactAttack(ServerPlayer attackingPlayer, @Nullable LivingEntity attacker, DamageSource source) {
        LivingEntity sourceAttacker = attacker;
        if (sourceAttacker == null && source.m_7639_() instanceof LivingEntity livingSource) {
            sourceAttacker = livingSource;
        }
        if (sourceAttacker == null) {
            sourceAttacker = attackingPlayer;
        }
        if (source.m_7640_() instanceof AbstractArrow) {
            return !projectileWeapon(sourceAttacker, WeaponCategory.BOW).m_41619_()
                || !projectileWeapon(sourceAttacker, WeaponCategory.CROSSBOW).m_41619_();
        }
        if (source.m_7640_() instanceof ThrownTrident) {
            return !projectileWeapon(sourceAttacker, WeaponCategory.TRIDENT).m_41619_();
        }
        return isImpactWeapon(sourceAttacker.m_21205_());
    }

    /**
     * A stack counts when its category is not FALLBACK, or when any main-hand attack-damage
     * modifier is positive.
     */
    private static boolean isImpactWeapon(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        if (WeaponStatsResolver.resolveCategory(stack) != WeaponCategory.FALLBACK) {
            return true;
        }
        return stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_).stream()
            .anyMatch(modifier -> modifier.m_22218_() > 0.0D);
    }

    /**
     * Uses the non-perfect block shake.
     */
    public static void playExternalBlockFeedback(@Nullable LivingEntity attacker, LivingEntity target, DamageSource source) {
        playExternalBlockFeedback(attacker, target, source, false);
    }

    /**
     * This runs on the server only and stops when markBlockFeedback(target) returns false. The
     * attacker's shake starts from 20 and the defender's from 16. Both are scaled by the same
     * perfect-block and guard factors.
     */
    public static void playExternalBlockFeedback(@Nullable LivingEntity attacker, LivingEntity target, DamageSource source, boolean perfect) {
        if (target.m_9236_().f_46443_) {
            return;
        }
        if (!markBlockFeedback(target)) {
            return;
        }
        ServerPlayer attackingPlayer = resolveAttackingPlayer(attacker, source);
        WeaponStats blockStats = WeaponStatsResolver.resolve(source, 1.0F);
        if (attackingPlayer != null && attackingPlayer != target) {
            CombatFeedbackDispatcher.guard(
                attackingPlayer,
                20.0F * perfectGuardShakeMultiplier(perfect) * blockImpactShakeMultiplier(blockStats, BlockType.GUARD),
                blockStats.category()
            );
        }
        if (target instanceof ServerPlayer defendingPlayer) {
            CombatFeedbackDispatcher.guard(
                defendingPlayer,
                16.0F * perfectGuardShakeMultiplier(perfect) * blockImpactShakeMultiplier(blockStats, BlockType.GUARD),
                blockStats.category()
            );
        }
        if (target.m_9236_() instanceof ServerLevel serverLevel) {
            int count = blockSparkCount(target, perfect);
            spawnBlockSparks(serverLevel, target, attacker, count);
        }
    }
}
