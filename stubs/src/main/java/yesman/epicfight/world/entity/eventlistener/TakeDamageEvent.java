// Stand-in for Epic Fight's yesman.epicfight.world.entity.eventlistener.TakeDamageEvent: a hit about to land on a player (no Forge event).
package yesman.epicfight.world.entity.eventlistener;

import net.minecraft.world.damagesource.DamageSource;
import yesman.epicfight.api.utils.AttackResult;
import yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch;

/** The hit's source and damage, and what listeners made of it: its result (BLOCKED by a guard) and a parry. */
public class TakeDamageEvent extends PlayerEvent<ServerPlayerPatch> {
    private final DamageSource damageSource;
    private final float damage;
    private AttackResult.ResultType result = AttackResult.ResultType.SUCCESS;
    private boolean parried;

    public TakeDamageEvent(ServerPlayerPatch playerpatch, DamageSource damageSource, float damage) {
        super(playerpatch);
        this.damageSource = damageSource;
        this.damage = damage;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    public float getDamage() {
        return damage;
    }

    public AttackResult.ResultType getResult() {
        return result;
    }

    public void setResult(AttackResult.ResultType result) {
        this.result = result;
    }

    public boolean isParried() {
        return parried;
    }

    public void setParried(boolean parried) {
        this.parried = parried;
    }
}
