// Stand-in for the host's net.minecraft.world.effect.MobEffects: only the members that the mod calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
    /**
     * These are plain objects and are not entered in the game's mob effect registry, where the
     * real effects live.
     */
    public static final MobEffect f_19597_ = new MobEffect(MobEffectCategory.HARMFUL, 5926017).m_19472_(
            Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19599_ = new MobEffect(MobEffectCategory.HARMFUL, 4866583).m_19472_(
            Attributes.f_22283_, "55FCED67-E92A-486E-9800-B47F202C4386", -0.1D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19600_ = new MobEffect(MobEffectCategory.BENEFICIAL, 9643043).m_19472_(
            Attributes.f_22281_, "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 3.0D, AttributeModifier.Operation.ADDITION);
    public static final MobEffect f_19604_ = new MobEffect(MobEffectCategory.HARMFUL, 5578058);
    public static final MobEffect f_19610_ = new MobEffect(MobEffectCategory.HARMFUL, 2039587);
    public static final MobEffect f_19613_ = new MobEffect(MobEffectCategory.HARMFUL, 4738376).m_19472_(
            Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0D, AttributeModifier.Operation.ADDITION);
    public static final MobEffect f_19614_ = new MobEffect(MobEffectCategory.HARMFUL, 5149489);

    private MobEffects() {
    }
}
