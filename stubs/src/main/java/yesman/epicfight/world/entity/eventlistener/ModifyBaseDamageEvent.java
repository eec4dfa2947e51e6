// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.ModifyBaseDamageEvent: only what Iron & Blood reaches.
package yesman.epicfight.world.entity.eventlistener;

import java.util.ArrayList;
import java.util.List;
import yesman.epicfight.api.utils.math.ValueModifier;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** The base damage of a player's attack contact; listeners attach modifiers applied in order. */
public class ModifyBaseDamageEvent extends PlayerEvent<PlayerPatch<?>> {
    private final float baseDamage;
    private final List<ValueModifier> modifiers = new ArrayList<>();

    public ModifyBaseDamageEvent(PlayerPatch<?> playerpatch, float baseDamage) {
        super(playerpatch);
        this.baseDamage = baseDamage;
    }

    public float getBaseDamage() {
        return baseDamage;
    }

    public void attachValueModifier(ValueModifier modifier) {
        modifiers.add(modifier);
    }

    public float getModifiedDamage() {
        float damage = baseDamage;
        for (ValueModifier modifier : modifiers) damage = modifier.apply(damage);
        return damage;
    }
}
