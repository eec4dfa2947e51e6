// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.SkillConsumeEvent: only what Iron & Blood reaches.
package yesman.epicfight.world.entity.eventlistener;

import yesman.epicfight.skill.Skill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** A skill about to pay its cost: the resource and the amount, which listeners may change. */
public class SkillConsumeEvent extends PlayerEvent<PlayerPatch<?>> {
    private final Skill skill;
    private final Skill.Resource resourceType;
    private float amount;

    public SkillConsumeEvent(PlayerPatch<?> playerpatch, Skill skill, Skill.Resource resourceType, float amount) {
        super(playerpatch);
        this.skill = skill;
        this.resourceType = resourceType;
        this.amount = amount;
    }

    public Skill getSkill() {
        return skill;
    }

    public Skill.Resource getResourceType() {
        return resourceType;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
