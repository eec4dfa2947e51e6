// Stand-in for Epic Fight's yesman.epicfight.skill.SkillSlots: only what Iron & Blood reaches.
package yesman.epicfight.skill;

import java.util.List;

public class SkillSlots {
    public static final SkillSlot GUARD = new SkillSlot("guard");
    public static final SkillSlot DODGE = new SkillSlot("dodge");
    public static final List<SkillSlot> ALL = List.of(GUARD, DODGE);
}
