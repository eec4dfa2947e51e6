/*
 * Decides whether an entity may guard, using its body-part states and stamina data. The
 * single-argument form returns true when the level's f_46443_ flag is set or no data exists, and
 * otherwise initializes the data first. The two-argument form lets players for whom m_7500_ or
 * m_5833_ is true through. It refuses a destroyed torso with an intact head or two disabled arms.
 * With stamina enabled, it also requires the entity not to be broken and to have stamina above a
 * tiny threshold.
 */
package com.obvilin.combat;

import com.obvilin.body.BodyDamageManager;
import com.obvilin.body.BodyPart;
import com.obvilin.body.BodyPartState;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class GuardEligibility {
    private GuardEligibility() {
    }

    public static boolean canGuard(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        if (entity.m_9236_().f_46443_) {
            return true;
        }
        IObviLinData data = ObviLinCapabilities.get(entity).orElse(null);
        if (data == null) {
            return true;
        }
        // Runs before the checks so that freshly attached data has body-part states and stamina to
        // read.
        data.initializeIfNeeded(entity);
        return canGuard(entity, data);
    }

    public static boolean canGuard(LivingEntity entity, IObviLinData data) {
        if (entity == null || data == null) {
            // Null data allows guarding for any non-null entity; a null entity is refused.
            return entity != null;
        }
        if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) {
            return true;
        }
        // A destroyed torso blocks guarding only while the head is still intact.
        if (BodyDamageManager.isTorsoDestroyed(data) && !BodyDamageManager.isHeadDestroyed(data)) {
            return false;
        }
        if (bothArmsDisabled(data)) {
            return false;
        }
        return !ObviLinConfig.ENABLE_STAMINA.get() || (!data.isBroken() && data.getStamina() > 0.000001D);
    }

    public static boolean bothArmsDisabled(IObviLinData data) {
        if (data == null) {
            return false;
        }
        BodyPartState left = data.getBodyPartStates().get(BodyPart.LEFT_ARM);
        BodyPartState right = data.getBodyPartStates().get(BodyPart.RIGHT_ARM);
        // A missing arm state counts as not disabled, so both entries must exist to block
        // guarding.
        return left != null
                && right != null
                && left.isDisabled()
                && right.isDisabled();
    }
}
