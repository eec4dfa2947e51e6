// Stand-in for Epic Fight's yesman.epicfight.world.capabilities.entitypatch.EntityPatch: only what Iron & Blood reaches.
package yesman.epicfight.world.capabilities.entitypatch;

import net.minecraft.world.entity.Entity;

/** Epic Fight's state attached to an entity (the capability's value). */
public abstract class EntityPatch<T extends Entity> {
    protected final T original;

    protected EntityPatch(T original) {
        this.original = original;
    }

    public T getOriginal() {
        return original;
    }

    /** One tick of the entity, from its LivingTickEvent. */
    public void tick() {
    }
}
