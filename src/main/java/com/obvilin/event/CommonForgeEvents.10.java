package com.obvilin.event;
import com.obvilin.api.BlockType;
import com.obvilin.api.DirectionType;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.combat.ArmorResponse;
import com.obvilin.combat.CombatCalculator;
import com.obvilin.combat.CombatFeedbackDispatcher;
import com.obvilin.combat.DefenseResolver;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.combat.WeaponStats;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.ObviLinTags;
import com.obvilin.particle.ObviLinParticles;
import com.obvilin.sound.ObviLinSounds;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "iron_and_blood")
public final class CommonForgeEvents {
    private static final double BLOCK_SPARK_CONE_HALF_ANGLE_RADIANS = Math.toRadians(30.0);
    private static final Vec3 WORLD_UP = new Vec3(0.0, 1.0, 0.0);

    /**
     * Turns one resolved hit into screen shake, sounds and sparks. The defending player's shake
     * runs before the early returns, so it fires even when no sound or particle follows.
     */
    private static void playImpactFeedback(
        @Nullable LivingEntity attacker,
        LivingEntity target,
        DamageSource source,
        ObviLinDamageEvent event,
        WeaponStats stats
    ) {
        if (target.m_9236_().f_46443_) {
            return;
        }
        // A deflection means no HP damage got through and nothing was blocked.
        boolean deflected = event.getHpDamage() <= 0.0 && event.getBlockType() == BlockType.NONE;
        ArmorResponse response = event.getArmorResponse() == null ? ArmorResponse.NONE : event.getArmorResponse();
        // Any positive effective defense counts as armor contact. A missing response with defense
        // present is promoted to HARD so the rigid-armor feedback below still fires.
        boolean hasArmorContact = response != ArmorResponse.NONE || event.getEffectiveDefense() > 0.0;
        if (response == ArmorResponse.NONE && hasArmorContact) {
            response = ArmorResponse.HARD;
        }
        ArmorResponse soundResponse = response;
        boolean rigidArmorFeedback = soundResponse == ArmorResponse.MAIL || soundResponse == ArmorResponse.HARD;
        // With no attacker, both unarmed and blunt are false.
        boolean unarmed = attacker != null && attacker.m_21205_().m_41619_();
        boolean blunt = attacker != null
            && (attacker.m_21205_().m_204117_(ObviLinTags.BLUNT)
                || stats.category() == WeaponCategory.HAMMER
                || stats.category() == WeaponCategory.STAFF);
        boolean armored = hasArmorContact;
        boolean armorDamaged = event.getHpDamage() > 0.0 && event.getBlockType() == BlockType.NONE && armored;
        // The 1e-6 floor keeps a zero-lethality weapon from dividing by zero.
        double bodyDamageRatio = event.getHpDamage() / Math.max(1.0E-6, stats.lethality());
        // A hit is glancing when the armor let through half or less of the weapon's lethality.
        boolean glancingArmorDamage = armorDamaged && bodyDamageRatio > 0.0 && bodyDamageRatio <= 0.5;
        boolean hardArmorDeflection = deflected && (soundResponse == ArmorResponse.MAIL || soundResponse == ArmorResponse.HARD);
        boolean defenseBackedPlate = soundResponse == ArmorResponse.HARD && DefenseResolver.hasDefenseBackedArmorResponse(target);
        boolean blocked = event.getBlockType() == BlockType.SHIELD || event.getBlockType() == BlockType.GUARD;
        // Entity types carrying this tag opt out of metal armor particles.
        boolean armorParticlesAllowed = !target.m_6095_().m_204039_(ObviLinTags.NO_METAL_ARMOR_PARTICLES);
        if (target instanceof ServerPlayer defendingPlayer) {
            if (blocked) {
                boolean perfect = isPerfectGuardBlock(target, source, event.getBlockType());
                CombatFeedbackDispatcher.guard(
                    defendingPlayer,
                    16.0F * perfectGuardShakeMultiplier(perfect) * blockImpactShakeMultiplier(stats, event),
                    stats.category()
                );
            } else {
                float amplitudeMultiplier;
                // Base shake is 1.0 with no HP damage, 2.5 for a glancing hit and 3.0 above half
                // lethality. It is then scaled by weapon weight and 0.6. A solid sword hit gives
                // 3.0 * 1.0 * 0.6 = 1.8.
                if (event.getHpDamage() <= 0.0) {
                    amplitudeMultiplier = 1.0F;
                } else if (bodyDamageRatio > 0.5) {
                    amplitudeMultiplier = 3.0F;
                } else {
                    amplitudeMultiplier = 2.5F;
                }
                amplitudeMultiplier *= weaponWeightShakeMultiplier(stats.category());
                amplitudeMultiplier *= 0.6F;
                CombatFeedbackDispatcher.received(defendingPlayer, amplitudeMultiplier, stats.category());
            }
        }
        boolean unarmoredDamage = event.getHpDamage() > 0.0 && !armored;
        // Sound and particles come only from blocks or from mail and hard armor.
        if (!blocked && !rigidArmorFeedback) {
            return;
        }
        // Past here the hit was deflected, blocked, or damaged armor.
        if (!deflected && event.getBlockType() != BlockType.SHIELD && event.getBlockType() != BlockType.GUARD && !armorDamaged) {
            return;
        }
        boolean unarmedDeflection = deflected && unarmed;
        SoundEvent sound;
        float volume;
        float pitch;
        boolean customArmorImpact = false;
        if (event.getBlockType() == BlockType.SHIELD || event.getBlockType() == BlockType.GUARD) {
            sound = isPerfectGuardBlock(target, source, event.getBlockType())
                ? ObviLinSounds.PERFECT_GUARD.get()
                : ObviLinSounds.WEAPON_BLOCK.get();
            // Block volume equals the shake multiplier, so it ranges from 0.7 to 1.85.
            volume = 1.0F * blockImpactShakeMultiplier(stats, event);
            pitch = randomRange(target, 0.75F, 1.25F);
        } else {
            // Blunt and unarmed strikes on armor take this sound before the deflect and damage
            // checks are reached.
            if (armored && (unarmed || blunt)) {
                sound = ObviLinSounds.ARMOR_STRIKE.get();
                volume = 0.7F * randomRange(target, 0.75F, 1.25F);
                pitch = randomRange(target, 0.75F, 1.25F);
                customArmorImpact = true;
            } else if (armored && deflected) {
                sound = ObviLinSounds.ARMOR_SWORD_GLANCE.get();
                volume = randomRange(target, 0.7F, 1.3F);
                pitch = randomRange(target, 0.7F, 1.3F);
                customArmorImpact = true;
            } else if (armorDamaged) {
                sound = ObviLinSounds.ARMOR_SWORD_DAMAGE.get();
                volume = randomRange(target, 0.7F, 1.3F);
                pitch = randomRange(target, 0.7F, 1.3F);
                customArmorImpact = true;
            } else if (isHeavyWeapon(stats.category())) {
                sound = SoundEvents.f_11667_;
                volume = 0.65F;
                pitch = 1.05F;
            } else {
                sound = SoundEvents.f_11744_;
                volume = 5.0F;
                pitch = 1.3F;
            }
        }
        if (deflected && soundResponse != ArmorResponse.NONE && !customArmorImpact) {
            volume *= 1.5F;
        }
        target.m_9236_().m_5594_(null, target.m_20183_(), sound, SoundSource.PLAYERS, volume, pitch);
        if (blocked && markBlockFeedback(target) && target.m_9236_() instanceof ServerLevel serverLevel) {
            boolean perfect = isPerfectGuardBlock(target, source, event.getBlockType());
            int count = blockSparkCount(target, perfect);
            spawnBlockSparks(serverLevel, target, attacker, count);
        }
        // The baseline of (4..6) * 4 = 16..24 sparks is scaled by the weapon's lethality. Hits
        // without a weapon are excluded.
        if (armorParticlesAllowed && hardArmorDeflection && !unarmed && target.m_9236_() instanceof ServerLevel serverLevel) {
            int count = scaledArmorParticleCount(target, randomInclusive(target, 4, 6) * 4, stats.lethality());
            spawnArmorSparks(serverLevel, target, attacker, count, ObviLinParticles.ARMOR_GLANCING_SPARK.get(), 1.0, 1.0);
        }
        if (armorDamaged) {
            // Attacker shake applies only to melee contact and never when a player hits
            // themselves.
            if (isMeleeContact(source) && attacker instanceof ServerPlayer attackingPlayer && attackingPlayer != target) {
                CombatFeedbackDispatcher.attack(
                    attackingPlayer,
                    (glancingArmorDamage ? 3.0F : 5.5F) * weaponWeightShakeMultiplier(stats.category()) * 0.6F,
                    glancingArmorDamage ? 0.35F : 0.55F,
                    glancingArmorDamage ? 0.85F : 1.1F,
                    stats.category()
                );
            }
            // Glancing hits get deflect sparks here. Solid hits on defense-backed plate get them
            // in the block below, so at most one of the two spawns.
            playArmorPenetrationFeedback(attacker, target, event, armorParticlesAllowed && glancingArmorDamage);
            if (armorParticlesAllowed && defenseBackedPlate && !glancingArmorDamage && target.m_9236_() instanceof ServerLevel serverLevel) {
                int count = scaledArmorParticleCount(target, randomInclusive(target, 5, 7), event.getLethality());
                spawnArmorSparks(serverLevel, target, attacker, count, ObviLinParticles.ARMOR_DEFLECT_SPARK.get(), 0.25, 0.5875);
            }
        }
    }

