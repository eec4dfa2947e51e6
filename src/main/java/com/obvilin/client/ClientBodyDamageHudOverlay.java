/*
 * Draws a six-piece body doll on the HUD, where each limb's sprite row is chosen from that limb's
 * synced trauma, and briefly overlays a highlight frame on any limb whose synced change sequence
 * has just moved. Each render call first updates the change tracking, then checks config and
 * player state to decide whether to draw, then draws the limbs and finally the highlights. The two
 * static maps and the tracked player id carry the tracking from frame to frame, and they are
 * cleared whenever the player id changes or the sync is missing.
 */
package com.obvilin.client;

import com.obvilin.body.BodyPart;
import com.obvilin.config.ObviLinConfig;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public final class ClientBodyDamageHudOverlay {

    private static final ResourceLocation COMPOSITE_LIMBS =
            new ResourceLocation("iron_and_blood", "textures/gui/flesh_and_bone_composite.png");
    private static final ResourceLocation INTERACTIVE_PARTS =
            new ResourceLocation("iron_and_blood", "textures/gui/flesh_and_bone_interactive_parts.png");
    /**
     * ATLAS_SIZE is used as the composite atlas width, as the height of one injury row and as the
     * size of a highlight frame.
     */
    private static final int ATLAS_SIZE = 32;
    /**
     * There are 101 rows, one for each injury value from 0 through 100.
     */
    private static final int COMPOSITE_HEIGHT = ATLAS_SIZE * 101;
    /**
     * 192 is six 32-pixel frames, one for each interactiveFrame value from 0 to 5.
     */
    private static final int INTERACTIVE_ATLAS_HEIGHT = 192;
    private static final int HIGHLIGHT_TICKS = 16;
    /**
     * Holds the last change sequence seen for each part, which serves as the baseline for spotting
     * changes.
     */
    private static final Map<BodyPart, Integer> lastChangeSequence = new EnumMap<>(BodyPart.class);
    /**
     * Holds the last tick (inclusive) on which each part's highlight is drawn.
     */
    private static final Map<BodyPart, Integer> highlightUntilTick = new EnumMap<>(BodyPart.class);
    private static UUID trackedPlayer;

    private ClientBodyDamageHudOverlay() {
    }

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player == null || !ClientStaminaHudState.hasBodyDamageSync()) {
            resetChangeTracking();
            return;
        }
        // Tracking runs before the visibility checks, so a change that happens while the doll is
        // hidden still starts its highlight window.
        observeBodyPartChanges(player);

        // Because && binds tighter than ||, the injured-only setting hides the doll only when
        // there is no injury and no active highlight, so a fresh change briefly shows it.
        if (!ObviLinConfig.ENABLE_BODY_DAMAGE.get()
                || !ObviLinConfig.BODY_DAMAGE_HUD_ENABLED.get()
                || minecraft.f_91066_.f_92062_
                || player.m_7500_()
                || player.m_5833_()
                || ObviLinConfig.BODY_DAMAGE_HUD_INJURED_ONLY.get()
                && !hasVisibleInjury()
                && !hasActiveHighlight(player.f_19797_)) {
            return;
        }

        int xOffset = ObviLinConfig.BODY_DAMAGE_HUD_X_OFFSET.get();
        int yOffset = ObviLinConfig.BODY_DAMAGE_HUD_Y_OFFSET.get();
        // At zero offsets and a width of 320, this gives baseX = 160 + 93 = 253, or 284 after the
        // left-handed shift.
        int baseX = width / 2 + 93 + xOffset;
        int baseY = height - 33 + yOffset;
        if (xOffset == 0
                && yOffset == 0
                && player.m_5737_() == HumanoidArm.LEFT
                && !player.m_21206_().m_41619_()) {
            // Shift right at the default position for left-handed players holding an offhand item.
            baseX += 31;
        }
        gui.setupOverlayRenderState(true, false);

        for (LimbSprite sprite : LimbSprite.values()) {
            int injury = injuryPercent(trauma(sprite.bodyPart));
            int x = baseX + sprite.destinationX;
            int y = baseY + sprite.destinationY;

            // The row is the injury value times 32. For example, a torso at injury 25 samples v =
            // 25 * 32 + 8 = 808.
            graphics.m_280163_(
                    COMPOSITE_LIMBS,
                    x,
                    y,
                    sprite.u,
                    injury * ATLAS_SIZE + sprite.v,
                    sprite.width,
                    sprite.height,
                    ATLAS_SIZE,
                    COMPOSITE_HEIGHT);
        }
        renderChangedPartHighlights(graphics, player.f_19797_, baseX, baseY);
    }

    private static void observeBodyPartChanges(Player player) {
        if (!player.m_20148_().equals(trackedPlayer)) {
            trackedPlayer = player.m_20148_();
            lastChangeSequence.clear();
            highlightUntilTick.clear();
        }

        for (BodyPart bodyPart : BodyPart.values()) {
            int sequence = ClientStaminaHudState.bodyPartChangeSequence(bodyPart);
            Integer previous = lastChangeSequence.put(bodyPart, sequence);
            // The first time a part is seen, only its baseline is recorded, so joining or
            // resyncing does not flash every limb.
            if (previous == null) {
                continue;
            }
            if (sequence < previous) {
                // A lower sequence means the synced state was reset; drop stale highlights.
                highlightUntilTick.clear();
                continue;
            }
            if (sequence != previous) {
                // A change at tick 100 stores 116. The highlight is then drawn on ticks 100
                // through 116, because a stored value is only skipped once it is below the current
                // tick.
                highlightUntilTick.put(bodyPart, player.f_19797_ + HIGHLIGHT_TICKS);
            }
        }

        // Drops expired entries so hasActiveHighlight stays false once every window has passed, and
        // entries beyond a window, left by a player entity whose tick counter has since restarted.
        highlightUntilTick.entrySet().removeIf(entry -> entry.getValue() < player.f_19797_
                || entry.getValue() > player.f_19797_ + HIGHLIGHT_TICKS);
    }

    private static void renderChangedPartHighlights(GuiGraphics graphics, int gameTick, int baseX, int baseY) {
        for (LimbSprite sprite : LimbSprite.values()) {
            int highlightUntil = highlightUntilTick.getOrDefault(sprite.bodyPart, Integer.MIN_VALUE);
            if (highlightUntil < gameTick) {
                continue;
            }

            // Draw this limb's full-doll highlight frame over the doll.
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            // Every highlight frame is 32 by 32 and is drawn at baseX minus 8. The row is
            // interactiveFrame * 32 in the 32 by 192 atlas, so frames stack over the same doll
            // area.
            graphics.m_280411_(
                    INTERACTIVE_PARTS,
                    baseX - ATLAS_SIZE / 4,
                    baseY,
                    ATLAS_SIZE,
                    ATLAS_SIZE,
                    0.0F,
                    sprite.interactiveFrame * ATLAS_SIZE,
                    ATLAS_SIZE,
                    ATLAS_SIZE,
                    ATLAS_SIZE,
                    INTERACTIVE_ATLAS_HEIGHT);
        }
        // This is repeated after the loop so that the same state holds on exit whether or not any
        // frame was drawn.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static boolean hasActiveHighlight(int gameTick) {
        return highlightUntilTick.values().stream().anyMatch(tick -> tick >= gameTick);
    }

    /**
     * Clearing the baselines means that when the sync returns, the next observation records fresh
     * baselines instead of treating them as changes.
     */
    private static void resetChangeTracking() {
        trackedPlayer = null;
        lastChangeSequence.clear();
        highlightUntilTick.clear();
    }

    private static boolean hasVisibleInjury() {
        return ClientStaminaHudState.syncedHeadTrauma() > 0.001
                || ClientStaminaHudState.syncedTorsoTrauma() > 0.001
                || ClientStaminaHudState.syncedLeftArmTrauma() > 0.001
                || ClientStaminaHudState.syncedRightArmTrauma() > 0.001
                || ClientStaminaHudState.syncedLeftLegTrauma() > 0.001
                || ClientStaminaHudState.syncedRightLegTrauma() > 0.001;
    }

    /**
     * The switch covers every constant that this code uses, with one synced value per part.
     */
    private static double trauma(BodyPart bodyPart) {
        return switch (bodyPart) {
            case HEAD -> ClientStaminaHudState.syncedHeadTrauma();
            case TORSO -> ClientStaminaHudState.syncedTorsoTrauma();
            case LEFT_ARM -> ClientStaminaHudState.syncedLeftArmTrauma();
            case RIGHT_ARM -> ClientStaminaHudState.syncedRightArmTrauma();
            case LEFT_LEG -> ClientStaminaHudState.syncedLeftLegTrauma();
            case RIGHT_LEG -> ClientStaminaHudState.syncedRightLegTrauma();
        };
    }

    private static int injuryPercent(double trauma) {
        return Mth.m_14045_(Mth.m_14165_(trauma), 0, 100);
    }

    /**
     * u and v are the sprite's corner inside one injury row of the composite atlas. destinationX
     * and destinationY are offsets from the base position, and together the sprites span a 24 by
     * 32 doll.
     */
    private enum LimbSprite {
        HEAD(BodyPart.HEAD, 12, 0, 8, 8, 4, 0, 0),
        TORSO(BodyPart.TORSO, 12, 8, 8, 12, 4, 8, 1),
        LEFT_ARM(BodyPart.LEFT_ARM, 8, 8, 4, 12, 0, 8, 2),
        RIGHT_ARM(BodyPart.RIGHT_ARM, 20, 8, 4, 12, 12, 8, 3),
        LEFT_LEG(BodyPart.LEFT_LEG, 12, 20, 4, 12, 4, 20, 4),
        RIGHT_LEG(BodyPart.RIGHT_LEG, 16, 20, 4, 12, 8, 20, 5);

        private final BodyPart bodyPart;
        private final int u;
        private final int v;
        private final int width;
        private final int height;
        private final int destinationX;
        private final int destinationY;
        private final int interactiveFrame;

        LimbSprite(BodyPart bodyPart, int u, int v, int width, int height,
                   int destinationX, int destinationY, int interactiveFrame) {
            this.bodyPart = bodyPart;
            this.u = u;
            this.v = v;
            this.width = width;
            this.height = height;
            this.destinationX = destinationX;
            this.destinationY = destinationY;
            this.interactiveFrame = interactiveFrame;
        }
    }
}
