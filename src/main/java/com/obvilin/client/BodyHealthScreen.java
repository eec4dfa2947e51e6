/*
 * Shows a body-health panel for one target described by an OpenBodyTreatmentScreenPacket: coloured
 * part overlays, highlight frames and two text columns. The constructor indexes the packet's part
 * snapshots by BodyPart and records each part's current change sequence, and each tick compares
 * those sequences with ClientStaminaHudState to start short blink counters. When the target is the
 * local player and body sync is available, injury and health figures come from
 * ClientStaminaHudState rather than the snapshots. In status-only mode hover and clicks only
 * choose the described part; otherwise a second click on an already selected treatable part sends
 * a SelectMedicalBodyPartPacket.
 */
package com.obvilin.client;

import com.obvilin.body.BodyPart;
import com.obvilin.body.DressingType;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.network.ObviLinNetwork;
import com.obvilin.network.OpenBodyTreatmentScreenPacket;
import com.obvilin.network.SelectMedicalBodyPartPacket;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

/** Compact Flesh and Bone body screen. The panel texture is drawn first; this Screen draws every live part colour over it. */
public final class BodyHealthScreen extends Screen {
    private static final ResourceLocation BODY_PANEL = new ResourceLocation("iron_and_blood", "textures/gui/flesh_and_bone_body_screen.png");
    private static final ResourceLocation INTERACTIVE_PARTS = new ResourceLocation("iron_and_blood", "textures/gui/flesh_and_bone_body_screen_interactive_parts.png");
    /**
     * The panel source region is 64 wide by 56 high inside a 64x64 texture; with PANEL_SCALE 4.8
     * the panel draws at round(307.2)=307 by round(268.8)=269 screen pixels.
     */
    private static final int TEXTURE_SIZE = 64;
    private static final int PANEL_SOURCE_HEIGHT = 56;
    private static final float PANEL_SCALE = 4.8F;
    private static final int PANEL_WIDTH = scaled(TEXTURE_SIZE);
    private static final int PANEL_HEIGHT = scaled(PANEL_SOURCE_HEIGHT);
    /**
     * Six 64-pixel frames stacked vertically (6 x 64 = 384), one per LimbRegion.interactiveFrame.
     */
    private static final int INTERACTIVE_ATLAS_HEIGHT = 384;
    private static final int FLASH_TICKS = 10;
    /**
     * Alpha 0x4D is 77 of 255, about 30% opacity, so the panel art stays visible under the part
     * colours.
     */
    private static final int OVERLAY_ALPHA = 0x4D;
    private static final int HEALTHY_GREEN = 0x009921;
    private static final int LIGHT_INJURY_YELLOW = 0xF5E400;
    private static final int MODERATE_INJURY_ORANGE = 0xE97100;
    private static final int SEVERE_INJURY_RED = 0xDE0000;
    private static final int DESTROYED_BLACK = 0x1F1F1F;
    private static final int PARCHMENT_TEXT = 0x6B4127;
    private static final int TEXT_LINE_HEIGHT = 10;
    private static final int SCREEN_BASE_X = 0;
    private static final int SCREEN_BASE_Y = -17;
    private static final int TITLE_BASE_X = 0;
    private static final int TITLE_BASE_Y = 58;
    private static final int PART_TEXT_BASE_X = 131;
    private static final int PART_TEXT_BASE_Y = 158;
    private static final int INFO_TEXT_BASE_X = 190;
    private static final int INFO_TEXT_BASE_Y = 90;
    private final OpenBodyTreatmentScreenPacket packet;
    /**
     * Snapshots keyed by part; a part absent from the packet stays absent here, and readers fall
     * back to zero injury or a bare name.
     */
    private final Map<BodyPart, OpenBodyTreatmentScreenPacket.PartSnapshot> snapshots = new EnumMap<>(BodyPart.class);
    /**
     * Last seen change sequence per part, seeded in the constructor so changes made before the
     * screen opened do not blink.
     */
    private final Map<BodyPart, Integer> previousChangeSequence = new EnumMap<>(BodyPart.class);
    /**
     * Remaining blink ticks per part; entries are removed once they reach zero.
     */
    private final Map<BodyPart, Integer> flashTicks = new EnumMap<>(BodyPart.class);
    private int panelLeft;
    private int panelTop;
    /**
     * This TORSO default never survives construction, because the constructor always assigns
     * either worstPart() or null.
     */
    @Nullable private BodyPart selected = BodyPart.TORSO;

