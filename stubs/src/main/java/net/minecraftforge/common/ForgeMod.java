// Stand-in for the host's net.minecraftforge.common.ForgeMod: only the members that the mod calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    /** Added to an entity's step height. */
    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION = RegistryObject.present(
            new ResourceLocation("forge", "step_height_addition"), new RangedAttribute("forge.step_height", 0.0D, -512.0D, 512.0D));
}
