/*
 * Registers the mod's client-only pieces on the mod event bus at startup: the config screen and
 * external stamina hooks, a key mapping, HUD overlays, a resource-reload listener and particle
 * providers. Each handler is a static method found through the subscriber annotation and limited
 * to the client dist. Overlay registration decides where the stamina bar sits in the HUD order
 * from which compatible mods are loaded.
 */
package com.obvilin.client;

import com.obvilin.compat.CompatManager;
import com.obvilin.particle.ObviLinParticles;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "iron_and_blood", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModBusEvents {
    /**
     * Overlay ids of the thirst bars from the two supported survival mods; the stamina bar is
     * registered above whichever one is present.
     */
    private static final ResourceLocation LEGENDARY_SURVIVAL_THIRST =
            new ResourceLocation("legendarysurvivaloverhaul", "thirst");
    private static final ResourceLocation THIRST_WAS_TAKEN_THIRST =
            new ResourceLocation("thirst", "thirst_level");

    private ClientModBusEvents() {
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        ObviLinConfigScreen.register();
        // The compat handlers go on the Forge game event bus, not on the mod bus this class
        // listens on.
        ExternalStaminaClientCompat.register(MinecraftForge.EVENT_BUS);
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(ObviLinKeyMappings.WIPE_BLOOD);
    }

    @SubscribeEvent
    public static void registerGuiOverlays(RegisterGuiOverlaysEvent event) {
        // Status filters are drawn beneath every other overlay, while the blood splash and body
        // damage HUD are drawn over everything.
        event.registerBelowAll("status_filters", ClientStatusFilterOverlay::render);
        event.registerAboveAll("blood_screen_splash", ClientBloodSplashOverlay::render);
        event.registerAboveAll("body_damage", ClientBodyDamageHudOverlay::render);
        // Stamina placement tries three anchors in order: the first compat mod's thirst bar, then
        // the second's, then vanilla food. Returning on success keeps the stamina overlay from
        // being registered twice.
        if (CompatManager.isThirstWasTakenLoaded() && registerStaminaAbove(event, THIRST_WAS_TAKEN_THIRST)) {
            return;
        }
        if (CompatManager.isLegendarySurvivalOverhaulLoaded() && registerStaminaAbove(event, LEGENDARY_SURVIVAL_THIRST)) {
            return;
        }
        event.registerAbove(VanillaGuiOverlay.FOOD_LEVEL.id(), "stamina", ClientStaminaHudOverlay::render);
    }

    /**
     * Tries to place the stamina overlay directly above the given id and reports whether it
     * worked; an IllegalStateException from registration becomes false so the caller moves to the
     * next anchor.
     */
    private static boolean registerStaminaAbove(RegisterGuiOverlaysEvent event, ResourceLocation overlayId) {
        try {
            event.registerAbove(overlayId, "stamina", ClientStaminaHudOverlay::render);
            return true;
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    @SubscribeEvent
    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // On every client resource reload the three screen-effect helpers drop their cached state.
        event.registerReloadListener((ResourceManagerReloadListener) resourceManager -> {
            ClientLowStaminaDesaturation.reset();
            ClientLowHealthVisionEffect.reset();
            ClientImpactFocusEffect.reset();
        });
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ObviLinParticles.ARMOR_DEFLECT_SPARK.get(), ArmorDeflectSparkParticle.Provider::new);
        event.registerSpriteSet(ObviLinParticles.ARMOR_GLANCING_SPARK.get(), ArmorGlancingSparkParticle.Provider::new);
        // Block sparks reuse the glancing-spark provider, built with its extra boolean set to true
        // instead of through the plain constructor.
        event.registerSpriteSet(ObviLinParticles.BLOCK_SPARK.get(), sprites -> new ArmorGlancingSparkParticle.Provider(sprites, true));
        event.registerSpriteSet(ObviLinParticles.BLOOD_SPRAY.get(), BloodSprayParticle.Provider::new);
        event.registerSpriteSet(ObviLinParticles.BLOOD_POOL.get(), BloodPoolParticle.Provider::new);
        event.registerSpriteSet(ObviLinParticles.BLOOD_MIST.get(), BloodMistParticle.Provider::new);
    }
}
