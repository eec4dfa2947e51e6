/*
 * Inventory button, 26 by 26, whose face is a body figure built from six limb sprites. Each sprite
 * is cut from a tall atlas at the frame matching that part's synced trauma in
 * ClientStaminaHudState, and a hover overlay is drawn on top. Pressing the button sends
 * RequestBodyStatusScreenPacket to the server.
 */
package com.obvilin.client;

import com.obvilin.body.BodyPart;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.RequestBodyStatusScreenPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Inventory button that opens the body status screen and draws each limb
 * from the atlas frame matching its synced trauma level.
 */
public final class InventoryBodyStatusButton extends Button {
    private static final ResourceLocation LIMBS =
            new ResourceLocation("iron_and_blood", "textures/gui/flesh_and_bone_inventory_composite.png");
    private static final ResourceLocation HOVER =
            new ResourceLocation("iron_and_blood", "textures/gui/flesh_and_bone_inventory_hover.png");
    private static final int FRAME_SIZE = 24;
    /**
     * The atlas is one 24-wide column of 101 frames, each 24 high, one per trauma step from 0 to
     * 100.
     */
    private static final int ATLAS_HEIGHT = FRAME_SIZE * 101;

    public InventoryBodyStatusButton(int x, int y) {
        super(x, y, 26, 26, Component.m_237115_("screen.iron_and_blood.body_health.open"),
                button -> ObviLinNetwork.CHANNEL.sendToServer(new RequestBodyStatusScreenPacket()),
                Button.f_252438_);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (LimbSprite sprite : LimbSprite.values()) {
            // The index has to stay within 0..100 because frame 100 is the last in the atlas.
            int injury = Mth.m_14045_(Mth.m_14165_(injury(sprite.part)), 0, 100);
            // For example, trauma 37 on TORSO gives 37 * 24 + 6 = 894.
            int frameY = injury * FRAME_SIZE + sprite.v;
            // In every sprite u equals destinationX and v equals destinationY, so each frame lands
            // pixel for pixel inside the button, inset by 1.
            graphics.m_280163_(LIMBS,
                    m_252754_() + 1 + sprite.destinationX,
                    m_252907_() + 1 + sprite.destinationY,
                    sprite.u,
                    frameY,
                    sprite.width,
                    sprite.height,
                    FRAME_SIZE,
                    ATLAS_HEIGHT);
        }
        // Drawn after the limbs so the overlay sits on top of them.
        if (this.m_198029_()) {
            graphics.m_280163_(HOVER,
                    m_252754_(),
                    m_252907_(),
                    0.0F,
                    0.0F,
                    26,
                    26,
                    26,
                    26);
        }
    }

    /**
     * The switch covers all six body parts, each read from its synced trauma value.
     */
    private static double injury(BodyPart part) {
        return switch (part) {
            case HEAD -> ClientStaminaHudState.syncedHeadTrauma();
            case TORSO -> ClientStaminaHudState.syncedTorsoTrauma();
            case LEFT_ARM -> ClientStaminaHudState.syncedLeftArmTrauma();
            case RIGHT_ARM -> ClientStaminaHudState.syncedRightArmTrauma();
            case LEFT_LEG -> ClientStaminaHudState.syncedLeftLegTrauma();
            case RIGHT_LEG -> ClientStaminaHudState.syncedRightLegTrauma();
        };
    }

    /**
     * Each entry names a limb's region inside one 24 by 24 frame and where it is drawn. For
     * example, HEAD is 6 by 6 at (9, 0), and each leg is 3 by 9 starting at y 15, ending on the
     * frame's last row.
     */
    private enum LimbSprite {
        HEAD(BodyPart.HEAD, 9, 0, 6, 6, 9, 0),
        TORSO(BodyPart.TORSO, 9, 6, 6, 9, 9, 6),
        LEFT_ARM(BodyPart.LEFT_ARM, 6, 6, 3, 10, 6, 6),
        RIGHT_ARM(BodyPart.RIGHT_ARM, 15, 6, 3, 10, 15, 6),
        LEFT_LEG(BodyPart.LEFT_LEG, 9, 15, 3, 9, 9, 15),
        RIGHT_LEG(BodyPart.RIGHT_LEG, 12, 15, 3, 9, 12, 15);

        private final BodyPart part;
        private final int u;
        private final int v;
        private final int width;
        private final int height;
        private final int destinationX;
        private final int destinationY;

        LimbSprite(BodyPart part, int u, int v, int width, int height,
                int destinationX, int destinationY) {
            this.part = part;
            this.u = u;
            this.v = v;
            this.width = width;
            this.height = height;
            this.destinationX = destinationX;
            this.destinationY = destinationY;
        }
    }
}
