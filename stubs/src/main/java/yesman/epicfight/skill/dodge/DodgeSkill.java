// Stand-in for Epic Fight's yesman.epicfight.skill.dodge.DodgeSkill: a dodge paid with stamina.
package yesman.epicfight.skill.dodge;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.skill.Skill;

public class DodgeSkill extends Skill {
    public DodgeSkill(ResourceLocation registryName, float consumption) {
        super(registryName, Resource.STAMINA, consumption);
    }
}
