/*
 * Drives the /obvilin commands through TestGame and checks both the reply text and the state each
 * command changes. Most commands go through game.command, which returns the reply lines. run
 * instead builds a CommandSourceStack with a chosen permission level and a player that may be
 * null, so refused sources and missing permission can be tested. Inspect replies are compared with
 * the capability data they read. screen_blood is followed from its packets to the overlay's draw
 * calls. debug size is checked on the capability, the entity's width and an attribute.
 */
package com.obvilin.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.obvilin.TestGame;
import com.obvilin.body.BodyPart;
import com.obvilin.body.BodyPartState;
import com.obvilin.client.ClientBloodSplashOverlay;
import com.obvilin.stamina.IObviLinData;
import com.obvilin.stamina.ObviLinCapabilities;
import java.util.Collections;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

/** The /obvilin command tree: inspections, the screen-blood test and the forced size. */
class ObviLinCommandsTest {
    /**
     * Each test instance gets its own TestGame, so each test starts with fresh entities.
     */
    private final TestGame game = new TestGame();

    @Test
    void job64InspectPrintsTheModsDiagnostics() throws Exception {
        ServerPlayer player = game.player(0.5, 64, 0.5);
        Zombie zombie = game.zombie(0.5, 64, 2.0, 180.0F);
        // This blow is what the body-part loop below expects to find as damage on at least one
        // part.
        zombie.m_7327_(player);
        List<String> body = game.command(player, "obvilin inspect body");
        assertEquals("Iron & Blood Body Damage", body.get(0));
        IObviLinData data = ObviLinCapabilities.get(player).resolve().orElseThrow();
        boolean damaged = false;
        // Each part's line must start with its enum name followed by remaining and maximum hp,
        // read from the same BodyPartState the command reads, so the printed format and the values
        // stay tied together.
        for (BodyPart part : BodyPart.values()) {
            BodyPartState state = data.getBodyPartState(part);
            damaged |= state.getDamageHp() > 0;
            String expected = part.name() + ": hp=" + state.getRemainingHealthHp() + "/" + state.getMaxHealthHp();
            assertTrue(body.stream().anyMatch(line -> line.startsWith(expected)), expected + " in " + body);
        }
        assertTrue(damaged, "the zombie's hit shows on a part");

        // An empty main hand gives the "Hand: empty" line. After equipping, the reply names the
        // item by registry id, and its category line is indented two spaces.
        assertTrue(game.command(player, "obvilin inspect hand").contains("Hand: empty"));
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42383_));
        List<String> hand = game.command(player, "obvilin inspect hand");
        assertTrue(hand.contains("Hand: minecraft:iron_sword"), hand.toString());
        assertTrue(hand.stream().anyMatch(line -> line.startsWith("  category=SWORD")), hand.toString());

        // The size is forced by running the command as the zombie with @s. The entity inspection
        // then reports tier 4 and the 1.50 scale, printed to two decimals.
        game.command(zombie, "obvilin debug size @s 1.5");
        List<String> entity = game.command(player, "obvilin inspect entity " + zombie.m_20148_());
        assertTrue(entity.contains("Entity id: minecraft:zombie"), entity.toString());
        assertTrue(entity.stream().anyMatch(line -> line.contains("size_tier=4, size_scale=1.50")), entity.toString());

        // A source without a player, and a target that is not living, are refused.
        assertEquals(List.of("Iron & Blood inspect requires a player."), run(null, 4, "obvilin inspect"));
        // An item entity is added to the level so that its UUID resolves to an entity that is not
        // living.
        ItemEntity item = new ItemEntity(game.level, 0, 64, 0, new ItemStack(Items.f_42500_));
        game.level.m_7967_(item);
        assertEquals(List.of("Target is not a living entity."), game.command(player, "obvilin inspect entity " + item.m_20148_()));
    }

    @Test
    void job65ScreenBloodSendsThreeSplashesToThePlayer() {
        ServerPlayer player = game.player(0.5, 64, 0.5);
        // Clears splashes the overlay still holds, so only the three from this command are drawn
        // below.
        ClientBloodSplashOverlay.clear();
        assertEquals(List.of("Applied three test blood splashes."), game.command(player, "obvilin debug screen_blood"));
        // Exactly three splash packets must have reached the client, one per splash.
        assertEquals(3, Collections.frequency(SimpleChannel.DELIVERED, "TO_CLIENT BloodScreenSplashPacket"));
        GuiGraphics graphics = new GuiGraphics();
        // Rendering at 320x240 draws each splash full-screen at alpha 0.34 with textures 0, 3 and
        // 5. The size check below rules out any other draw.
        ClientBloodSplashOverlay.render(new ForgeGui(), graphics, 0.0F, 320, 240);
        for (int texture : new int[]{0, 3, 5}) {
            String blit = "blit 0,0 320x240 iron_and_blood:textures/gui/blood_splash_" + texture + ".png uv 0,0 alpha 0.34";
            assertTrue(graphics.drawn.contains(blit), blit + " in " + graphics.drawn);
        }
        assertEquals(3, graphics.drawn.size());

        Zombie zombie = game.zombie(0.5, 64, 2.0, 0.0F);
        // The same command issued by a zombie is refused with its own message.
        assertEquals(List.of("Iron & Blood screen blood debug requires a player."), game.command(zombie, "obvilin debug screen_blood"));
    }

    @Test
    void job66DebugSizeForcesTheHugeTier() {
        ServerPlayer player = game.player(0.5, 64, 0.5);
        Zombie zombie = game.zombie(0.5, 64, 2.0, 0.0F);
        // Cleared so the later check sees only the sync caused by this command.
        SimpleChannel.DELIVERED.clear();
        List<String> reply = game.command(player, "obvilin debug size " + zombie.m_20148_() + " 2.5");
        assertEquals(1, reply.size());
        // Only the end of the reply is fixed; the scale is printed with two decimals, so 2.5
        // appears as 2.50.
        assertTrue(reply.get(0).endsWith(" to 2.50x size."), reply.toString());
        IObviLinData data = ObviLinCapabilities.get(zombie).resolve().orElseThrow();
        // Tier 4 is expected for 2.5 here, as it was for 1.5 in the inspection test, and the
        // strength roll is pinned at 1.0.
        assertEquals(4, data.getSizeTierOrdinal());
        assertEquals(2.5, data.getSizeScale());
        assertEquals(1.0, data.getStrengthRoll());
        // Width scales linearly with size: 0.6 × 2.5 = 1.5.
        assertEquals(0.6 * 2.5, zombie.m_20205_(), 1e-4);
        // The queried attribute grows as scale to the power 1.25: 3.0 × 2.5^1.25 ≈ 3.0 × 3.144 ≈
        // 9.43.
        assertEquals(3.0 * Math.pow(2.5, 1.25), zombie.m_21133_(Attributes.f_22281_), 1e-6);
        assertTrue(SimpleChannel.DELIVERED.contains("TO_CLIENT VariantSyncPacket"));

        // Players take no size; the scale is bounded to 0.25-8; the branch needs permission 2.
        assertEquals(List.of("This entity cannot use Iron & Blood size variants."), game.command(player, "obvilin debug size @s 2.0"));
        // A scale of 9.0 lies above the bound, and game.command surfaces that refusal as
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> game.command(player, "obvilin debug size @s 9.0"));
        // Through run with permission 0 the debug branch is unavailable, so parsing throws
        // CommandSyntaxException.
        assertThrows(CommandSyntaxException.class, () -> run(player, 0, "obvilin debug size " + zombie.m_20148_() + " 1.0"));
        // Neither refused command changed the zombie's stored scale.
        assertEquals(2.5, data.getSizeScale());
    }

    /**
     * Executes the command on the game's dispatcher, using a source built from the given player
     * (possibly null) and permission level. It then maps the messages the source collected to
     * plain strings; command exceptions pass to the caller.
     */
    private List<String> run(ServerPlayer player, int permission, String command) throws Exception {
        CommandSourceStack source = new CommandSourceStack(player, game.level, permission);
        game.game.commands().execute(command, source);
        return source.messages.stream().map(message -> message.text().getString()).toList();
    }
}
