// Stand-in for Epic Fight's yesman.epicfight.network.server.SPSetRemotePlayerSkill: the skill of one slot of another player.
package yesman.epicfight.network.server;

import net.minecraft.client.Minecraft;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

public class SPSetRemotePlayerSkill {
    private final int entityId;
    private final SkillSlot slot;
    private final Skill skill;

    public SPSetRemotePlayerSkill(int entityId, SkillSlot slot, Skill skill) {
        this.entityId = entityId;
        this.slot = slot;
        this.skill = skill;
    }

    /** On the client: that player's patch, when the client's level has it, equips it. */
    public void onArrive() {
        if (Minecraft.m_91087_().f_91073_ == null) return;
        PlayerPatch<?> playerpatch = EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91073_.m_6815_(entityId), PlayerPatch.class);
        if (playerpatch != null) playerpatch.getSkillCapability().getSkillContainerFor(slot).setSkill(skill);
    }
}
