// Stand-in for Epic Fight's yesman.epicfight.world.capabilities.skill.CapabilitySkill: only what Iron & Blood reaches.
package yesman.epicfight.world.capabilities.skill;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import yesman.epicfight.gameasset.EpicFightSkills;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** A player's learned skills and a container per slot; a new player knows the roll, equipped as its dodge. */
public class CapabilitySkill {
    private final Set<Skill> learned = new HashSet<>();
    private final Map<SkillSlot, SkillContainer> containers = new HashMap<>();

    public CapabilitySkill(PlayerPatch<?> playerpatch) {
        for (SkillSlot slot : SkillSlots.ALL) containers.put(slot, new SkillContainer(playerpatch, slot));
        addLearnedSkill(EpicFightSkills.ROLL);
        containers.get(SkillSlots.DODGE).setSkill(EpicFightSkills.ROLL);
    }

    public boolean hasLearned(Skill skill) {
        return learned.contains(skill);
    }

    public void addLearnedSkill(Skill skill) {
        learned.add(skill);
    }

    public SkillContainer getSkillContainerFor(SkillSlot slot) {
        return containers.get(slot);
    }
}
