/*
 * Checks combat rules on the attacker's side with a server player, using helpers shared with
 * CombatHitTest. Most checks compare the ObviLinDamageEvent a swing yields against a plain
 * swing's, changing one thing between them, such as falling or an effect. Other checks read target
 * motion, sounds played in the level and packets delivered on the channel.
 */
package com.obvilin.combat;

import static com.obvilin.combat.CombatHitTest.HITS;
import static com.obvilin.combat.CombatHitTest.SLIME;
import static com.obvilin.TestGame.data;
import static com.obvilin.combat.CombatHitTest.swing;
import static com.obvilin.combat.CombatHitTest.zombie;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.api.ObviLinDamageEvent;
import com.obvilin.config.ObviLinConfig;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/** Rules on the attacker's side: knockback, falling swings, Strength and Weakness, swing and no-damage sounds. */
class AttackRulesTest {
    final TestGame game = new TestGame();
    final ServerPlayer player = game.player(0, 64, 0);

    @Test
    void job16_knockbackDroppedForSwordsAndFixedForSlimeContact() {
        Zombie cut = zombie(game, 180, null);
        swing(game, player, Items.f_42383_, 15, cut);
        // The sword hit leaves the target's motion at exactly zero, while the other weapon's hit
        // pushes its target.
        assertEquals(Vec3.f_82478_, cut.m_20184_());
        Zombie chopped = zombie(game, 180, null);
        swing(game, player, Items.f_42386_, 15, chopped);
        assertTrue(chopped.m_20184_().m_82556_() > 0.0);
        Slime slime = new Slime(SLIME, game.level);
        slime.m_6034_(0, 64, 1);
        game.level.m_7967_(slime);
        slime.m_7327_(player);
        Vec3 push = player.m_20184_();
        // Slime contact pushes the player sideways by exactly 0.6; only x and z are measured, so
        // vertical motion does not count.
        assertEquals(0.6, Math.sqrt(push.f_82479_ * push.f_82479_ + push.f_82481_ * push.f_82481_), 1e-6);
    }

    @Test
    void job17_fallingSwingIsNoVanillaCritButGainsLethalityAndPenetration() {
        ObviLinDamageEvent grounded = swing(game, player, Items.f_42383_, 15, zombie(game, 180, null));
        // The wait and the stamina refill make the next swing match the first except for falling.
        game.tick(25);
        data(player).setStamina(data(player).getMaxStamina());
        player.m_6853_(false);
        player.f_19789_ = 1.5F;
        HITS.clear();
        player.m_5706_(zombie(game, 180, null));
        ObviLinDamageEvent falling = HITS.get(0);
        // Damage is unchanged, so there is no vanilla critical; lethality gains 20% and
        // penetration 25%.
        assertEquals(grounded.getOriginalDamage(), falling.getOriginalDamage());
        assertEquals(grounded.getLethality() * 1.20, falling.getLethality(), 1e-3);
        assertEquals(grounded.getPenetration() * 1.25, falling.getPenetration(), 1e-3);
    }

    @Test
    void job18_strengthAndWeaknessMoveFromAttackDamageIntoLethality() {
        ObviLinDamageEvent plain = swing(game, player, Items.f_42383_, 15, zombie(game, 180, null));
        // Amplifier 1 gives lethality x1.4 and penetration x sqrt(1.4), about 1.183.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 1, false, true, true));
        ObviLinDamageEvent strong = swing(game, player, Items.f_42383_, 15, zombie(game, 180, null));
        assertEquals(plain.getOriginalDamage(), strong.getOriginalDamage(), "the effect's own attack-damage modifier is removed");
        assertEquals(plain.getLethality() * 1.4, strong.getLethality(), 1e-9);
        assertEquals(plain.getPenetration() * Math.sqrt(1.4), strong.getPenetration(), 1e-9);
        player.m_21195_(MobEffects.f_19600_);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 600, 0, false, true, true));
        // The other effect at amplifier 0 gives lethality x0.8.
        assertEquals(plain.getLethality() * 0.8, swing(game, player, Items.f_42383_, 15, zombie(game, 180, null)).getLethality(), 1e-9);
        player.m_21195_(MobEffects.f_19613_);
        // The effects' own attack-damage modifiers are also removed on joining a level, so their potency
        // is not counted twice.
        Zombie joining = new Zombie(game.level);
        joining.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 600, 1, false, true, true));
        boolean variants = ObviLinConfig.ENABLE_SIZE_VARIANTS.get();
        // Size variants are off while the zombie joins so its attack damage stays at 3.0; the
        // earlier setting is put back right after.
        ObviLinConfig.ENABLE_SIZE_VARIANTS.set(false);
        game.level.m_7967_(joining);
        ObviLinConfig.ENABLE_SIZE_VARIANTS.set(variants);
        assertEquals(3.0, joining.m_21133_(Attributes.f_22281_), 1e-9);
    }

    @Test
    void job19_contactStopsTheSwingSoundAndMutesTheNoDamageSound() {
        swing(game, player, Items.f_42383_, 15, zombie(game, 180, Items.f_42469_));
        assertTrue(SimpleChannel.DELIVERED.contains("TO_CLIENT StopAttackSoundPacket"));
        // Right after the contact this sound is muted; three ticks later it plays again.
        Runnable noDamageSound = () -> game.level.m_6263_(null, 0.0, 64.0, 0.0, SoundEvents.f_12315_, SoundSource.PLAYERS, 1.0F, 1.0F);
        Supplier<Long> played = () -> game.level.sounds.stream().filter(s -> s.sound() == SoundEvents.f_12315_).count();
        noDamageSound.run();
        assertEquals(0L, played.get());
        game.tick(3);
        noDamageSound.run();
        assertEquals(1L, played.get());
        // A cancelled attempt (an exhausted zombie) still stops its swing sound.
        Zombie tired = zombie(game, 180, null);
        data(tired).initializeIfNeeded(tired);
        data(tired).setStamina(0.0);
        SimpleChannel.DELIVERED.clear();
        tired.m_7327_(player);
        // The refused attempt leaves the player at full 20 health, yet the stop packet is still
        // sent.
        assertEquals(20.0F, player.m_21223_());
        assertTrue(SimpleChannel.DELIVERED.contains("TO_CLIENT StopAttackSoundPacket"));
    }
}