    public BodyHealthScreen(OpenBodyTreatmentScreenPacket packet) {
        super(net.minecraft.network.chat.Component.m_237115_("screen.iron_and_blood.body_health.title"));
        this.packet = packet;
        for (OpenBodyTreatmentScreenPacket.PartSnapshot snapshot : packet.parts()) snapshots.put(snapshot.bodyPart(), snapshot);
        // Recording the current sequences now is what lets the tick method treat only later
        // changes as new.
        for (BodyPart part : BodyPart.values()) previousChangeSequence.put(part, ClientStaminaHudState.bodyPartChangeSequence(part));
        // Status-only screens open on the most injured part; treatment screens start with nothing
        // selected so the first click selects and the second confirms.
        selected = packet.statusOnly() ? worstPart() : null;
    }

    @Override protected void m_7856_() {
        // Centres the scaled panel by subtracting PANEL_WIDTH and PANEL_HEIGHT from the inherited
        // dimensions and halving, then adds the fixed base shift and the configured offsets.
        panelLeft = (f_96543_ - PANEL_WIDTH) / 2 + SCREEN_BASE_X
                + ObviLinConfig.FLESH_AND_BONE_SCREEN_X_OFFSET.get();
        panelTop = (f_96544_ - PANEL_HEIGHT) / 2 + SCREEN_BASE_Y
                + ObviLinConfig.FLESH_AND_BONE_SCREEN_Y_OFFSET.get();
    }

