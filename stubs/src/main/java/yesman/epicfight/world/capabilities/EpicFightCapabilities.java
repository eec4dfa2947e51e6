// Stand-in for Epic Fight's yesman.epicfight.world.capabilities.EpicFightCapabilities: only what Iron & Blood reaches.
package yesman.epicfight.world.capabilities;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import yesman.epicfight.world.capabilities.entitypatch.EntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/** The entity patch capability and its lookups. */
public class EpicFightCapabilities {
    public static final Capability<EntityPatch> CAPABILITY_ENTITY = CapabilityManager.get(new CapabilityToken<>() {
    });

    /** The entity's patch when it is of the given type, else null. */
    public static <T extends EntityPatch> T getEntityPatch(Entity entity, Class<T> type) {
        EntityPatch patch = entity == null ? null : entity.getCapability(CAPABILITY_ENTITY).orElse(null);
        return type.isInstance(patch) ? type.cast(patch) : null;
    }

    public static PlayerPatch<?> getPlayerPatch(Player player) {
        return getEntityPatch(player, PlayerPatch.class);
    }
}
