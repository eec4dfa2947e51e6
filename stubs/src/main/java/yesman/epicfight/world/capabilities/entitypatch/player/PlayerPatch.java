// Stand-in for Epic Fight's yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch: only what Iron & Blood reaches.
package yesman.epicfight.world.capabilities.entitypatch.player;

import net.minecraft.world.entity.player.Player;
import yesman.epicfight.skill.Skill;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlot;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.skill.CapabilitySkill;
import yesman.epicfight.world.entity.eventlistener.PlayerEventListener;

/**
 * A player's patch: Epic Fight's own stamina (max 15), its mode (Epic Fight, the default, or
 * vanilla), the skill held down (a raised guard) with the tick it was raised, the player's event
 * listener and skills. The key presses the host has no flow for are methods here.
 */
public abstract class PlayerPatch<T extends Player> extends LivingEntityPatch<T> {
    private static final float MAX_STAMINA = 15.0F;
    private final PlayerEventListener eventListener = new PlayerEventListener(this);
    private final CapabilitySkill skillCapability = new CapabilitySkill(this);
    private float stamina = MAX_STAMINA;
    private boolean epicFightMode = true;
    private Skill holdingSkill;
    private int lastChargingTick;

    protected PlayerPatch(T original) {
        super(original);
    }

    public float getMaxStamina() {
        return MAX_STAMINA;
    }

    public float getStamina() {
        return stamina;
    }

    public void setStamina(float value) {
        stamina = Math.max(0.0F, Math.min(MAX_STAMINA, value));
    }

    public boolean isEpicFightMode() {
        return epicFightMode;
    }

    /** The mode-switch key (or another mod) turning Epic Fight off; a raised guard is dropped. */
    public void toVanillaMode(boolean synchronize) {
        epicFightMode = false;
        resetHolding();
    }

    public void toEpicFightMode(boolean synchronize) {
        epicFightMode = true;
    }

    public Skill getHoldingSkill() {
        return holdingSkill;
    }

    public int getLastChargingTick() {
        return lastChargingTick;
    }

    public void resetHolding() {
        holdingSkill = null;
    }

    public PlayerEventListener getEventListener() {
        return eventListener;
    }

    public CapabilitySkill getSkillCapability() {
        return skillCapability;
    }

    /**
     * Host: the key press that holds the skill of a slot down (the guard), in Epic Fight mode only;
     * it is held from this tick until released (resetHolding). Returns whether it is held.
     */
    public boolean startHolding(SkillSlot slot) {
        Skill skill = skillCapability.getSkillContainerFor(slot).getSkill();
        if (!epicFightMode || skill == null || !skill.isHoldable()) return false;
        holdingSkill = skill;
        lastChargingTick = original.f_19797_;
        return true;
    }

    /** Host: the key press of a slot's skill (the dodge), in Epic Fight mode only. Returns whether it ran. */
    public boolean useSkill(SkillSlot slot) {
        SkillContainer container = skillCapability.getSkillContainerFor(slot);
        return epicFightMode && container.getSkill() != null && container.getSkill().execute(container);
    }
}
