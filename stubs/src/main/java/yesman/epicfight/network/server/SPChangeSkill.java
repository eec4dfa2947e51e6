// Stand-in for Epic Fight's yesman.epicfight.network.server.SPChangeSkill: the skill of one slot, for the player's own client.
package yesman.epicfight.network.server;

import net.minecraft.client.Minecraft;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

public class SPChangeSkill {
    private final SkillSlot slot;
    private final Skill skill;

    public SPChangeSkill(SkillSlot slot, Skill skill) {
        this.slot = slot;
        this.skill = skill;
    }

    /** On the client: the local player's patch equips it. */
    public void onArrive() {
        LocalPlayerPatch playerpatch = EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91074_, LocalPlayerPatch.class);
        if (playerpatch != null) playerpatch.getSkillCapability().getSkillContainerFor(slot).setSkill(skill);
    }
}
