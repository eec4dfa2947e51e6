// Stand-in for Epic Fight's yesman.epicfight.gameasset.EpicFightSkills: only what Iron & Blood reaches.
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.dodge.DodgeSkill;
import yesman.epicfight.skill.guard.GuardSkill;

/** The skills: the guard and the roll (4 stamina). */
public class EpicFightSkills {
    public static final Skill GUARD = new GuardSkill(new ResourceLocation("epicfight", "guard"));
    public static final Skill ROLL = new DodgeSkill(new ResourceLocation("epicfight", "roll"), 4.0F);

    /** The skill with that id, or null (packets name skills by id). */
    public static Skill byName(String name) {
        return GUARD.toString().equals(name) ? GUARD : ROLL.toString().equals(name) ? ROLL : null;
    }
}
