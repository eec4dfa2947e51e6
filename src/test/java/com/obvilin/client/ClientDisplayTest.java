/*
 * Checks client-side presentation through the Forge event bus. An ItemTooltipEvent posted with
 * hand-built lines shows how item tooltips are rewritten, and the particle engine shows which
 * providers exist and what a spawn produces. A RenderGuiOverlayEvent.Pre post reports whether an
 * overlay was cancelled. Tests that flip a static config flag restore it in a finally block, since
 * the flag is shared with other tests.
 */
package com.obvilin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvilin.TestGame;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.particle.ObviLinParticles;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

/** Item stat tooltips, blood particles and the other mods' stamina bars on the client. */
class ClientDisplayTest {
    final TestGame game = new TestGame();

    /**
     * Posts the event with a null player for a fresh stack, over a mutable copy of the lines so
     * listeners can insert and remove entries, and returns the resulting lines as plain strings.
     */
    static List<String> tooltip(Item item, Component... lines) {
        List<Component> tooltip = new ArrayList<>(List.of(lines));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(new ItemStack(item), null, tooltip));
        return tooltip.stream().map(Component::getString).toList();
    }

    @Test
    void tooltipShowsWeaponAndArmorStats() {
        List<String> sword = tooltip(Items.f_42383_, Component.m_237113_("Iron Sword"),
                Component.m_237115_("item.modifiers.mainhand"), Component.m_237113_(" +6 Attack Damage"));
        // The modifier header and the attack line are replaced: the two lines after the name
        // become three stat lines, which makes 4 in all.
        assertEquals(4, sword.size());
        assertEquals("Iron Sword", sword.get(0));
        assertTrue(sword.get(1).matches("Lethality: [0-9.]+") && sword.get(2).matches("Penetration: [0-9.]+")
                && sword.get(3).matches("Weight: [0-9.]+"), sword.toString());
        // For armour the armor header gives way to Defense and Weight, and an unrelated line such
        // as Dyed is kept after them.
        List<String> chest = tooltip(Items.f_42469_, Component.m_237113_("Iron Chestplate"),
                Component.m_237115_("attribute.name.generic.armor"), Component.m_237113_("Dyed"));
        assertEquals(4, chest.size());
        assertTrue(chest.get(1).matches("Defense: [0-9.]+") && chest.get(2).matches("Weight: [0-9.]+"), chest.toString());
        assertEquals("Dyed", chest.get(3));
        // A stack with no weapon or armour header passes through unchanged, even with a line that
        // looks like a stat.
        assertEquals(List.of("Stick", "+1 Weight"), tooltip(Items.f_42398_, Component.m_237113_("Stick"),
                Component.m_237113_("+1 Weight")));
    }

    @Test
    void particleProvidersMakeBloodSpray() {
        ParticleEngine engine = game.client.f_91061_;
        for (var particle : List.of(ObviLinParticles.ARMOR_DEFLECT_SPARK, ObviLinParticles.ARMOR_GLANCING_SPARK,
                ObviLinParticles.BLOCK_SPARK, ObviLinParticles.BLOOD_SPRAY, ObviLinParticles.BLOOD_POOL,
                ObviLinParticles.BLOOD_MIST)) {
            // A type without a provider could not be created by the engine; the id is the failure
            // message.
            assertTrue(engine.providers.containsKey(particle.get()), particle.getId().toString());
        }
        // Cleared first so the spawn below is the only particle counted.
        engine.particles.clear();
        game.client.f_91073_.m_7106_(ObviLinParticles.BLOOD_SPRAY.get(), 0, 65, 0, 0.1, 0.2, 0);
        assertEquals(List.of(BloodSprayParticle.class), engine.particles.stream().map(Object::getClass).toList());
        // With the flag off the second spawn adds nothing, leaving only the spray particle from
        // before.
        ObviLinConfig.ENABLE_BLOOD_SPRAY_PARTICLES.set(false);
        try {
            game.client.f_91073_.m_7106_(ObviLinParticles.BLOOD_SPRAY.get(), 0, 65, 0, 0.1, 0.2, 0);
            assertEquals(1, engine.particles.size());
        } finally {
            ObviLinConfig.ENABLE_BLOOD_SPRAY_PARTICLES.set(true);
        }
    }

    @Test
    void externalStaminaBarsHidden() {
        RenderGuiOverlayEvent.Pre epicFight = new RenderGuiOverlayEvent.Pre(
                new NamedGuiOverlay(new ResourceLocation("epicfight", "stamina_bar"), null));
        RenderGuiOverlayEvent.Pre food = new RenderGuiOverlayEvent.Pre(
                new NamedGuiOverlay(new ResourceLocation("minecraft", "food_level"), null));
        // post returns true when a listener cancels the event, so the external stamina bar is
        // cancelled and the food bar is not.
        assertTrue(MinecraftForge.EVENT_BUS.post(epicFight));
        assertFalse(MinecraftForge.EVENT_BUS.post(food));
        ObviLinConfig.HIDE_EXTERNAL_STAMINA_HUDS.set(false);
        try {
            // A new event for the same overlay is used because the first one already carries its
            // cancelled state.
            assertFalse(MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(epicFight.getOverlay())));
        } finally {
            ObviLinConfig.HIDE_EXTERNAL_STAMINA_HUDS.set(true);
        }
    }
}
