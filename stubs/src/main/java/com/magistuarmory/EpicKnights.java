// Stand-in for Epic Knights' mod class com.magistuarmory.EpicKnights (mod id magistuarmory): only what Iron & Blood reaches.
package com.magistuarmory;

import com.magistuarmory.item.MedievalShieldItem;
import com.magistuarmory.item.MedievalWeaponItem;
import com.magistuarmory.item.armor.JoustingItem;
import com.magistuarmory.item.armor.MedievalArmorItem;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers its armour, weapons and shield under its namespace; equips hostile humanoids at spawn
 * while {@code equipMonsters} is on; slows, with a hidden short Slowness, whoever holds its shield
 * (amplifier 0) or wears its jousting armour (amplifier 1).
 */
@Mod("magistuarmory")
public class EpicKnights {
    public static final GeneralConfig GENERAL_CONFIG = new GeneralConfig();
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "magistuarmory");

    static {
        for (String set : new String[] {"rustedchainmail", "crusader"}) {
            armor(set + "_helmet", EquipmentSlot.HEAD, 2, -0.01D);
            armor(set + "_chestplate", EquipmentSlot.CHEST, 5, -0.03D);
            armor(set + "_leggings", EquipmentSlot.LEGS, 4, -0.02D);
            armor(set + "_boots", EquipmentSlot.FEET, 1, -0.01D);
        }
        for (String helmet : new String[] {"rustednorman_helmet", "rustedkettlehat", "rustedbarbute", "rustedgreathelm", "norman_helmet"}) {
            armor(helmet, EquipmentSlot.HEAD, 2, -0.01D);
        }
        armor("rustedhalfarmor_chestplate", EquipmentSlot.CHEST, 5, -0.03D);
        armor("rustedcrusader_chestplate", EquipmentSlot.CHEST, 6, -0.03D);
        armor("rustedcrusader_boots", EquipmentSlot.FEET, 1, -0.01D);
        ITEMS.register("jousting_chestplate", () -> new JoustingItem(EquipmentSlot.CHEST, 8, -0.05D, new Item.Properties().m_41503_(400)));
        ITEMS.register("rusted_bastardsword", () -> new MedievalWeaponItem(7.0D, true, new Item.Properties().m_41503_(250)));
        ITEMS.register("rusted_heavymace", () -> new MedievalWeaponItem(8.0D, false, new Item.Properties().m_41503_(250)));
        ITEMS.register("corruptedroundshield", () -> new MedievalShieldItem(new Item.Properties().m_41503_(300)));
    }

    public static final RegistryObject<Item> ZWEIHANDER =
            ITEMS.register("zweihander", () -> new MedievalWeaponItem(9.0D, true, new Item.Properties().m_41503_(500)));

    public EpicKnights() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOW, false, MobSpawnEvent.FinalizeSpawn.class, EpicKnights::equipMonster);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, LivingEvent.LivingTickEvent.class, EpicKnights::slowHeavyEquipment);
    }

    /** The general section of its config. */
    public static class GeneralConfig {
        public boolean equipMonsters = true;
    }

    private static void armor(String name, EquipmentSlot slot, double armor, double speedPenalty) {
        ITEMS.register(name, () -> new MedievalArmorItem(slot, armor, speedPenalty, new Item.Properties().m_41503_(200)));
    }

    /** Its own mob equipment: a Zweihander for each hostile humanoid that spawns, while equipMonsters is on. */
    private static void equipMonster(MobSpawnEvent.FinalizeSpawn event) {
        Mob mob = event.getEntity();
        if (GENERAL_CONFIG.equipMonsters && !event.isSpawnCancelled() && mob instanceof Enemy
                && (mob instanceof Zombie || mob instanceof AbstractSkeleton)) {
            mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ZWEIHANDER.get()));
        }
    }

    private static void slowHeavyEquipment(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;
        if (entity.m_21205_().m_41720_() instanceof MedievalShieldItem || entity.m_21206_().m_41720_() instanceof MedievalShieldItem) {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 0, false, false, false));
        }
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (entity.m_6844_(slot).m_41720_() instanceof JoustingItem) {
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, false, false));
                return;
            }
        }
    }
}