    private static boolean isMeleeContact(DamageSource source) {
        Entity direct = source.m_7640_();
        Entity owner = source.m_7639_();
        // Direct and owner entities match only for melee. A projectile's direct entity differs
        // from its owner.
        return direct != null && direct == owner && owner instanceof LivingEntity;
    }

    private static float randomRange(LivingEntity target, float min, float max) {
        return min + target.m_217043_().m_188501_() * (max - min);
    }

    private static int blockSparkCount(LivingEntity target, boolean perfect) {
        // A perfect guard gives (4..6) * 4 / 2 = 8..12 sparks. A normal block gives 2..4.
        int fullPerfectCount = Math.max(1, randomInclusive(target, 4, 6) * 4 / 2);
        return perfect ? fullPerfectCount : randomInclusive(target, 2, 4);
    }

    private static float perfectGuardShakeMultiplier(boolean perfect) {
        return perfect ? 2.0F : 1.0F;
    }

    /**
     * Block shake uses the stamina damage already recorded on the event.
     */
    private static float blockImpactShakeMultiplier(WeaponStats stats, ObviLinDamageEvent event) {
        return blockImpactShakeMultiplier(stats, event.getBlockType(), event.getStaminaDamage());
    }

    private static float blockImpactShakeMultiplier(WeaponStats stats, BlockType blockType) {
        double rawImpact = blockType == BlockType.SHIELD
            ? (stats.penetration() * ObviLinConfig.SHIELD_BLOCK_WEIGHT_PENETRATION.get()
                + stats.lethality() * ObviLinConfig.SHIELD_BLOCK_WEIGHT_LETHALITY.get())
                * ObviLinConfig.SHIELD_BLOCK_STAMINA_SCALE.get()
                * stats.weaponWeightStaminaMultiplier()
            : (stats.penetration() * ObviLinConfig.GUARD_WEIGHT_PENETRATION.get()
                + stats.lethality() * ObviLinConfig.GUARD_WEIGHT_LETHALITY.get())
                * ObviLinConfig.GUARD_STAMINA_SCALE.get()
                * stats.weaponWeightStaminaMultiplier();
        rawImpact *= CombatCalculator.localizedStatsStaminaNormalization();
        return blockImpactShakeMultiplier(stats, blockType, rawImpact);
    }

