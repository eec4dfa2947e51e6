/*
 * Builds the /obvilin command tree when Forge fires its command-registration event, and implements
 * the handlers behind it. The handlers print diagnostic lines about a living entity's held weapon,
 * armor, stamina capability data and per-part body damage, and two debug actions send blood-splash
 * packets or force a size scale. Each top-level handler resolves its subject, which is either the
 * source's own entity or an entity argument. If the subject is absent or not living, it sends a
 * message and returns 0; otherwise it writes a gold header and plain lines and returns 1. The
 * section printers take a LivingEntity and are reused by the combined all-sections and entity
 * views.
 */
package com.obvilin.command;

import com.google.common.collect.Multimap;
import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyPart;
import com.obvilin.body.BodyPartState;
import com.obvilin.body.DressingState;
import com.obvilin.combat.ArmorResponse;
import com.obvilin.combat.ArmorWeightResolver;
import com.obvilin.combat.DefenseResolver;
import com.obvilin.combat.DurabilityUtil;
import com.obvilin.combat.GenericWeakPointManager;
import com.obvilin.combat.MaterialProfile;
import com.obvilin.combat.WeakPointRegion;
import com.obvilin.combat.WeaponCategory;
import com.obvilin.combat.WeaponStats;
import com.obvilin.combat.WeaponStatsResolver;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.ArmorStatOverrideLoader;
import com.obvilin.data.ArmorStats;
import com.obvilin.data.WeaponStatOverrideLoader;
import com.obvilin.entity.EntityVariantManager;
import com.obvilin.network.BloodScreenSplashPacket;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The bus-subscriber annotation with this mod id lets Forge find the static event method below
 * without any manual listener registration.
 */
@Mod.EventBusSubscriber(modid = "iron_and_blood")
public final class ObviLinCommands {
    /**
     * Holds only static command logic, so the constructor is private and no instances are ever
     * made.
     */
    private ObviLinCommands() {
    }

