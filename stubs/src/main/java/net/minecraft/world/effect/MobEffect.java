// Stand-in for the host's net.minecraft.world.effect.MobEffect: only the members that the mod calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        // Names the modifier with toString, while the game uses the effect's description id.
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), toString(), amount, operation));
        return this;
    }

    public Map<Attribute, AttributeModifier> m_19485_() {
        return attributeModifiers;
    }

    @Override
    public String toString() {
        return "MobEffect[" + category + ", #" + Integer.toHexString(color) + "]";
    }

    /** Modifier amount at an amplifier: the base amount times (amplifier + 1). */
    public double m_7048_(int amplifier, AttributeModifier modifier) {
        return modifier.m_22218_() * (amplifier + 1);
    }
}
