/*
 * Shows a treatment picker: each body part in the packet becomes a clickable limb sprite, and a
 * side panel shows the injury, bleeding and dressing details of one part. Layout fields are filled
 * by m_7856_ and then read by the draw methods. Hovering a limb previews its snapshot; otherwise
 * the selected part is shown, or the most severe part when nothing is picked. Clicking a treatable
 * limb sets selectedPart and enables the confirm button. Confirming starts
 * ClientMedicalTreatmentLock for the packet's hand, sends a SelectMedicalBodyPartPacket and closes
 * the screen.
 */
package com.obvilin.client;

import com.obvilin.body.BodyPart;
import com.obvilin.body.DressingType;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.OpenBodyTreatmentScreenPacket;
import com.obvilin.network.SelectMedicalBodyPartPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class BodyPartTreatmentScreen extends Screen {
    private static final ResourceLocation COMPOSITE_LIMBS = new ResourceLocation("iron_and_blood", "textures/gui/flesh_and_bone_composite.png");
    private static final int ATLAS_SIZE = 32;
    /**
     * The composite texture holds 101 rows of ATLAS_SIZE pixels, one per injury value from 0 to
     * 100, so 101 * 32 = 3232 and the row for 100 starts at 3200.
     */
    private static final int COMPOSITE_HEIGHT = 3232;
    private static final int BACKGROUND = 0xF012171A;
    private static final int PANEL = 0xF022292D;
    private static final int PANEL_INSET = 0xE9141B1E;
    private static final int BORDER = 0xFF59666C;
    private static final int TEXT = 0xFFE6ECEE;
    private static final int MUTED = 0xFF9CA9AE;
    private static final int ACCENT = 0xFFC99A4C;
    private static final int BAR_BACKGROUND = 0xFF303A3E;
    private static final int DAMAGE_BAR = 0xFFC04A42;
    private static final int BLEED_BAR = 0xFF9C1528;
    /**
     * Holds every value this screen shows and sends back: the part snapshots, hand, target entity
     * id and display names.
     */
    private final OpenBodyTreatmentScreenPacket packet;
    /**
     * Filled in m_7856_; select walks it to move the highlight, and displayedSnapshot walks it for
     * hover tests.
     */
    private final List<LimbButton> limbButtons = new ArrayList<>();

    private int panelLeft;
    private int panelTop;
    private int panelWidth;
    private int panelHeight;
    /**
     * The detail* fields are computed once per layout and read by renderDetails on every frame.
     */
    private int detailLeft;
    private int detailTop;
    private int detailWidth;
    /**
     * Stays null until a treatable limb is clicked; confirmSelection does nothing while it is
     * null.
     */
    private BodyPart selectedPart;
    private Button confirmButton;

    public BodyPartTreatmentScreen(OpenBodyTreatmentScreenPacket packet) {
        super(Component.m_237115_("screen.iron_and_blood.body_treatment.title"));
        this.packet = packet;
    }

    @Override
    protected void m_7856_() {
        // Clears earlier buttons and the selection first, so rebuilding the layout never leaves
        // stale limbs or an enabled confirm.
        limbButtons.clear();
        selectedPart = null;
        // The panel is at most 352 by 232 and stays 8 smaller than f_96543_ and f_96544_, centred
        // by the next two lines.
        panelWidth = Math.min(352, f_96543_ - 8);
        panelHeight = Math.min(232, f_96544_ - 8);
        panelLeft = (f_96543_ - panelWidth) / 2;
        panelTop = (f_96544_ - panelHeight) / 2;

        // Sprite scale comes from the vertical room left below the header; at panelHeight 232,
        // (232 - 86) / 32 = 4. It is bounded by 2 and 4.
        int scale = Mth.m_14045_((panelHeight - 86) / 32, 2, 4);
        // Left margin is panelWidth / 12 held between 12 and 28; at width 352 this gives 29, so 28
        // is used.
        int bodyLeft = panelLeft + Math.max(12, Math.min(28, panelWidth / 12));
        int bodyTop = panelTop + 48;
        for (LimbSprite sprite : LimbSprite.values()) {
            OpenBodyTreatmentScreenPacket.PartSnapshot snapshot = snapshot(sprite.bodyPart());
            // Parts absent from the packet get no button, so they can't be hovered or chosen.
            if (snapshot == null) {
                continue;
            }
            // Sprite offsets and sizes are in texture pixels and are multiplied by scale; TORSO at
            // scale 4 becomes a 32 by 48 button at bodyLeft + 16, bodyTop + 32.
            LimbButton button = new LimbButton(
                    bodyLeft + sprite.destinationX() * scale,
                    bodyTop + sprite.destinationY() * scale,
                    sprite.width() * scale,
                    sprite.height() * scale,
                    sprite,
                    snapshot,
                    pressed -> select(snapshot.bodyPart())
            );
            // Untreatable limbs remain visible but get f_93623_ false; the same flag later picks
            // the grey hover outline.
            button.f_93623_ = snapshot.canTreat();
            limbButtons.add(button);
            m_142416_(button);
        }

        // The body figure is 16 texture pixels wide, so details start 14 pixels right of it; at
        // scale 4 that is bodyLeft + 78.
        detailLeft = bodyLeft + 16 * scale + 14;
        detailTop = bodyTop;
        detailWidth = Math.max(112, panelLeft + panelWidth - detailLeft - 10);

        confirmButton = m_142416_(Button.m_253074_(
                        Component.m_237115_("screen.iron_and_blood.body_treatment.confirm"),
                        button -> confirmSelection())
                .m_252987_(panelLeft + panelWidth - 204, panelTop + panelHeight - 26, 104, 20)
                .m_253136_());
        // Confirm starts disabled and is enabled only by select.
        confirmButton.f_93623_ = false;

        m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), button -> m_7379_())
                .m_252987_(panelLeft + panelWidth - 94, panelTop + panelHeight - 26, 84, 20)
                .m_253136_());
    }

    private OpenBodyTreatmentScreenPacket.PartSnapshot snapshot(BodyPart part) {
        // Linear search returning the first snapshot for the part, or null when the packet lacks
        // it.
        return packet.parts().stream().filter(candidate -> candidate.bodyPart() == part).findFirst().orElse(null);
    }

    private void select(BodyPart part) {
        OpenBodyTreatmentScreenPacket.PartSnapshot snapshot = snapshot(part);
        // Rejects missing or untreatable parts, so selectedPart only ever holds a treatable part.
        if (snapshot == null || !snapshot.canTreat()) {
            return;
        }
        selectedPart = part;
        confirmButton.f_93623_ = true;
        // Exactly the button whose part matches keeps selected true, moving the highlight from any
        // earlier pick.
        for (LimbButton button : limbButtons) {
            button.selected = button.snapshot.bodyPart() == part;
        }
    }

    private void confirmSelection() {
        if (selectedPart == null) {
            return;
        }
        // The lock is begun before the packet is sent and the screen closed.
        ClientMedicalTreatmentLock.begin(packet.hand());
        ObviLinNetwork.CHANNEL.sendToServer(new SelectMedicalBodyPartPacket(packet.hand(), packet.targetEntityId(), selectedPart));
        m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background and panel are drawn before super.m_88315_, so what the superclass draws lies
        // on top of them.
        m_280273_(graphics);
        graphics.m_280509_(panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, BACKGROUND);
        outline(graphics, panelLeft, panelTop, panelLeft + panelWidth, panelTop + panelHeight, BORDER);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, panelTop + 9, TEXT);
        graphics.m_280653_(f_96547_, Component.m_237110_("screen.iron_and_blood.body_treatment.subtitle", packet.targetName(), packet.itemName()), f_96543_ / 2, panelTop + 22, MUTED);
        graphics.m_280653_(f_96547_, Component.m_237115_("screen.iron_and_blood.body_treatment.instruction"), f_96543_ / 2, panelTop + 34, ACCENT);
        OpenBodyTreatmentScreenPacket.PartSnapshot displayed = displayedSnapshot(mouseX, mouseY);
        renderDetails(graphics, displayed);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Preview priority is hover, then the selected part, then the treatable part with the highest
     * severity, then the most severe part of any kind; with no parts at all it returns null.
     */
    private OpenBodyTreatmentScreenPacket.PartSnapshot displayedSnapshot(int mouseX, int mouseY) {
        for (LimbButton button : limbButtons) {
            // Hover uses contains directly, so untreatable limbs still show their details.
            if (button.contains(mouseX, mouseY)) {
                return button.snapshot;
            }
        }
        if (selectedPart != null) {
            return snapshot(selectedPart);
        }
        return packet.parts().stream().filter(OpenBodyTreatmentScreenPacket.PartSnapshot::canTreat)
                .max(Comparator.comparingDouble(BodyPartTreatmentScreen::severity))
                .orElseGet(() -> packet.parts().stream().max(Comparator.comparingDouble(BodyPartTreatmentScreen::severity)).orElse(null));
    }

    private void renderDetails(GuiGraphics graphics, OpenBodyTreatmentScreenPacket.PartSnapshot snapshot) {
        // A null snapshot (empty packet) draws no detail panel.
        if (snapshot == null || detailWidth <= 0) {
            return;
        }
        int bottom = panelTop + panelHeight - 34;
        graphics.m_280509_(detailLeft, detailTop, detailLeft + detailWidth, bottom, PANEL_INSET);
        outline(graphics, detailLeft, detailTop, detailLeft + detailWidth, bottom, 0xFF394449);

        // Disabled parts show the part name wrapped in the disabled translation.
        Component title = snapshot.disabled()
                ? Component.m_237110_("screen.iron_and_blood.body_treatment.disabled", partName(snapshot.bodyPart()))
                : partName(snapshot.bodyPart());
        graphics.m_280614_(f_96547_, title, detailLeft + 7, detailTop + 7, TEXT, false);
        Component availability = Component.m_237115_(snapshot.canTreat()
                ? "screen.iron_and_blood.body_treatment.available"
                : "screen.iron_and_blood.body_treatment.unavailable");
        graphics.m_280614_(f_96547_, availability, detailLeft + 7, detailTop + 19, snapshot.canTreat() ? 0xFF6BD07B : MUTED, false);

        int barWidth = Math.max(50, detailWidth - 14);
        drawInjuryBar(graphics, snapshot, detailLeft + 7, detailTop + 35, barWidth);
        drawStatBar(graphics, Component.m_237115_("screen.iron_and_blood.body_treatment.external_bleeding"), snapshot.localBleeding(), detailLeft + 7, detailTop + 59, barWidth, BLEED_BAR);

        int dressingY = detailTop + 86;
        graphics.m_280614_(f_96547_, Component.m_237110_("screen.iron_and_blood.body_treatment.dressing", dressingName(snapshot.dressingType())), detailLeft + 7, dressingY, TEXT, false);
        // Blood saturation is listed only when a dressing is applied; a dirty dressing uses a
        // reddish colour.
        if (snapshot.dressingType() != DressingType.NONE) {
            graphics.m_280614_(f_96547_,
                    Component.m_237110_("screen.iron_and_blood.body_treatment.saturation", Math.round(snapshot.bloodSaturation())),
                    detailLeft + 7,
                    dressingY + 12,
                    snapshot.dirty() ? 0xFFE16158 : MUTED,
                    false);
        }
    }

    private void drawInjuryBar(GuiGraphics graphics, OpenBodyTreatmentScreenPacket.PartSnapshot snapshot, int x, int y, int width) {
        int injury = injuryPercent(snapshot);
        // Remaining health never goes below zero: max 20 with 25 damage shows 0.
        double remaining = Math.max(0.0, snapshot.maxHealthHp() - snapshot.damageHp());
        graphics.m_280614_(
                f_96547_,
                Component.m_237110_("screen.iron_and_blood.body_treatment.body_health_value",
                        formatHp(remaining),
                        formatHp(snapshot.maxHealthHp()),
                        formatHp(snapshot.damageHp())),
                x,
                y,
                TEXT,
                false
        );
        graphics.m_280509_(x, y + 11, x + width, y + 17, BAR_BACKGROUND);
        // The red fill spans injury percent of the width; width 100 with injury 37 fills 37
        // pixels.
        graphics.m_280509_(x, y + 11, x + Mth.m_14143_(width * injury / 100.0F), y + 17, DAMAGE_BAR);
    }

    private static String formatHp(double hp) {
        // Rounds to one decimal and drops a trailing .0: 7.04 becomes "7", 7.25 becomes 72.5,
        // rounds to 73 and shows "7.3". Locale.ROOT keeps the decimal point a dot in every locale.
        double rounded = Math.round(Math.max(0.0, hp) * 10.0) / 10.0;
        if (Math.abs(rounded - Math.rint(rounded)) < 0.000001) {
            return Integer.toString((int) Math.rint(rounded));
        }
        return String.format(java.util.Locale.ROOT, "%.1f", rounded);
    }

    private void drawStatBar(GuiGraphics graphics, Component label, double value, int x, int y, int width, int color) {
        // The rounded value both labels the bar and sets its fill, so 45.6 shows 46 and fills 46
        // percent of the width.
        int rounded = (int) Math.round(Mth.m_14008_(value, 0.0, 100.0));
        graphics.m_280614_(f_96547_, Component.m_237110_("screen.iron_and_blood.body_treatment.stat", label, rounded), x, y, TEXT, false);
        graphics.m_280509_(x, y + 11, x + width, y + 17, BAR_BACKGROUND);
        graphics.m_280509_(x, y + 11, x + Mth.m_14143_(width * rounded / 100.0F), y + 17, color);
    }

    private static double severity(OpenBodyTreatmentScreenPacket.PartSnapshot snapshot) {
        // Severity is the larger of injury and bleeding; injury 40 with bleeding 70 rates 70.
        return Math.max(snapshot.injuryPercent(), snapshot.localBleeding());
    }

    private static int injuryPercent(OpenBodyTreatmentScreenPacket.PartSnapshot snapshot) {
        // Mth.m_14045_ is given the bounds 0 and 100, matching the 101 texture rows.
        return Mth.m_14045_(Mth.m_14165_(snapshot.injuryPercent()), 0, 100);
    }

    private static void outline(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        // Draws four 1-pixel strips just inside the edges; right and bottom are exclusive.
        graphics.m_280509_(left, top, right, top + 1, color);
        graphics.m_280509_(left, bottom - 1, right, bottom, color);
        graphics.m_280509_(left, top, left + 1, bottom, color);
        graphics.m_280509_(right - 1, top, right, bottom, color);
    }

    private static Component partName(BodyPart part) {
        // Translation keys use the lower-case enum name, e.g. LEFT_ARM gives
        // body_part.iron_and_blood.left_arm; Locale.ROOT keeps the key the same in every locale.
        return Component.m_237115_("body_part.iron_and_blood." + part.name().toLowerCase(java.util.Locale.ROOT));
    }

    private static Component dressingName(DressingType type) {
        return Component.m_237115_("dressing_type.iron_and_blood." + type.name().toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * u and v locate a sprite in the injury-0 row of the texture; destinationX and destinationY
     * place it on a 16 by 32 body grid, before scaling.
     */
    private enum LimbSprite {
        HEAD(BodyPart.HEAD, 12, 0, 8, 8, 4, 0),
        TORSO(BodyPart.TORSO, 12, 8, 8, 12, 4, 8),
        LEFT_ARM(BodyPart.LEFT_ARM, 8, 8, 4, 12, 0, 8),
        RIGHT_ARM(BodyPart.RIGHT_ARM, 20, 8, 4, 12, 12, 8),
        LEFT_LEG(BodyPart.LEFT_LEG, 12, 20, 4, 12, 4, 20),
        RIGHT_LEG(BodyPart.RIGHT_LEG, 16, 20, 4, 12, 8, 20);

        private final BodyPart bodyPart;
        private final int u;
        private final int v;
        private final int width;
        private final int height;
        private final int destinationX;
        private final int destinationY;

        LimbSprite(BodyPart bodyPart, int u, int v, int width, int height, int destinationX, int destinationY) {
            this.bodyPart = bodyPart;
            this.u = u;
            this.v = v;
            this.width = width;
            this.height = height;
            this.destinationX = destinationX;
            this.destinationY = destinationY;
        }

        BodyPart bodyPart() { return bodyPart; }
        int u() { return u; }
        int v() { return v; }
        int width() { return width; }
        int height() { return height; }
        int destinationX() { return destinationX; }
        int destinationY() { return destinationY; }
    }

    private static final class LimbButton extends Button {
        private final LimbSprite sprite;
        private final OpenBodyTreatmentScreenPacket.PartSnapshot snapshot;
        /**
         * Set only by the screen's select method; it draws the selection ring.
         */
        private boolean selected;

        private LimbButton(int x, int y, int width, int height, LimbSprite sprite, OpenBodyTreatmentScreenPacket.PartSnapshot snapshot, OnPress press) {
            super(x, y, width, height, partName(snapshot.bodyPart()), press, f_252438_);
            this.sprite = sprite;
            this.snapshot = snapshot;
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int injury = injuryPercent(snapshot);
            int sourceX = sprite.u();
            // Each injury percent has its own 32-pixel row in the composite texture.
            int sourceY = injury * ATLAS_SIZE + sprite.v();
            graphics.m_280411_(
                    COMPOSITE_LIMBS,
                    m_252754_(),
                    m_252907_(),
                    f_93618_,
                    f_93619_,
                    sourceX,
                    sourceY,
                    sprite.width(),
                    sprite.height(),
                    ATLAS_SIZE,
                    COMPOSITE_HEIGHT
            );
            if (selected) {
                // Two nested outlines just outside the button form a 2-pixel accent ring.
                outline(graphics, m_252754_() - 2, m_252907_() - 2, m_252754_() + f_93618_ + 2, m_252907_() + f_93619_ + 2, ACCENT);
                outline(graphics, m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1, m_252907_() + f_93619_ + 1, ACCENT);
            } else if (contains(mouseX, mouseY)) {
                // Hover on an unselected limb draws one outline inside its bounds, accent when
                // f_93623_ is true, grey otherwise.
                outline(graphics, m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, f_93623_ ? ACCENT : 0xFF777777);
            }
        }

        private boolean contains(double mouseX, double mouseY) {
            // Bounds are half-open, so a point on the right or bottom edge belongs to the next
            // area.
            return mouseX >= m_252754_() && mouseX < m_252754_() + f_93618_ && mouseY >= m_252907_() && mouseY < m_252907_() + f_93619_;
        }
    }
}