    private static float blockImpactShakeMultiplier(WeaponStats stats, BlockType blockType, double staminaImpact) {
        double referenceImpact = referenceIronSwordBlockImpact(blockType);
        // A non-positive stamina impact falls back to a ratio of 0.75, the floor of the clamp that
        // follows. Otherwise an iron sword block gives a ratio of 1.0.
        double impactRatio = staminaImpact <= 0.0 ? 0.75 : staminaImpact / referenceImpact;
        return blockImpactShakeMultiplier(stats.category(), impactRatio);
    }

    /**
     * Uses the same formula as the per-hit impact, fed with sword base stats. Dividing by it turns
     * any block into a ratio against an iron sword.
     */
    private static double referenceIronSwordBlockImpact(BlockType blockType) {
        double penetration = WeaponCategory.SWORD.basePenetration();
        double lethality = WeaponCategory.SWORD.baseLethality();
        double weightMultiplier = WeaponCategory.SWORD.weaponWeightStaminaMultiplier();
        if (blockType == BlockType.SHIELD) {
            return (penetration * ObviLinConfig.SHIELD_BLOCK_WEIGHT_PENETRATION.get()
                + lethality * ObviLinConfig.SHIELD_BLOCK_WEIGHT_LETHALITY.get())
                * ObviLinConfig.SHIELD_BLOCK_STAMINA_SCALE.get()
                * weightMultiplier
                * CombatCalculator.localizedStatsStaminaNormalization();
        }
        return (penetration * ObviLinConfig.GUARD_WEIGHT_PENETRATION.get()
            + lethality * ObviLinConfig.GUARD_WEIGHT_LETHALITY.get())
            * ObviLinConfig.GUARD_STAMINA_SCALE.get()
            * weightMultiplier
            * CombatCalculator.localizedStatsStaminaNormalization();
    }

