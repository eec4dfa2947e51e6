// Stand-in for the host's net.minecraft.world.entity.ai.attributes.AttributeModifier: only the members that the mod calls.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
}