    @Override public void m_86600_() {
        // Each call counts as one tick: a part whose sequence changed restarts at FLASH_TICKS and
        // its new sequence is stored so it triggers only once.
        for (BodyPart part : BodyPart.values()) {
            int current = ClientStaminaHudState.bodyPartChangeSequence(part);
            int previous = previousChangeSequence.getOrDefault(part, current);
            if (current != previous) { flashTicks.put(part, FLASH_TICKS); previousChangeSequence.put(part, current); }
        }
        // The decrement runs in the same call that set 10, so a new flash is first rendered with 9
        // remaining.
        flashTicks.replaceAll((part, ticks) -> Math.max(0, ticks - 1));
        // Dropping spent entries keeps getOrDefault returning 0 for parts that are not blinking.
        flashTicks.entrySet().removeIf(entry -> entry.getValue() <= 0);
        super.m_86600_();
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // Draws the 64x56 source region of the 64x64 panel texture stretched to 307x269.
        graphics.m_280411_(BODY_PANEL, panelLeft, panelTop, PANEL_WIDTH, PANEL_HEIGHT, 0, 0, TEXTURE_SIZE, PANEL_SOURCE_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);
        BodyPart hovered = partAt(mouseX, mouseY);
        // In status-only mode hover drives the selection, and moving off every part leaves the
        // last hovered part selected.
        if (packet.statusOnly() && hovered != null) selected = hovered;
        renderPartColours(graphics);
        renderHighlights(graphics, hovered);
        renderTextPanels(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderPartColours(GuiGraphics graphics) {
        for (LimbRegion region : LimbRegion.values()) {
            // Colour depends only on remaining ratio, for example 50% injury gives ratio 0.5 and
            // the orange band.
            int color = paletteColor(remainingRatio(region.part));
            // Rectangles use scaled(x + width) rather than x plus a scaled width, so edges match
            // partAt exactly and adjacent regions share an edge without gaps.
            graphics.m_280509_(panelLeft + scaled(region.x), panelTop + scaled(region.y),
                    panelLeft + scaled(region.x + region.width), panelTop + scaled(region.y + region.height), OVERLAY_ALPHA << 24 | color);
        }
    }

    private void renderHighlights(GuiGraphics graphics, @Nullable BodyPart hovered) {
        for (LimbRegion region : LimbRegion.values()) {
            int remaining = flashTicks.getOrDefault(region.part, 0);
            // Blink phase from the remaining count: 9 and 8 on, 7 and 6 off, 5 and 4 on, 3 and 2
            // off, 1 on, giving two-tick pulses.
            boolean flashOn = remaining > 0 && (remaining / 2) % 2 == 0;
            // Hover always highlights; the click selection highlights only on treatment screens,
            // since in status-only mode selection follows hover.
            boolean persistent = region.part == hovered || (!packet.statusOnly() && region.part == selected);
            if (!flashOn && !persistent) continue;
            // Blinking frames draw fully opaque and steady highlights at 80% alpha.
            graphics.m_280246_(1.0F, 1.0F, 1.0F, flashOn ? 1.0F : 0.80F);
            // The whole panel-sized frame is drawn (307x307, as both sizes use PANEL_WIDTH),
            // picking frame n at v = n x 64 in the 384-high atlas.
            graphics.m_280411_(INTERACTIVE_PARTS, panelLeft, panelTop, PANEL_WIDTH, PANEL_WIDTH,
                    0, region.interactiveFrame * TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, INTERACTIVE_ATLAS_HEIGHT);
        }
        // Resets the shader colour so drawing after this method is not tinted by the last
        // highlight alpha.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private void renderTextPanels(GuiGraphics graphics) {
        renderScaledCenteredText(graphics, Component.m_237113_("Flesh & Bone").m_130940_(ChatFormatting.UNDERLINE),
                panelLeft + PANEL_WIDTH / 2 + TITLE_BASE_X + ObviLinConfig.FLESH_AND_BONE_TITLE_X_OFFSET.get(),
                panelTop + TITLE_BASE_Y + ObviLinConfig.FLESH_AND_BONE_TITLE_Y_OFFSET.get(),
                ObviLinConfig.FLESH_AND_BONE_TITLE_SCALE.get());

        renderScaledLines(graphics, selectedPartLines(),
                panelLeft + PART_TEXT_BASE_X + ObviLinConfig.FLESH_AND_BONE_PART_TEXT_X_OFFSET.get(),
                panelTop + PART_TEXT_BASE_Y + ObviLinConfig.FLESH_AND_BONE_PART_TEXT_Y_OFFSET.get(),
                ObviLinConfig.FLESH_AND_BONE_PART_TEXT_SCALE.get());

        renderScaledLines(graphics, playerInfoLines(),
                panelLeft + INFO_TEXT_BASE_X + ObviLinConfig.FLESH_AND_BONE_INFO_TEXT_X_OFFSET.get(),
                panelTop + INFO_TEXT_BASE_Y + ObviLinConfig.FLESH_AND_BONE_INFO_TEXT_Y_OFFSET.get(),
                ObviLinConfig.FLESH_AND_BONE_INFO_TEXT_SCALE.get());
    }

    private List<String> selectedPartLines() {
        if (selected == null) return List.of("Select a part");
        OpenBodyTreatmentScreenPacket.PartSnapshot snapshot = snapshots.get(selected);
        if (snapshot == null) return List.of(displayPartName(selected));
        // Max health is floored at 0.1 so a zero or negative maximum still yields a positive
        // denominator in the text.
        double maxHealth = Math.max(0.1D, snapshot.maxHealthHp());
        double injuryPercent = isLiveLocalPlayer() ? injury(selected) : snapshot.injuryPercent();
        // Remaining health is max scaled by the uninjured fraction, for example max 8 with 25%
        // injury gives 8 x 0.75 = 6, shown as "6 / 8".
        double remainingHealth = Math.max(0.0D, maxHealth * (1.0D - (injuryPercent / 100.0D)));

        List<String> lines = new ArrayList<>();
        lines.add(displayPartName(selected));
        lines.add(formatHp(remainingHealth) + " / " + formatHp(maxHealth));
        lines.add(injuryGrade(injuryPercent));
        // The small threshold hides bleeding values too tiny to matter after rounding.
        if (snapshot.localBleeding() > 0.001D) lines.add("Bleeding");
        String treatmentLabel = selectedTreatmentLabel(snapshot.dressingType());
        if (treatmentLabel != null) lines.add(treatmentLabel);
        if (snapshot.dirty()) lines.add("Contaminated");
        if (snapshot.bloodSaturation() >= 90.0D) lines.add("Saturated");
        return lines;
    }

    private List<String> playerInfoLines() {
        List<String> lines = new ArrayList<>();
        // Falls back to level 0 when the client or its player object is null.
        int experienceLevel = f_96541_ != null && f_96541_.f_91074_ != null ? f_96541_.f_91074_.f_36078_ : 0;
        boolean liveLocalPlayer = isLiveLocalPlayer();
        // The live maximum comes from synced state; otherwise it is the sum of each snapshot's
        // maximum.
        double totalMaxHealth = liveLocalPlayer
                ? ClientStaminaHudState.bodyMaxHealth()
                : snapshots.values().stream().mapToDouble(OpenBodyTreatmentScreenPacket.PartSnapshot::maxHealthHp).sum();
        // Damage is always summed from snapshots, but it is only used in the non-live branch.
        double totalDamage = snapshots.values().stream().mapToDouble(OpenBodyTreatmentScreenPacket.PartSnapshot::damageHp).sum();
        // Non-live remaining health subtracts damage, blood loss and shock, each negative loss
        // counted as zero, and floors at 0: max 40, damage 10, blood loss 3, shock 2 gives 25.
        double remainingHealth = liveLocalPlayer
                ? ClientStaminaHudState.bodyHealth()
                : Math.max(0.0D, totalMaxHealth - totalDamage - Math.max(0.0D, packet.systemicBloodLossHp()) - Math.max(0.0D, packet.systemicShockHp()));

        lines.add(packet.targetName());
        lines.add("Level: " + experienceLevel);
        lines.add("Max stamina: " + formatHp(liveLocalPlayer ? ClientStaminaHudState.maxStamina() : packet.maxStamina()));
        lines.add("Body: " + formatHp(remainingHealth) + " / " + formatHp(totalMaxHealth));
        if (packet.systemicBloodLossHp() > 0.001D) lines.add("Blood loss: " + formatHp(packet.systemicBloodLossHp()));
        if (packet.systemicShockHp() > 0.001D) lines.add("Shock: " + formatHp(packet.systemicShockHp()));
        lines.add("");
        lines.add("Injury:");
        // Recording the size before adding lets the later size check detect that no injury line
        // was added and print "None".
        int injuryStart = lines.size();
        addLevelLine(lines, "Wounded", packet.woundedLevel());
        addLevelLine(lines, "Bleeding", packet.bleedingLevel());
        addDerivedBodyDebuffs(lines);
        if (packet.broken()) lines.add("Broken");
        if (packet.exposed()) lines.add("Exposed");
        if (lines.size() == injuryStart) lines.add("None");

        lines.add("");
        lines.add("Treatments:");
        int treatmentStart = lines.size();
        for (BodyPart part : BodyPart.values()) {
            OpenBodyTreatmentScreenPacket.PartSnapshot snapshot = snapshots.get(part);
            // Only active dressings are listed; NONE and TREATED parts are skipped, and "None" is
            // printed if no part qualifies.
            if (snapshot != null && snapshot.dressingType() != DressingType.NONE
                    && snapshot.dressingType() != DressingType.TREATED) {
                lines.add(shortPartName(part) + ": " + exactTreatmentLabel(snapshot.dressingType()));
            }
        }
        if (lines.size() == treatmentStart) lines.add("None");
        return lines;
    }

    /** Lists the arm and leg penalty levels derived from limb injury. */
    private void addDerivedBodyDebuffs(List<String> lines) {
        double leftArm = snapshotInjury(BodyPart.LEFT_ARM);
        double rightArm = snapshotInjury(BodyPart.RIGHT_ARM);
        // The worse limb counts fully and the other adds a quarter, capped at 100: arms at 60 and
        // 40 give 60 + 10 = 70, so mining fatigue II and weakness I.
        double armTrauma = Math.min(100.0D, Math.max(leftArm, rightArm) + Math.min(leftArm, rightArm) * 0.25D);
        int miningFatigue = bodyEffectLevel(armTrauma, 30.0D, 60.0D, 80.0D);
        // With trauma capped at 100, the 101 third threshold means weakness reaches at most level
        // II.
        int weakness = bodyEffectLevel(armTrauma, 50.0D, 80.0D, 101.0D);

        double leftLeg = snapshotInjury(BodyPart.LEFT_LEG);
        double rightLeg = snapshotInjury(BodyPart.RIGHT_LEG);
        double legTrauma = Math.min(100.0D, Math.max(leftLeg, rightLeg) + Math.min(leftLeg, rightLeg) * 0.25D);
        int slowness = bodyEffectLevel(legTrauma, 30.0D, 60.0D, 80.0D);

        addLevelLine(lines, "Mining fatigue", miningFatigue);
        addLevelLine(lines, "Weakness", weakness);
        addLevelLine(lines, "Slowness", slowness);
    }

    private void renderScaledCenteredText(GuiGraphics graphics, net.minecraft.network.chat.Component text, int centerX, int y, double configuredScale) {
        // The configured scale is clamped to 0.25 through 4.0 before use.
        float scale = (float) Mth.m_14008_(configuredScale, 0.25D, 4.0D);
        graphics.m_280168_().m_85836_();
        // Translating to z 300 before scaling puts the text in front of the panel and overlays and
        // keeps the anchor in unscaled screen pixels.
        graphics.m_280168_().m_252880_(centerX, y, 300.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        // Shifting left by half the text width centres the title on centerX at any scale, since
        // the offset is applied after scaling.
        graphics.m_280614_(f_96547_, text, -f_96547_.m_92852_(text) / 2, 0, PARCHMENT_TEXT, false);
        // Restores the pose pushed above so later drawing is not translated or scaled.
        graphics.m_280168_().m_85849_();
    }

    private void renderScaledLines(GuiGraphics graphics, List<String> lines, int x, int y, double configuredScale) {
        float scale = (float) Mth.m_14008_(configuredScale, 0.25D, 4.0D);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x, y, 300.0F);
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        // Lines sit 10 units apart before scaling, so a scale of 2 spaces them 20 screen pixels.
        for (int line = 0; line < lines.size(); line++)
            graphics.m_280056_(f_96547_, lines.get(line), 0, line * TEXT_LINE_HEIGHT, PARCHMENT_TEXT, false);
        graphics.m_280168_().m_85849_();
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Any click on a part region is consumed and plays the sound, even when that part cannot
        // be treated.
        BodyPart clicked = partAt(mouseX, mouseY);
        if (clicked != null) {
            playTreatmentButtonSound();
            if (packet.statusOnly()) selected = clicked;
            else {
                OpenBodyTreatmentScreenPacket.PartSnapshot part = snapshots.get(clicked);
                if (part != null && part.canTreat()) {
                    // On treatment screens the first click on a treatable part selects it and a
                    // second click on the same part confirms; untreatable parts never change the
                    // selection.
                    if (selected == clicked) confirmTreatment();
                    else selected = clicked;
                }
            }
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
    private void playTreatmentButtonSound() { if (f_96541_ != null) f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F)); }

    private void confirmTreatment() {
        // Repeats the mode, selection and treatability checks so the method stays correct if
        // called from another path.
        if (packet.statusOnly() || selected == null) return;
        OpenBodyTreatmentScreenPacket.PartSnapshot part = snapshots.get(selected);
        if (part == null || !part.canTreat()) return;
        // The lock starts before the request is sent, keyed by the same hand that goes in the
        // packet.
        ClientMedicalTreatmentLock.begin(packet.hand());
        ObviLinNetwork.CHANNEL.sendToServer(new SelectMedicalBodyPartPacket(packet.hand(), packet.targetEntityId(), selected));
        m_7379_();
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // A key that matches that key mapping replaces this screen with the player's
        // InventoryScreen and consumes the press.
        if (f_96541_ != null && f_96541_.f_91074_ != null && f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) { f_96541_.m_91152_(new InventoryScreen(f_96541_.f_91074_)); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
    @Override public boolean m_7043_() { return false; }

    @Nullable private BodyPart partAt(double mouseX, double mouseY) {
        // Hit tests use the same scaled rectangles as the overlays, half-open on right and bottom;
        // the regions do not overlap, so at most one can match.
        for (LimbRegion region : LimbRegion.values()) {
            int left = panelLeft + scaled(region.x);
            int top = panelTop + scaled(region.y);
            int right = panelLeft + scaled(region.x + region.width);
            int bottom = panelTop + scaled(region.y + region.height);
            if (mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom) return region.part;
        }
        return null;
    }

    private BodyPart worstPart() {
        BodyPart worst = BodyPart.TORSO;
        // Starting below zero means the first part always wins when nothing is injured; strict
        // comparison keeps the earliest part on ties.
        double worstInjury = -1.0D;
        for (BodyPart part : BodyPart.values()) {
            double injury = snapshotInjury(part);
            if (injury > worstInjury) { worstInjury = injury; worst = part; }
        }
        return worst;
    }

    /**
     * Live injury values read straight from synced trauma, without the 0 to 100 clamp applied to
     * snapshot values.
     */
    private static double injury(BodyPart part) { return switch (part) {
        case HEAD -> ClientStaminaHudState.syncedHeadTrauma();
        case TORSO -> ClientStaminaHudState.syncedTorsoTrauma();
        case LEFT_ARM -> ClientStaminaHudState.syncedLeftArmTrauma();
        case RIGHT_ARM -> ClientStaminaHudState.syncedRightArmTrauma();
        case LEFT_LEG -> ClientStaminaHudState.syncedLeftLegTrauma();
        case RIGHT_LEG -> ClientStaminaHudState.syncedRightLegTrauma();
    }; }
    /**
     * Injury above 100 or below 0 is clamped to a ratio between 0 and 1, so 120% reads as
     * destroyed black.
     */
    private double remainingRatio(BodyPart part) { return Mth.m_14008_(1.0D - snapshotInjury(part) / 100.0D, 0.0D, 1.0D); }
    /**
     * Rounds to one decimal and drops a trailing .0: 6.04 shows "6" and 6.25 rounds to 6.3;
     * negative input shows "0".
     */
    private static String formatHp(double value) { double rounded = Math.round(Math.max(0.0D, value) * 10.0D) / 10.0D; return Math.abs(rounded - Math.rint(rounded)) < 0.000001D ? Integer.toString((int) Math.rint(rounded)) : String.format(Locale.ROOT, "%.1f", rounded); }
    private double snapshotInjury(BodyPart part) { if (isLiveLocalPlayer()) return injury(part); OpenBodyTreatmentScreenPacket.PartSnapshot snapshot = snapshots.get(part); return snapshot == null ? 0.0D : Mth.m_14008_(snapshot.injuryPercent(), 0.0D, 100.0D); }
    /**
     * Live data is used only when the target entity id equals the local player's id and body
     * damage sync has arrived.
     */
    private boolean isLiveLocalPlayer() { return f_96541_ != null && f_96541_.f_91074_ != null && packet.targetEntityId() == f_96541_.f_91074_.m_19879_() && ClientStaminaHudState.hasBodyDamageSync(); }
    /**
     * Grades: at least 99.999999 is Ruined, 65 Maimed, 35 Wounded, anything above zero Hurt,
     * otherwise Sound.
     */
    private static String injuryGrade(double injuryPercent) { if (injuryPercent >= 99.999999D) return "Ruined"; if (injuryPercent >= 65.0D) return "Maimed"; if (injuryPercent >= 35.0D) return "Wounded"; return injuryPercent > 0.000001D ? "Hurt" : "Sound"; }
    @Nullable private static String selectedTreatmentLabel(DressingType dressing) { return switch (dressing) { case NONE, TREATED -> null; case LINEN_BANDAGE -> "Bandaged"; case TOURNIQUET -> "Tourniquet"; }; }
    private static String exactTreatmentLabel(DressingType dressing) { return switch (dressing) { case NONE, TREATED -> "None"; case LINEN_BANDAGE -> "Linen bandage"; case TOURNIQUET -> "Tourniquet"; }; }
    private static String shortPartName(BodyPart part) { return displayPartName(part); }
    private static String displayPartName(BodyPart part) { return switch (part) { case HEAD -> "Head"; case TORSO -> "Torso"; case LEFT_ARM -> "Left arm"; case RIGHT_ARM -> "Right arm"; case LEFT_LEG -> "Left leg"; case RIGHT_LEG -> "Right leg"; }; }
    /**
     * Levels of zero or below add nothing, which is how the injury section can end up empty.
     */
    private static void addLevelLine(List<String> lines, String label, int level) { if (level > 0) lines.add(label + " " + roman(level)); }
    private static int bodyEffectLevel(double trauma, double levelOne, double levelTwo, double levelThree) { if (trauma >= levelThree) return 3; if (trauma >= levelTwo) return 2; if (trauma >= levelOne) return 1; return 0; }
    /**
     * Levels are clamped to 1 through 10, so anything above 10 shows X.
     */
    private static String roman(int level) { return switch (Mth.m_14045_(level, 1, 10)) { case 1 -> "I"; case 2 -> "II"; case 3 -> "III"; case 4 -> "IV"; case 5 -> "V"; case 6 -> "VI"; case 7 -> "VII"; case 8 -> "VIII"; case 9 -> "IX"; default -> "X"; }; }

    private static int paletteColor(double remainingRatio) {
        // The near-one threshold treats only an essentially uninjured part as green; a ratio of
        // exactly zero gets black, anything positive below 0.35 red.
        if (remainingRatio >= 0.999999D) return HEALTHY_GREEN;
        if (remainingRatio >= 0.65D) return LIGHT_INJURY_YELLOW;
        if (remainingRatio >= 0.35D) return MODERATE_INJURY_ORANGE;
        if (remainingRatio > 0.0D) return SEVERE_INJURY_RED;
        return DESTROYED_BLACK;
    }

    /** Converts source-texture pixels to on-screen pixels. */
    private static int scaled(int sourcePixels) { return Math.round(sourcePixels * PANEL_SCALE); }

    /**
     * Source-pixel rectangles on the 64x64 panel; the arms flank the torso at y 24 and the legs
     * split the width below it, with edges that meet exactly.
     */
    private enum LimbRegion {
        // Source pixels: x, y, width, height, and interactive-atlas frame.
        HEAD(BodyPart.HEAD, 17, 16, 8, 8, 0),
        TORSO(BodyPart.TORSO, 17, 24, 8, 12, 1),
        LEFT_ARM(BodyPart.LEFT_ARM, 5, 24, 12, 4, 2),
        RIGHT_ARM(BodyPart.RIGHT_ARM, 25, 24, 12, 4, 3),
        LEFT_LEG(BodyPart.LEFT_LEG, 17, 36, 4, 12, 4),
        RIGHT_LEG(BodyPart.RIGHT_LEG, 21, 36, 4, 12, 5);

        private final BodyPart part;
        private final int x;
        private final int y;
        private final int width;
        private final int height;
        private final int interactiveFrame;
        LimbRegion(BodyPart part, int x, int y, int width, int height, int interactiveFrame) { this.part = part; this.x = x; this.y = y; this.width = width; this.height = height; this.interactiveFrame = interactiveFrame; }
    }
}
