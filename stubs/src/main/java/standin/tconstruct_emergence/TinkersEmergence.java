// Stand-in for Tinkers' Emergence's mod class (mod id tconstruct_emergence): its spawn handler, as Iron & Blood sees it.
package standin.tconstruct_emergence;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;

/** Arms half of the hostile humanoids that spawn (by the mob's random) and tags each one it armed. */
@Mod("tconstruct_emergence")
public class TinkersEmergence {
    public TinkersEmergence() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, MobSpawnEvent.FinalizeSpawn.class, TinkersEmergence::onFinalizeSpawn);
    }

    private static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        Mob mob = event.getEntity();
        if (event.isSpawnCancelled() || !(mob instanceof Enemy) || !(mob instanceof Zombie || mob instanceof AbstractSkeleton)
                || mob.m_217043_().m_188500_() >= 0.5D) {
            return;
        }
        mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42386_));
        mob.m_19880_().add("tconstruct_emergence_applied");
    }
}