    private static float blockImpactShakeMultiplier(WeaponCategory category, double staminaImpact) {
        double impactRatio = Math.max(0.75, Math.min(1.65, staminaImpact));
        double categoryMultiplier;
        switch (category) {
            case DAGGER:
            case PIERCING_DAGGER:
            case RAPIER:
                categoryMultiplier = 0.86;
                break;
            case ARMOR_PIERCING_POLEARM:
            case AXE:
            case PICKAXE:
                categoryMultiplier = 1.08;
                break;
            case BOW:
                categoryMultiplier = 0.75;
                break;
            case HEAVY_SWORD:
            case HEAVY_AXE:
                categoryMultiplier = 1.15;
                break;
            case HAMMER:
                categoryMultiplier = 1.2;
                break;
            case STAFF:
                categoryMultiplier = 0.9;
                break;
            default:
                categoryMultiplier = 1.0;
                break;
        }
        double transferMultiplier = categoryMultiplier;
        // The result is clamped to 0.7..1.85. A hammer at the 1.65 ratio cap gives 1.65 * 1.2 =
        // 1.98, clamped to 1.85. A dagger at 0.75 gives 0.645, raised to 0.7.
        return (float) Math.max(0.7, Math.min(1.85, impactRatio * transferMultiplier));
    }

    private static void spawnArmorSparks(
        ServerLevel level,
        LivingEntity target,
        @Nullable LivingEntity attacker,
        int count,
        SimpleParticleType particleType,
        double minimumSpeed,
        double maximumSpeed
    ) {
        // Sparks sit at 58% of the target's height.
        double centerY = target.m_20186_() + target.m_20206_() * 0.58;
        Vec3 outward = horizontalDirectionTowardAttacker(target, attacker);
        // This is the outward direction rotated 90° about the vertical axis, a horizontal vector
        // across the target's front.
        Vec3 side = new Vec3(-outward.f_82481_, 0.0, outward.f_82479_).m_82541_();
        // Sparks start just outside the hitbox. A width of 0.6 gives max(0.18, 0.312) + 0.04 =
        // 0.352.
        double surfaceOffset = Math.max(0.18, target.m_20205_() * 0.52) + 0.04;
        Vec3 base = new Vec3(target.m_20185_(), centerY, target.m_20189_()).m_82549_(outward.m_82490_(surfaceOffset));
        for (int i = 0; i < count; i++) {
            double sideOffset = (target.m_217043_().m_188500_() - 0.5) * target.m_20205_() * 0.5;
            double yOffset = (target.m_217043_().m_188500_() - 0.5) * target.m_20206_() * 0.2;
            double depthOffset = target.m_217043_().m_188500_() * 0.06;
            Vec3 position = base
                .m_82549_(side.m_82490_(sideOffset))
                .m_82520_(0.0, yOffset, 0.0)
                .m_82549_(outward.m_82490_(depthOffset));
            Vec3 velocity = randomArmorDeflectVelocity(target, outward, minimumSpeed, maximumSpeed);
            level.m_8767_(
                particleType,
                position.f_82479_,
                position.f_82480_,
                position.f_82481_,
                0,
                velocity.f_82479_,
                velocity.f_82480_,
                velocity.f_82481_,
                1.0
            );
        }
    }

