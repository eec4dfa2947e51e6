// Stand-in for Epic Fight's yesman.epicfight.skill.Skill: only what Iron & Blood reaches.
package yesman.epicfight.skill;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener.EventType;
import yesman.epicfight.world.entity.eventlistener.SkillConsumeEvent;

/** A skill: its id, the resource it pays with and how much, and whether it is held down (a guard) or used at once. */
public class Skill {
    private final ResourceLocation registryName;
    private final Resource resource;
    private final float consumption;

    public Skill(ResourceLocation registryName, Resource resource, float consumption) {
        this.registryName = registryName;
        this.resource = resource;
        this.consumption = consumption;
    }

    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public boolean isHoldable() {
        return false;
    }

    /** Equipped into a container: the skill hooks into its player's listener. */
    public void onInitiate(SkillContainer container) {
    }

    public void onRemoved(SkillContainer container) {
    }

    /**
     * A use of the skill: SKILL_CONSUME_EVENT with its cost, which listeners may change or cancel;
     * a stamina cost the player cannot pay stops it, else it is paid. Returns whether it ran.
     */
    public boolean execute(SkillContainer container) {
        PlayerPatch<?> playerpatch = container.getExecutor();
        SkillConsumeEvent event = new SkillConsumeEvent(playerpatch, this, resource, consumption);
        if (playerpatch.getEventListener().triggerEvents(EventType.SKILL_CONSUME_EVENT, event)
                || resource == Resource.STAMINA && playerpatch.getStamina() < event.getAmount()) {
            return false;
        }
        if (resource == Resource.STAMINA) playerpatch.setStamina(playerpatch.getStamina() - event.getAmount());
        return true;
    }

    @Override
    public String toString() {
        return registryName.toString();
    }

    public enum Resource {
        NONE, STAMINA
    }
}