    /**
     * This is the event entry point; it passes the event's dispatcher to the private builder so
     * the tree is registered each time the event fires.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Builds two branches under the root literal "obvilin" and registers them together; each
     * branch is also a builder that can be extended separately before the final register call.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // With no further word, "inspect" runs every section on the source's own entity. "body"
        // works with or without a target, while "entity" has no executes of its own, so it
        // requires a target argument.
        LiteralArgumentBuilder<CommandSourceStack> inspect = Commands.m_82127_("inspect")
                .executes(ctx -> inspectAll(ctx.getSource()))
                .then(Commands.m_82127_("hand")
                        .executes(ctx -> inspectHand(ctx.getSource())))
                .then(Commands.m_82127_("armor")
                        .executes(ctx -> inspectArmor(ctx.getSource())))
                .then(Commands.m_82127_("stamina")
                        .executes(ctx -> inspectStamina(ctx.getSource())))
                .then(Commands.m_82127_("body")
                        .executes(ctx -> inspectBody(ctx.getSource()))
                        .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                                .executes(ctx -> inspectBody(ctx.getSource(), EntityArgument.m_91452_(ctx, "target")))))
                .then(Commands.m_82127_("entity")
                        .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                                .executes(ctx -> inspectEntity(ctx.getSource(), EntityArgument.m_91452_(ctx, "target")))));
        // The requires predicate is attached to the whole debug branch, so both subcommands share
        // one gate. The scale argument is clamped by its type to 0.25 through 8.0; for example, 10
        // is rejected before debugSize runs.
        LiteralArgumentBuilder<CommandSourceStack> debug = Commands.m_82127_("debug")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("screen_blood")
                        .executes(ctx -> debugScreenBlood(ctx.getSource())))
                .then(Commands.m_82127_("size")
                        .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                                .then(Commands.m_82129_("scale", DoubleArgumentType.doubleArg(0.25D, 8.0D))
                                        .executes(ctx -> debugSize(
                                                ctx.getSource(),
                                                EntityArgument.m_91452_(ctx, "target"),
                                                DoubleArgumentType.getDouble(ctx, "scale"))))));
        // Attaching both builders under one root means every command begins with "obvilin", for
        // example "obvilin inspect body" or "obvilin debug size".
        dispatcher.register(Commands.m_82127_("obvilin")
                .then(inspect)
                .then(debug));
    }

    /**
     * The packets are addressed to one player, so only a ServerPlayer source can run this; any
     * other source value gets the message and 0.
     */
    private static int debugScreenBlood(CommandSourceStack source) {
        if (!(source.m_81373_() instanceof ServerPlayer player)) {
            source.m_81352_(Component.m_237113_("Iron & Blood screen blood debug requires a player."));
            return 0;
        }
        // One packet is sent per entry, with the same second argument 0.34F each time; the three
        // entries match the count stated in the success message.
        int[] textures = new int[]{0, 3, 5};
        for (int texture : textures) {
            ObviLinNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new BloodScreenSplashPacket(texture, 0.34F));
        }
        // The false flag is shared with every other feedback call here except debugSize, the only
        // one that passes true.
        source.m_288197_(() -> Component.m_237113_("Applied three test blood splashes."), false);
        return 1;
    }

    /**
     * Forces a specific size scale onto a living entity.
     */
    private static int debugSize(CommandSourceStack source, Entity target, double scale) {
        // The target argument may resolve to any entity, so non-living ones are refused before the
        // variant manager is called.
        if (!(target instanceof LivingEntity living)) {
            source.m_81352_(Component.m_237113_("Target is not a living entity."));
            return 0;
        }
        // A false result from the manager means the entity does not accept size variants, so the
        // command reports that and returns 0 rather than the success value.
        boolean ok = EntityVariantManager.forceSizeScale(living, scale);
        if (!ok) {
            source.m_81352_(Component.m_237113_("This entity cannot use Iron & Blood size variants."));
            return 0;
        }
        // The entity's name and the scale formatted to two decimals go into the message; for
        // example, scale 1.5 prints "1.50x size".
        source.m_288197_(() -> Component.m_237113_(
                "Set " + living.m_7755_().getString() + " to " + fmt(scale) + "x size."), true);
        return 1;
    }

    /**
     * The source's entity is looked up once and then passed to all four section printers in a
     * fixed order: hand, armor, stamina, body. The single header replaces the per-section headers
     * that the standalone commands add.
     */
    private static int inspectAll(CommandSourceStack source) {
        LivingEntity player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Iron & Blood inspect requires a player."));
            return 0;
        }
        header(source, "Iron & Blood Inspect");
        inspectHand(source, player);
        inspectArmor(source, player);
        inspectStamina(source, player);
        // A LivingEntity argument selects the void overload here, so no second header is printed
        // and the return value is never checked.
        inspectBody(source, player);
        return 1;
    }

    /**
     * Same null check as the other standalone wrappers; only the message text and header differ.
     */
    private static int inspectHand(CommandSourceStack source) {
        LivingEntity player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Iron & Blood hand inspect requires a player."));
            return 0;
        }
        header(source, "Iron & Blood Hand");
        inspectHand(source, player);
        return 1;
    }

    /**
     * The main-hand stack is read once. An empty stack prints one line and returns; otherwise the
     * resolver, override loaders, material and durability helpers are all queried for the same
     * stack.
     */
    private static void inspectHand(CommandSourceStack source, LivingEntity player) {
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_()) {
            line(source, "Hand: empty");
            return;
        }
        // The same 1.0F factor is passed here and to the raw attack lookup below, so the two
        // printed figures come from calls with matching input.
        WeaponStats stats = WeaponStatsResolver.resolve(stack, 1.0F);
        Optional<WeaponStats> datapackOverride = WeaponStatOverrideLoader.resolve(stack);
        Optional<WeaponStatOverrideLoader.NumericOverride> configOverride = WeaponStatOverrideLoader.resolveConfig(stack);
        WeaponCategory category = stats.category();
        MaterialProfile material = MaterialProfile.resolve(stack);
        double condition = DurabilityUtil.condition(stack);
        double effectiveness = DurabilityUtil.effectiveness(stack);
        double rawAttack = WeaponStatsResolver.resolveItemAttackDamage(stack, 1.0F);
        // The attack speed is rebuilt from the stack's main-hand modifiers on a base of 4.0,
        // independent of the entity's own attribute instance.
        double rawAttackSpeed = attributeValue(stack, EquipmentSlot.MAINHAND, Attributes.f_22283_, 4.0D);
        // The source label follows a fixed precedence: a config override, then a datapack
        // override, then whether a material was resolved, then the final fallback. For example, a
        // stack with both overrides shows the TOML label. The label is only text; stats were
        // already resolved above.
        String sourceText = configOverride.isPresent()
                ? "TOML weapon_damage_overrides"
                : (datapackOverride.isPresent() ? "datapack weapon_stats override" :
                (material != null ? "tag category + material + raw attack correction" : "tag category + raw attack nonlinear fallback"));

        line(source, "Hand: " + itemId(stack));
        line(source, "  source=" + sourceText);
        line(source, "  category=" + category + ", material=" + (material == null ? "unknown" : material));
        line(source, "  raw_attack=" + fmt(rawAttack)
                + ", raw_attack_speed=" + fmt(rawAttackSpeed)
                + ", weapon_weight=" + fmt(stats.weaponWeight()) + " kg");
        line(source, "  condition=" + pct(condition)
                + ", effectiveness=" + pct(effectiveness)
                + ", synthetic_durability=" + DurabilityUtil.syntheticMaxDurability(stack));
        // Each bracketed "base" figure divides the stat by effectiveness; for example, lethality
        // 0.90 at effectiveness 0.75 prints "0.90 (1.20 base)".
        line(source, "  lethality=" + fmt(stats.lethality()) + " (" + fmt(stats.lethality() / effectiveness) + " base)"
                + ", penetration=" + fmt(stats.penetration()) + " (" + fmt(stats.penetration() / effectiveness) + " base)"
                + ", bleeding=" + stats.bleedingCapable());
        line(source, "  stamina_damage_multiplier=" + fmt(stats.staminaDamageMultiplier())
                + ", stun_multiplier=" + fmt(stats.stunMultiplier()));
    }

    /**
     * Wrapper for the armor-only command, with the same null handling as the other wrappers.
     */
    private static int inspectArmor(CommandSourceStack source) {
        LivingEntity player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Iron & Blood armor inspect requires a player."));
            return 0;
        }
        header(source, "Iron & Blood Armor");
        inspectArmor(source, player);
        return 1;
    }

    /**
     * Every armor slot is visited in the order returned by armorSlots, and a line block is printed
     * for each non-empty stack. The totals are printed even when no armor is worn.
     */
    private static void inspectArmor(CommandSourceStack source, LivingEntity player) {
        boolean anyArmor = false;
        for (EquipmentSlot slot : armorSlots()) {
            ItemStack stack = player.m_6844_(slot);
            if (!stack.m_41619_()) {
                anyArmor = true;
                inspectArmorPiece(source, stack, slot);
            }
        }
        // The flag only decides whether the "empty" line appears; it does not skip the totals
        // below.
        if (!anyArmor) {
            line(source, "Armor: empty");
        }
        // The totals come from whole-entity resolvers, so they are computed independently of the
        // per-piece figures printed above rather than summed from them.
        double totalDefense = DefenseResolver.resolveBaseDefense(player);
        double floorBase = DefenseResolver.resolveDefenseFloorBase(player);
        double totalWeight = ArmorWeightResolver.resolveEquippedWeight(player);
        // The load factor is derived from the total weight just resolved. The movement and stamina
        // multipliers on the next line are asked of the entity directly.
        double load = ArmorWeightResolver.loadFactor(totalWeight);
        line(source, "Armor total: defense=" + fmt(totalDefense)
                + ", floor_base=" + fmt(floorBase)
                + ", weight=" + fmt(totalWeight)
                + ", load=" + fmt(load));
        line(source, "  movement=" + pct(ArmorWeightResolver.movementSpeedMultiplier(player))
                + ", sprint/jump/dodge_cost=x" + fmt(ArmorWeightResolver.sprintStaminaCostMultiplier(player))
                + ", attack_cost=x" + fmt(ArmorWeightResolver.attackStaminaCostMultiplier(player))
                + ", block_cost=x" + fmt(ArmorWeightResolver.blockGuardStaminaCostMultiplier(player))
                + ", recovery=" + pct(ArmorWeightResolver.staminaRecoveryMultiplier(player)));
    }

    /**
     * All figures for one piece are resolved for the same stack and slot. The raw fallback input
     * is always computed, even when a profile exists, so it can be compared with the chosen
     * source.
     */
    private static void inspectArmorPiece(CommandSourceStack source, ItemStack stack, EquipmentSlot slot) {
        Optional<ArmorStats> profile = ArmorStatOverrideLoader.resolve(stack, slot);
        // Armor and toughness start from a base of 0.0, so the result is only the sum of the
        // stack's own modifiers for this slot.
        double rawArmor = attributeValue(stack, slot, Attributes.f_22284_, 0.0D);
        double rawToughness = attributeValue(stack, slot, Attributes.f_22285_, 0.0D);
        // Armor is weighted 2.0 and toughness 1.5; for example, armor 6 and toughness 2 give 12 +
        // 3 = 15 before conversion.
        double rawInput = rawArmor * 2.0D + rawToughness * 1.5D;
        double converted = DefenseResolver.convertUnknownDefense(rawInput);
        double condition = DurabilityUtil.condition(stack);
        double effectiveness = DurabilityUtil.effectiveness(stack);
        double defense = DefenseResolver.resolveItemDefense(stack, slot);
        double weight = ArmorWeightResolver.resolveItemWeight(stack, slot);
        ArmorResponse response = DefenseResolver.resolveItemArmorResponse(stack, slot);
        String sourceText;
        // A profile without its own weight is labeled as using fallback weight. Without a profile,
        // membership in the fixed item list decides between the built-in label and the
        // raw-attribute label.
        if (profile.isPresent()) {
            sourceText = profile.get().weight().isPresent() ? "datapack/config armor profile" : "datapack/config defense profile + fallback weight";
        } else if (isVanillaKnownArmor(stack)) {
            sourceText = "built-in vanilla armor profile";
        } else {
            sourceText = "raw Armor/Toughness fallback";
        }
        line(source, slotName(slot) + ": " + itemId(stack));
        line(source, "  source=" + sourceText + ", response=" + response);
        line(source, "  raw_armor=" + fmt(rawArmor)
                + ", toughness=" + fmt(rawToughness)
                + ", raw_defense_input=" + fmt(rawInput)
                + ", converted_if_unknown=" + fmt(converted));
        line(source, "  condition=" + pct(condition)
                + ", effectiveness=" + pct(effectiveness)
                + ", defense=" + fmt(defense) + " (" + fmt(defense / effectiveness) + " base)"
                + ", weight=" + fmt(weight)
                + ", synthetic_durability=" + DurabilityUtil.syntheticMaxDurability(stack));
    }

    /**
     * Wrapper for the stamina-only command, with the same null handling as the other wrappers.
     */
    private static int inspectStamina(CommandSourceStack source) {
        LivingEntity player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Iron & Blood stamina inspect requires a player."));
            return 0;
        }
        header(source, "Iron & Blood Stamina");
        inspectStamina(source, player);
        return 1;
    }

    /**
     * The capability is resolved from the entity's lazy optional. When it is missing, one line is
     * printed and nothing else is read.
     */
    private static void inspectStamina(CommandSourceStack source, LivingEntity player) {
        Optional<IObviLinData> optional = ObviLinCapabilities.get(player).resolve();
        if (optional.isEmpty()) {
            line(source, "Stamina: capability missing");
            return;
        }
        IObviLinData data = optional.get();
        // This runs before any getter, so inspecting an uninitialized entity may change its stored
        // data as well as report it.
        data.initializeIfNeeded(player);
        line(source, "Stamina: " + fmt(data.getStamina()) + " / " + fmt(data.getMaxStamina())
                + " base=" + fmt(data.getBaseMaxStamina())
                + ", broken=" + data.isBroken()
                + ", recovery_delay_ticks=" + data.getRecoveryDelayTicks());
        line(source, "  wounded=" + data.getWoundedLevel()
                + ", bleeding=" + data.getBleedingLevel()
                + ", bleeding_pressure=" + data.getBleedingPressure()
                + ", exposed=" + data.isExposed()
                + ", pressure_stacks=" + data.getPressureStacks()
                + ", pressure_multiplier=x" + fmt(data.pressureMultiplier()));
        line(source, "  exhausted_floor_stacks=" + data.getExhaustedDamageFloorStacks()
                + ", exhausted_floor=" + pct(data.getExhaustedDamageFloorRatio()));
        // Both bonuses are the conditioning progress times a config maximum; for example, progress
        // 0.5 with a maximum of 0.20 prints "10%".
        line(source, "  recovery_conditioning=" + data.getRecoveryConditioningLevel()
                + "/5"
                + ", progress=" + pct(data.getRecoveryConditioningProgress())
                + ", capacity_bonus=" + pct(data.getRecoveryConditioningProgress()
                * ObviLinConfig.STAMINA_CONDITIONING_MAX_CAPACITY_BONUS.get())
                + ", recovery_bonus=" + pct(data.getRecoveryConditioningProgress()
                * ObviLinConfig.STAMINA_RECOVERY_CONDITIONING_MAX_BONUS.get()));
        line(source, "  last_change=" + data.getLastStaminaChangeSource()
                + ", amount=" + fmt(data.getLastStaminaChangeAmount())
                + ", " + fmt(data.getLastStaminaBefore()) + " -> " + fmt(data.getLastStaminaAfter())
                + ", game_time=" + data.getLastStaminaChangeGameTime());
        line(source, "  last_delay=" + data.getLastRecoveryDelaySource()
                + ", set_ticks=" + data.getLastRecoveryDelaySetTicks());
        line(source, "  size_tier=" + data.getSizeTierOrdinal()
                + ", size_scale=" + fmt(data.getSizeScale())
                + ", constitution=" + pct(data.getConstitutionRoll())
                + ", strength=" + pct(data.getStrengthRoll())
                + ", agility=" + pct(data.getAgilityRoll())
                + ", spawner=" + data.isSpawnedFromSpawner());
    }

    /**
     * Applies the same four section printers as the all-sections view, but to the target argument.
     * A non-living target returns 0 before any header is written.
     */
    private static int inspectEntity(CommandSourceStack source, Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            source.m_81352_(Component.m_237113_("Target is not a living entity."));
            return 0;
        }
        header(source, "Iron & Blood Entity: " + living.m_7755_().getString());
        // The key comes from the entity-type registry, so it names the type rather than this
        // entity instance.
        line(source, "Entity id: " + ForgeRegistries.ENTITY_TYPES.getKey(living.m_6095_()));
        inspectHand(source, living);
        inspectArmor(source, living);
        inspectStamina(source, living);
        inspectBody(source, living);
        return 1;
    }

    /**
     * Wrapper for "body" without a target; it inspects the source's own entity.
     */
    private static int inspectBody(CommandSourceStack source) {
        LivingEntity player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Iron & Blood body inspect requires a player."));
            return 0;
        }
        header(source, "Iron & Blood Body Damage");
        inspectBody(source, player);
        return 1;
    }

    /**
     * Entity overload used by the targeted "body" command. It checks for a living entity and adds
     * a named header before delegating to the LivingEntity overload.
     */
    private static int inspectBody(CommandSourceStack source, Entity entity) {
        if (!(entity instanceof LivingEntity living)) {
            source.m_81352_(Component.m_237113_("Body damage target is not a living entity."));
            return 0;
        }
        header(source, "Iron & Blood Body: " + living.m_7755_().getString());
        inspectBody(source, living);
        return 1;
    }

    /**
     * Entities eligible for generic weak points print the static region table and return, so their
     * capability is never read here. Other entities go on to the per-part report.
     */
    private static void inspectBody(CommandSourceStack source, LivingEntity living) {
        if (GenericWeakPointManager.isEligible(living)) {
            line(source, "Anatomy: generic weak points (one global HP pool; no humanoid limb HP or medical slots)");
            // The values printed come from the region constants, not from this entity, so every
            // eligible entity shows the same table.
            for (WeakPointRegion region : WeakPointRegion.values()) {
                line(source, "  " + region.name().toLowerCase(Locale.ROOT)
                        + ": defense_coverage=" + pct(region.defenseCoverage())
                        + ", damage=x" + fmt(region.damageMultiplier()));
            }
            return;
        }
        Optional<IObviLinData> optional = ObviLinCapabilities.get(living).resolve();
        if (optional.isEmpty()) {
            line(source, "Body damage: capability missing");
            return;
        }
        IObviLinData data = optional.get();
        // Part maximum health is refreshed before any part state is read, so the summary and
        // per-part lines use the refreshed maximums.
        BodyDamageManager.refreshPartMaxHealth(living, data);
        // The effective bleeding is summed in a separate first pass because the summary line,
        // which shows the total, is printed before the per-part lines.
        double totalEffectiveBleeding = 0.0D;
        for (BodyPart bodyPart : BodyPart.values()) {
            BodyPartState state = data.getBodyPartState(bodyPart);
            totalEffectiveBleeding += state.getEffectiveLocalBleeding();
        }
        // The delta is the entity's current health minus the health derived from body state; for
        // example, 18.0 against 17.5 prints "0.50".
        line(source, "Body summary: entity_hp=" + fmt(living.m_21223_()) + "/" + fmt(living.m_21233_())
                + ", localized_hp=" + BodyDamageManager.totalBodyRemainingHealthHp(data) + "/" + BodyDamageManager.totalBodyMaxHealthHp(data)
                + ", blood_loss_hp=" + fmt(data.getSystemicBloodLossHp())
                + ", shock_hp=" + fmt(data.getSystemicShockHp())
                + ", body_synced_hp=" + fmt(BodyDamageManager.entityHealthFromBody(data))
                + ", delta=" + fmt(living.m_21223_() - BodyDamageManager.entityHealthFromBody(data))
                + ", effective_external=" + fmt(totalEffectiveBleeding)
                + ", derived_bleeding=" + data.getBleedingLevel()
                + ", derived_wounded=" + data.getWoundedLevel());
        // Two lines are printed for each part, one for health and bleeding and one for dressing,
        // in the enum's declaration order.
        for (BodyPart bodyPart : BodyPart.values()) {
            BodyPartState state = data.getBodyPartState(bodyPart);
            DressingState dressing = state.getDressing();
            line(source, bodyPart.name()
                    + ": hp=" + state.getRemainingHealthHp() + "/" + state.getMaxHealthHp()
                    + ", damage=" + state.getDamageHp()
                    + ", injury=" + fmt(state.getInjuryPercent()) + "%"
                    + ", helmet_impact=" + fmt(state.getProtectedImpactRemainder())
                    + ", external=" + fmt(state.getLocalBleeding())
                    + " -> " + fmt(state.getEffectiveLocalBleeding())
                    + ", disabled=" + state.isDisabled());
            line(source, "  dressing=" + dressing.getDressingType()
                    + ", remaining_ticks=" + dressing.getRemainingTicks()
                    + ", applied=" + dressing.getAppliedGameTime()
                    + ", saturation=" + fmt(dressing.getBloodSaturation())
                    + ", dirty=" + dressing.isDirty()
                    + ", effectiveness=" + pct(dressing.getEffectiveSuppression())
                    + ", removable=" + dressing.isRemovable());
        }
    }

    /**
     * Folds the stack's modifiers for one attribute and slot onto the given base. Additions are
     * summed first, then the MULTIPLY_BASE sum scales that subtotal, and each MULTIPLY_TOTAL
     * compounds. For example, base 4, addition -1.6, multiply base 0.5 and multiply total 0.1 give
     * 2.4, then 3.6, then 3.96.
     */
    private static double attributeValue(ItemStack stack, EquipmentSlot slot, Attribute attribute, double base) {
        double addition = 0.0D;
        double multiplyBase = 0.0D;
        double multiplyTotal = 1.0D;
        Multimap<Attribute, AttributeModifier> modifiers = stack.m_41638_(slot);
        // When no modifier exists for the attribute, the loop does nothing and the base is
        // returned unchanged.
        for (AttributeModifier modifier : modifiers.get(attribute)) {
            switch (modifier.m_22217_()) {
                case ADDITION -> addition += modifier.m_22218_();
                case MULTIPLY_BASE -> multiplyBase += modifier.m_22218_();
                case MULTIPLY_TOTAL -> multiplyTotal *= 1.0D + modifier.m_22218_();
            }
        }
        // The multiply-base step uses the value after additions, not the bare base.
        double value = base + addition;
        value += value * multiplyBase;
        return value * multiplyTotal;
    }

    /**
     * Tests the stack against a fixed list of Items constants with an OR chain; only the armor
     * source label depends on the result.
     */
    private static boolean isVanillaKnownArmor(ItemStack stack) {
        return stack.m_150930_(Items.f_42354_)
                || stack.m_150930_(Items.f_42407_)
                || stack.m_150930_(Items.f_42408_)
                || stack.m_150930_(Items.f_42462_)
                || stack.m_150930_(Items.f_42463_)
                || stack.m_150930_(Items.f_42476_)
                || stack.m_150930_(Items.f_42477_)
                || stack.m_150930_(Items.f_42478_)
                || stack.m_150930_(Items.f_42479_)
                || stack.m_150930_(Items.f_42464_)
                || stack.m_150930_(Items.f_42465_)
                || stack.m_150930_(Items.f_42466_)
                || stack.m_150930_(Items.f_42467_)
                || stack.m_150930_(Items.f_42468_)
                || stack.m_150930_(Items.f_42469_)
                || stack.m_150930_(Items.f_42470_)
                || stack.m_150930_(Items.f_42471_)
                || stack.m_150930_(Items.f_42472_)
                || stack.m_150930_(Items.f_42473_)
                || stack.m_150930_(Items.f_42474_)
                || stack.m_150930_(Items.f_42475_)
                || stack.m_150930_(Items.f_42480_)
                || stack.m_150930_(Items.f_42481_)
                || stack.m_150930_(Items.f_42482_)
                || stack.m_150930_(Items.f_42483_);
    }

    /**
     * A new array is returned each call, and its order fixes the order of the printed armor lines.
     */
    private static EquipmentSlot[] armorSlots() {
        return new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    }

    /**
     * Uses the registry key when one exists; otherwise it falls back to the item's own toString
     * text.
     */
    private static String itemId(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? stack.m_41720_().toString() : key.toString();
    }

    /**
     * The four armor slots get fixed labels; any other slot falls back to the value returned by
     * its own method.
     */
    private static String slotName(EquipmentSlot slot) {
        return switch (slot) {
            case HEAD -> "Head";
            case CHEST -> "Chest";
            case LEGS -> "Legs";
            case FEET -> "Feet";
            default -> slot.m_20751_();
        };
    }

    /**
     * Same feedback path as line, but the text is styled gold so section starts stand out.
     */
    private static void header(CommandSourceStack source, String text) {
        source.m_288197_(() -> Component.m_237113_(text).m_130940_(ChatFormatting.GOLD), false);
    }

    /**
     * Every report line is built lazily through the supplier and sent with the same false flag.
     */
    private static void line(CommandSourceStack source, String text) {
        source.m_288197_(() -> Component.m_237113_(text), false);
    }

    /**
     * Uses the root locale so the decimal separator does not depend on the server locale; for
     * example, 3.14159 prints "3.14".
     */
    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Treats the value as a fraction and prints a whole percentage with no decimals; for example,
     * 0.25 prints "25%".
     */
    private static String pct(double value) {
        return String.format(Locale.ROOT, "%.0f%%", value * 100.0D);
    }
}