    private static void spawnBlockSparks(ServerLevel level, LivingEntity target, @Nullable LivingEntity attacker, int count) {
        double centerY = target.m_20186_() + target.m_20206_() * 0.58;
        Vec3 towardAttacker = horizontalDirectionTowardAttacker(target, attacker);
        Vec3 fromAttacker = towardAttacker.m_82490_(-1.0);
        Vec3 side = new Vec3(-fromAttacker.f_82481_, 0.0, fromAttacker.f_82479_).m_82541_();
        double surfaceOffset = Math.max(0.25, target.m_20205_() * 0.52) + 0.04;
        Vec3 base = new Vec3(target.m_20185_(), centerY, target.m_20189_()).m_82549_(towardAttacker.m_82490_(surfaceOffset));

        // Sparks fly upward and to a random side, inside a cone around this axis
        double sideSign = target.m_217043_().m_188499_() ? 1.0 : -1.0;
        // The axis leans to one random side (0.92) and up (0.95), with a slight push away from the
        // attacker (0.12). This is roughly 45° above horizontal.
        Vec3 coneAxis = side.m_82490_(sideSign * 0.92)
            .m_82549_(WORLD_UP.m_82490_(0.95))
            .m_82549_(fromAttacker.m_82490_(0.12))
            .m_82541_();
        Vec3 coneTangentA = coneAxis.m_82537_(WORLD_UP);
        // The cross product with world up vanishes when the axis is vertical. The side vector is
        // then used as the first tangent.
        if (coneTangentA.m_82556_() < 1.0E-8) {
            coneTangentA = side;
        } else {
            coneTangentA = coneTangentA.m_82541_();
        }
        // This is perpendicular to both the axis and tangent A, so the three form a frame for the
        // cone.
        Vec3 coneTangentB = coneAxis.m_82537_(coneTangentA).m_82541_();

        for (int i = 0; i < count; i++) {
            double sideOffset = (target.m_217043_().m_188500_() - 0.5) * target.m_20205_() * 0.4;
            double yOffset = (target.m_217043_().m_188500_() - 0.5) * target.m_20206_() * 0.16;
            double depthOffset = target.m_217043_().m_188500_() * 0.06;
            Vec3 position = base
                .m_82549_(side.m_82490_(sideOffset))
                .m_82520_(0.0, yOffset, 0.0)
                .m_82549_(towardAttacker.m_82490_(depthOffset));
            Vec3 direction = randomDirectionInCone(target, coneAxis, coneTangentA, coneTangentB);
            level.m_8767_(
                ObviLinParticles.BLOCK_SPARK.get(),
                position.f_82479_,
                position.f_82480_,
                position.f_82481_,
                0,
                direction.f_82479_,
                direction.f_82480_,
                direction.f_82481_,
                1.0
            );
        }
    }

    private static Vec3 randomDirectionInCone(LivingEntity target, Vec3 axis, Vec3 tangentA, Vec3 tangentB) {
        double cosineLimit = Math.cos(BLOCK_SPARK_CONE_HALF_ANGLE_RADIANS);
        // Drawing the cosine uniformly between cos(30°) and 1 spreads directions evenly over the
        // cone's cap rather than bunching them at the axis.
        double cosine = 1.0 - target.m_217043_().m_188500_() * (1.0 - cosineLimit);
        // Rounding can push cosine squared just past 1, so it is floored at zero before the square
        // root.
        double sine = Math.sqrt(Math.max(0.0, 1.0 - cosine * cosine));
        double azimuth = target.m_217043_().m_188500_() * Math.PI * 2.0;
        return axis
            .m_82490_(cosine)
            .m_82549_(tangentA.m_82490_(Math.cos(azimuth) * sine))
            .m_82549_(tangentB.m_82490_(Math.sin(azimuth) * sine))
            .m_82541_();
    }

    private static Vec3 randomHorizontalDirection(LivingEntity entity) {
        double yaw = entity.m_217043_().m_188500_() * Math.PI * 2.0;
        return new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
    }

    private static Vec3 horizontalDirectionTowardAttacker(LivingEntity target, @Nullable LivingEntity attacker) {
        if (attacker == null) {
            return randomHorizontalDirection(target);
        }
        Vec3 direction = new Vec3(
            attacker.m_20185_() - target.m_20185_(),
            0.0,
            attacker.m_20189_() - target.m_20189_()
        );
        // When the attacker stands at the same X/Z, the offset is zero and cannot be normalized,
        // so a random heading is used.
        return direction.m_82556_() < 1.0E-8 ? randomHorizontalDirection(target) : direction.m_82541_();
    }

