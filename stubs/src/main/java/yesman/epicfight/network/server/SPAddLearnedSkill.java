// Stand-in for Epic Fight's yesman.epicfight.network.server.SPAddLearnedSkill: only what Iron & Blood reaches.
package yesman.epicfight.network.server;

import net.minecraft.client.Minecraft;
import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.gameasset.EpicFightSkills;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** Tells the client the skills (by id) its player has learned. */
public class SPAddLearnedSkill {
    private final String[] skillNames;

    public SPAddLearnedSkill(String... skillNames) {
        this.skillNames = skillNames;
    }

    /** On the client: the local player's patch learns them. */
    public void onArrive() {
        LocalPlayerPatch playerpatch = EpicFightCapabilities.getEntityPatch(Minecraft.m_91087_().f_91074_, LocalPlayerPatch.class);
        if (playerpatch == null) return;
        for (String name : skillNames) {
            if (EpicFightSkills.byName(name) != null) playerpatch.getSkillCapability().addLearnedSkill(EpicFightSkills.byName(name));
        }
    }
}
