// Stand-in for Epic Fight's yesman.epicfight.skill.SkillContainer: only what Iron & Blood reaches.
package yesman.epicfight.skill;

import yesman.epicfight.network.server.SPChangeSkill;
import yesman.epicfight.network.server.SPSetRemotePlayerSkill;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** A player's slot with the skill equipped in it (null: empty). */
public class SkillContainer {
    private final PlayerPatch<?> executor;
    private final SkillSlot slot;
    private Skill skill;

    public SkillContainer(PlayerPatch<?> executor, SkillSlot slot) {
        this.executor = executor;
        this.slot = slot;
    }

    public PlayerPatch<?> getExecutor() {
        return executor;
    }

    public Skill getSkill() {
        return skill;
    }

    /** Equips the skill (the old one is removed first); false when it is already the one equipped. */
    public boolean setSkill(Skill newSkill) {
        if (newSkill == skill) return false;
        if (skill != null) skill.onRemoved(this);
        skill = newSkill;
        if (skill != null) skill.onInitiate(this);
        return true;
    }

    /** The packet telling the player's own client what this slot holds. */
    public SPChangeSkill createSyncPacketToLocalPlayer() {
        return new SPChangeSkill(slot, skill);
    }

    /** The packet telling the clients that see this player what this slot holds. */
    public SPSetRemotePlayerSkill createSyncPacketToRemotePlayer() {
        return new SPSetRemotePlayerSkill(executor.getOriginal().m_19879_(), slot, skill);
    }
}