    private static Vec3 randomArmorDeflectVelocity(
        LivingEntity target,
        Vec3 outward,
        double minimumSpeed,
        double maximumSpeed
    ) {
        double yaw = target.m_217043_().m_188500_() * Math.PI * 2.0;
        // Pitch is uniform within ±30° of horizontal.
        double pitch = Math.toRadians((target.m_217043_().m_188500_() * 2.0 - 1.0) * 30.0);
        double horizontalScale = Math.cos(pitch);
        Vec3 direction = new Vec3(
            Math.cos(yaw) * horizontalScale,
            Math.sin(pitch),
            Math.sin(yaw) * horizontalScale
        ).m_82541_();

        // Mirror directions that point into the target back outward
        double inwardDot = direction.m_82526_(outward);
        if (inwardDot < 0.0) {
            // Reflects the direction across the plane facing the attacker: d - 2(d·n)n. Every
            // spark then leaves the surface.
            direction = direction.m_82546_(outward.m_82490_(2.0 * inwardDot));
        }
        // The extra 0.2 outward bias keeps reflected directions that lie flat along the surface
        // from skimming it.
        direction = direction.m_82549_(outward.m_82490_(0.2)).m_82541_();

        double speed = minimumSpeed + target.m_217043_().m_188500_() * (maximumSpeed - minimumSpeed);
        return direction.m_82490_(speed);
    }

    private static void playArmorPenetrationFeedback(
        @Nullable LivingEntity attacker,
        LivingEntity target,
        ObviLinDamageEvent event,
        boolean spawnGlancingParticles
    ) {
        if (!(target.m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        if (spawnGlancingParticles) {
            int count = scaledArmorParticleCount(target, randomInclusive(target, 5, 7), event.getLethality());
            spawnArmorSparks(serverLevel, target, attacker, count, ObviLinParticles.ARMOR_DEFLECT_SPARK.get(), 0.25, 0.5875);
        }
        // Only side and back hits add this sound; back hits play it louder.
        if (event.getDirection() == DirectionType.SIDE) {
            target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 0.8F, 1.0F);
        } else if (event.getDirection() == DirectionType.BACK) {
            target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.2F, 1.0F);
        }
    }

    private static int randomInclusive(LivingEntity entity, int min, int max) {
        // An empty or reversed range returns min instead of passing a non-positive bound to the
        // random source.
        if (max <= min) {
            return min;
        }
        // The bound is max - min + 1, so both ends are reachable. A range of 4..6 draws from three
        // values.
        return min + entity.m_217043_().m_188503_(max - min + 1);
    }

    private static int scaledArmorParticleCount(LivingEntity target, int ironSwordBaselineCount, double lethality) {
        if (ironSwordBaselineCount <= 0) {
            return 0;
        }
        double ironSwordLethality = Math.max(1.0E-6, WeaponCategory.SWORD.baseLethality());
        double ratio = Math.max(0.0, lethality) / ironSwordLethality;
        // The count grows with the square root of lethality relative to an iron sword and is
        // capped at 3x. For example, 4x sword lethality gives 2x particles, and 9x or more gives
        // 3x.
        double multiplier = Math.min(3.0, Math.sqrt(ratio));
        double exactCount = ironSwordBaselineCount * multiplier;
        int count = (int) Math.floor(exactCount);
        // Round the fractional part up with matching probability
        if (target.m_217043_().m_188500_() < exactCount - count) {
            count++;
        }
        // Any positive baseline yields at least one particle, even at zero lethality.
        return Math.max(1, count);
    }

    private static boolean isHeavyWeapon(WeaponCategory category) {
        return category == WeaponCategory.HEAVY_SWORD
            || category == WeaponCategory.HEAVY_AXE
            || category == WeaponCategory.HAMMER;
    }

    private static float weaponWeightShakeMultiplier(WeaponCategory category) {
        // A null category is treated as a sword, giving a multiplier of 1.0.
        WeaponCategory resolved = category == null ? WeaponCategory.SWORD : category;
        double ironSwordReference = Math.max(1.0E-6, WeaponCategory.SWORD.weaponWeightStaminaMultiplier());
        return (float) (resolved.weaponWeightStaminaMultiplier() / ironSwordReference);
    }

}
