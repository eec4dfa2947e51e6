package com.obvilin.body;

import static com.obvilin.TestGame.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.client.BodyHealthScreen;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.SelectMedicalBodyPartPacket;
import com.obvilin.particle.ObviLinParticles;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Shared steps of the body tests: reading the body, wounding a player and treating it as a player does. */
public final class Wounds {
    private Wounds() {
    }

    static BodyPartState part(LivingEntity entity, BodyPart part) {
        return data(entity).getBodyPartState(part);
    }

    /** A damage source of the given vanilla type, as the level's registries hand it out. */
    static DamageSource source(TestGame game, ResourceKey<DamageType> type) {
        return new DamageSource(game.level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(type));
    }

    /** An iron-sword zombie hits the helmeted player until one of the wanted parts bleeds; returns that part. */
    public static BodyPart bleed(TestGame game, ServerPlayer player, Predicate<BodyPart> wanted) {
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(Items.f_42480_));
        Zombie zombie = game.zombie(player.m_20185_(), player.m_20186_(), player.m_20189_() + 1.2, 180);
        zombie.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        for (int hit = 0; hit < 20 && player.m_6084_(); hit++) {
            zombie.m_7327_(player);
            game.tick(25);
            for (BodyPart part : BodyPart.values()) {
                if (wanted.test(part) && part(player, part).getLocalBleeding() > 1.0) {
                    zombie.m_146870_();
                    return part;
                }
            }
        }
        throw new AssertionError("no bleeding part");
    }

    /** Right-clicks with a stack of the item, picks the part on the screen that opens, and keeps using it. */
    public static void treat(TestGame game, ServerPlayer player, Item item, BodyPart part, int ticks) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item, item.m_41459_()));
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(game.client.f_91080_ instanceof BodyHealthScreen);
        ObviLinNetwork.CHANNEL.sendToServer(new SelectMedicalBodyPartPacket(InteractionHand.MAIN_HAND, player.m_19879_(), part));
        game.client.m_91152_(null);
        game.tick(ticks);
    }

    static String lastMessage(ServerPlayer player) {
        List<Component> messages = player.getMessages();
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    static int bloodPools(TestGame game) {
        return (int) game.level.particles.stream().filter(p -> p.options() == ObviLinParticles.BLOOD_POOL.get()).count();
    }
}
