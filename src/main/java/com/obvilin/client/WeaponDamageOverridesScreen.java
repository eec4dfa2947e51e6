/*
 * Provides a client screen for editing the weapon damage override strings stored in ObviLinConfig,
 * each written as selector|lethality|penetration followed by key=value options. The form's state
 * lives in draft strings and flags, and every init builds all widgets again from them. captureForm
 * copies field text back into the drafts before any action that rebuilds the screen or leaves it.
 * Saving checks every field, updates the local entries list, writes it to the config and reloads
 * the overrides, then reads the stored string back into the form. The browse buttons open a picker
 * screen that hands the chosen selector back through applyPickedSelector.
 */
package com.obvilin.client;

import com.obvilin.combat.WeaponCategory;
import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.WeaponStatOverrideLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class WeaponDamageOverridesScreen extends Screen {
    private static final int PANEL_RAISED = -300211159;
    private static final int TEXT = -1906455;
    private static final int MUTED = -6838099;
    private static final int ACTIVE = -7126217;

    private final Screen parent;
    /**
     * Working copy of the config list; changes reach the config only through persist.
     */
    private final List<String> entries = new ArrayList<>();
    private EditBox selectorField;
    private EditBox lethalityField;
    private EditBox penetrationField;
    private EditBox weightField;
    private EditBox staminaField;
    private Button categoryButton;
    private Button autoRatioButton;
    private Button bleedingButton;
    private WeaponCategory category = WeaponCategory.SWORD;
    private boolean autoRatio = true;
    // -1 = category default, 1 = bleeding, 0 = no bleeding
    private int bleedingMode = -1;
    /**
     * Index into entries of the row being edited, or -1 while the form describes a new entry.
     */
    private int selectedIndex = -1;
    /**
     * Index of the first entry shown in the list; init clamps it so the last page stays full.
     */
    private int listScroll;
    /**
     * Set in init and read by the render method to place the field labels.
     */
    private int formLeft;
    /**
     * Set while code writes the penetration field itself, so the responders do not treat that
     * write as a user edit.
     */
    private boolean updatingFields;
    // When set, the next init keeps the drafts instead of reading them back from the old fields
    private boolean useDraftOnNextInit;

    /**
     * These start with the same values that clearForm sets.
     */
    private String selectorDraft = "";
    private String lethalityDraft = format(WeaponCategory.SWORD.baseLethality());
    private String penetrationDraft = format(WeaponCategory.SWORD.basePenetration());
    private String weightDraft = "";
    private String staminaDraft = "1";

    /**
     * The entry list is read from the config only once, here.
     */
    public WeaponDamageOverridesScreen(Screen parent) {
        super(Component.m_237113_("Weapon Damage Overrides"));
        this.parent = parent;
        entries.addAll(ObviLinConfig.WEAPON_DAMAGE_OVERRIDES.get());
    }

    @Override
    protected void m_7856_() {
        // On the first init the fields are still null, so captureForm leaves the drafts as they
        // are; on a later init, such as a resize, it keeps text the user has typed.
        if (!useDraftOnNextInit) captureForm();
        useDraftOnNextInit = false;
        int listLeft = 12;
        int listWidth = 258;
        // The form starts at 12 + 258 + 12 = 282.
        formLeft = listLeft + listWidth + 12;
        // This gives width - 300 while that is at least 150, else min(width - 294, 150); for width
        // 480 that is 180, and halfWidth is then (180 - 6) / 2 = 87.
        int formWidth = Math.min(f_96543_ - formLeft - 12, Math.max(150, f_96543_ - formLeft - 18));
        int halfWidth = (formWidth - 6) / 2;
        // On a short screen the rows close up from the footer (24 between rows, 34 where a label
        // sits between), and below height 306 weight and stamina share a row; from height 342
        // they sit at 66..286 as always.
        int staminaY = Math.min(286, f_96544_ - 56);
        boolean weightBesideStamina = f_96544_ < 306;
        int weightY = weightBesideStamina ? staminaY : Math.min(242, staminaY - 34);
        int toggleY = Math.min(198, weightY - 34);
        int lethalityY = Math.min(174, toggleY - 24);
        int categoryY = Math.min(132, lethalityY - 34);
        int browseY = Math.min(90, categoryY - 34);

        // The selector field accepts up to 180 characters; the number fields accept 24.
        selectorField = addField(formLeft, Math.min(66, browseY - 24), formWidth, 180, selectorDraft);
        m_142416_(new PanelButton(formLeft, browseY, halfWidth, 20,
                Component.m_237113_("Browse Items"), button -> browse(false), false));
        m_142416_(new PanelButton(formLeft + halfWidth + 6, browseY, formWidth - halfWidth - 6, 20,
                Component.m_237113_("Browse Tags"), button -> browse(true), false));
        categoryButton = m_142416_(new PanelButton(formLeft, categoryY, formWidth, 20,
                Component.m_237113_(categoryLabel()), button -> cycleCategory(), false));
        lethalityField = addField(formLeft, lethalityY, halfWidth, 24, lethalityDraft);
        penetrationField = addField(formLeft + halfWidth + 6, lethalityY, formWidth - halfWidth - 6, 24, penetrationDraft);
        // Penetration can be typed only in manual mode; with auto ratio it follows lethality.
        penetrationField.m_94186_(!autoRatio);
        lethalityField.m_94151_(value -> {
            if (updatingFields) return;
            lethalityDraft = value;
            if (autoRatio) recalculatePenetration();
        });
        penetrationField.m_94151_(value -> { if (!updatingFields) penetrationDraft = value; });
        autoRatioButton = m_142416_(new PanelButton(formLeft, toggleY, halfWidth, 20,
                Component.m_237113_(autoRatioLabel()), button -> toggleAutoRatio(), autoRatio));
        bleedingButton = m_142416_(new PanelButton(formLeft + halfWidth + 6, toggleY, formWidth - halfWidth - 6, 20,
                Component.m_237113_(bleedingLabel()), button -> cycleBleeding(), bleedingMode >= 0));
        weightField = addField(formLeft, weightY, weightBesideStamina ? halfWidth : formWidth, 24, weightDraft);
        int staminaLeft = weightBesideStamina ? formLeft + halfWidth + 6 : formLeft;
        staminaField = addField(staminaLeft, staminaY, formWidth - (staminaLeft - formLeft), 24, staminaDraft);

        // Save, New and Delete move left, under the list, where they would reach Back.
        int footerLeft = Math.min(formLeft, f_96543_ - 326);
        m_142416_(new PanelButton(footerLeft, f_96544_ - 32, 74, 20, Component.m_237113_("Save"), button -> saveEntry(), false));
        m_142416_(new PanelButton(footerLeft + 80, f_96544_ - 32, 74, 20, Component.m_237113_("New"), button -> clearForm(), false));
        m_142416_(new PanelButton(footerLeft + 160, f_96544_ - 32, 74, 20, Component.m_237113_("Delete"), button -> deleteEntry(), false));
        m_142416_(new PanelButton(f_96543_ - 86, f_96544_ - 32, 74, 20, Component.m_237113_("Back"), button -> m_7379_(), false));

        // The list shows one entry per 20 pixels; for height 240 that is (240 - 86) / 20 = 7
        // entries.
        int slots = visibleSlots();
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, entries.size() - slots)));
        for (int index = listScroll; index < Math.min(entries.size(), listScroll + slots); index++) {
            // Copied into a local so the lambda captures this row's index.
            int selected = index;
            m_142416_(new PanelButton(listLeft + 6, 58 + (index - listScroll) * 20, listWidth - 12, 18,
                    Component.m_237113_(shortLabel(entries.get(index), 39)),
                    button -> selectEntry(selected), selected == selectedIndex));
        }
    }

    private EditBox addField(int x, int y, int width, int maxLength, String value) {
        EditBox field = new EditBox(f_96547_, x, y, width, 20, Component.m_237119_());
        field.m_94182_(true);
        field.m_94202_(TEXT);
        field.m_94205_(MUTED);
        field.m_94199_(maxLength);
        field.m_94144_(value);
        return m_142416_(field);
    }

    /**
     * Field text is saved first because a new screen replaces this one.
     */
    private void browse(boolean tags) {
        captureForm();
        Minecraft.m_91087_().m_91152_(new ItemSelectorPickerScreen(this, tags, this::applyPickedSelector));
    }

    private void applyPickedSelector(String selector) {
        selectorDraft = selector;
        // The old field is updated too, because an init without the draft flag reads drafts back
        // from the fields and would otherwise drop the picked value.
        if (selectorField != null) selectorField.m_94144_(selector);
    }

    private void selectEntry(int index) {
        // Out-of-range indexes are ignored.
        if (index < 0 || index >= entries.size()) return;
        selectedIndex = index;
        loadDraft(entries.get(index));
        rebuildFromDraft();
    }

    /**
     * Reads one stored entry into the drafts; options that are absent fall back to blank weight,
     * stamina 1, the FALLBACK category and the category's own bleeding setting.
     */
    private void loadDraft(String raw) {
        // A limit of -1 keeps trailing empty fields, so "a|b|" still yields three fields.
        String[] fields = raw.split("\\|", -1);
        selectorDraft = fields.length > 0 ? fields[0].trim() : "";
        lethalityDraft = fields.length > 1 ? fields[1].trim() : "";
        penetrationDraft = fields.length > 2 ? fields[2].trim() : "";
        weightDraft = "";
        staminaDraft = "1";
        category = WeaponCategory.FALLBACK;
        bleedingMode = -1;
        boolean explicitCategory = false;
        // For example "minecraft:iron_sword|6|2.4|category=axe|bleed=true" gives category AXE and
        // bleedingMode 1.
        for (int i = 3; i < fields.length; i++) {
            String option = fields[i].trim();
            int separator = option.indexOf('=');
            // Options without '=', with nothing before it, or with nothing after it are skipped.
            if (separator <= 0 || separator == option.length() - 1) continue;
            String key = option.substring(0, separator).trim().toLowerCase(Locale.ROOT);
            String value = option.substring(separator + 1).trim();
            switch (key) {
                case "category" -> {
                    try {
                        category = WeaponCategory.valueOf(value.toUpperCase(Locale.ROOT));
                        explicitCategory = true;
                    } catch (IllegalArgumentException ignored) {
                        category = WeaponCategory.FALLBACK;
                    }
                }
                // Any value other than "true", in any case, counts as no bleeding.
                case "bleeding", "bleed" -> bleedingMode = Boolean.parseBoolean(value) ? 1 : 0;
                case "weight", "weight_kg" -> weightDraft = value;
                case "stamina", "stamina_damage", "stamina_multiplier" -> staminaDraft = value;
                default -> {}
            }
        }
        // Auto ratio is turned on only when the category was named and the stored penetration
        // matches that category's ratio.
        autoRatio = explicitCategory && matchesCategoryRatio(lethalityDraft, penetrationDraft, category);
    }

    private void captureForm() {
        if (selectorField != null) selectorDraft = selectorField.m_94155_();
        if (lethalityField != null) lethalityDraft = lethalityField.m_94155_();
        if (penetrationField != null) penetrationDraft = penetrationField.m_94155_();
        if (weightField != null) weightDraft = weightField.m_94155_();
        if (staminaField != null) staminaDraft = staminaField.m_94155_();
    }

    /**
     * Checks every field before returning on failure, so each field shows its valid or invalid
     * color.
     */
    private void saveEntry() {
        captureForm();
        String selector = normalizedSelector(selectorDraft);
        Double lethality = number(lethalityField, false);
        if (autoRatio && lethality != null) {
            // With auto ratio, penetration is recomputed from lethality at save time; for example
            // a ratio of 0.4 and lethality 6 give "2.4".
            penetrationDraft = format(lethality * categoryRatio(category));
            updatingFields = true;
            penetrationField.m_94144_(penetrationDraft);
            updatingFields = false;
        }
        Double penetration = number(penetrationField, false);
        Double weight = number(weightField, true);
        Double stamina = number(staminaField, false);
        if (selector == null || lethality == null || penetration == null || stamina == null) return;
        // A blank weight is allowed and means the category default, but text that does not parse
        // blocks the save.
        if (weight == null && !weightField.m_94155_().trim().isEmpty()) return;

        StringBuilder raw = new StringBuilder(selector)
            .append('|').append(format(lethality))
            .append('|').append(format(penetration))
            .append("|category=").append(category.name().toLowerCase(Locale.ROOT));
        if (bleedingMode >= 0) raw.append("|bleeding=").append(bleedingMode == 1);
        if (weight != null) raw.append("|weight=").append(format(weight));
        // Stamina is written only when it differs from 1, so the default is left out.
        if (Math.abs(stamina - 1.0) > 1.0e-9) raw.append("|stamina=").append(format(stamina));

        int duplicate = findSelector(selector);
        // While editing an existing row, a selector that already belongs to another row is refused
        // and the field is colored as invalid.
        if (duplicate >= 0 && duplicate != selectedIndex && selectedIndex >= 0 && selectedIndex < entries.size()) {
            selectorField.m_94202_(-2074033);
            return;
        }
        if (selectedIndex >= 0 && selectedIndex < entries.size()) {
            entries.set(selectedIndex, raw.toString());
        } else if (duplicate >= 0) {
            entries.set(duplicate, raw.toString());
            selectedIndex = duplicate;
        } else {
            entries.add(raw.toString());
            selectedIndex = entries.size() - 1;
        }
        persist();
        // Reading the stored string back shows its normalized form in the form, for example "6.50"
        // as "6.5".
        loadDraft(entries.get(selectedIndex));
        rebuildFromDraft();
    }

    private void deleteEntry() {
        if (selectedIndex < 0 || selectedIndex >= entries.size()) return;
        entries.remove(selectedIndex);
        persist();
        // The form is reset after a deletion, because selectedIndex would otherwise point at a
        // different entry.
        clearForm();
    }

    private void clearForm() {
        selectedIndex = -1;
        category = WeaponCategory.SWORD;
        autoRatio = true;
        bleedingMode = -1;
        selectorDraft = "";
        lethalityDraft = format(category.baseLethality());
        penetrationDraft = format(category.basePenetration());
        weightDraft = "";
        staminaDraft = "1";
        rebuildFromDraft();
    }

    private void persist() {
        // An unmodifiable snapshot is stored, so later edits to entries do not reach the config
        // until the next persist.
        ObviLinConfig.WEAPON_DAMAGE_OVERRIDES.set(List.copyOf(entries));
        ObviLinConfig.SPEC.save();
        WeaponStatOverrideLoader.reloadConfigOverrides();
    }

    private void cycleCategory() {
        // Captured first so the recalculation uses the latest lethality text.
        captureForm();
        WeaponCategory[] values = WeaponCategory.values();
        // The modulo wraps from the last category back to the first.
        category = values[(category.ordinal() + 1) % values.length];
        if (autoRatio) recalculatePenetration();
        categoryButton.m_93666_(Component.m_237113_(categoryLabel()));
    }

    private void toggleAutoRatio() {
        captureForm();
        autoRatio = !autoRatio;
        // Turning auto ratio on overwrites any penetration that was typed by hand.
        if (autoRatio) recalculatePenetration();
        penetrationField.m_94186_(!autoRatio);
        autoRatioButton.m_93666_(Component.m_237113_(autoRatioLabel()));
    }

    private void cycleBleeding() {
        // Cycles -1 (category default), then 1 (yes), then 0 (no), then back to -1.
        bleedingMode = bleedingMode == -1 ? 1 : bleedingMode == 1 ? 0 : -1;
        bleedingButton.m_93666_(Component.m_237113_(bleedingLabel()));
    }

    private void recalculatePenetration() {
        Double lethality = parseNumber(lethalityDraft);
        // If lethality does not parse, penetration is left unchanged.
        if (lethality == null) return;
        penetrationDraft = format(lethality * categoryRatio(category));
        if (penetrationField != null) {
            updatingFields = true;
            penetrationField.m_94144_(penetrationDraft);
            updatingFields = false;
        }
    }

    private void rebuildFromDraft() {
        // The flag keeps the drafts just set from being overwritten by the old field text during
        // the rebuild.
        useDraftOnNextInit = true;
        m_232761_();
    }

    private String normalizedSelector(String raw) {
        String trimmed = raw.trim();
        // A leading '#' marks a tag; tags are not checked against the item registry, but item ids
        // must exist in it.
        boolean tag = trimmed.startsWith("#");
        String idText = tag ? trimmed.substring(1).trim() : trimmed;
        ResourceLocation id = ResourceLocation.m_135820_(idText);
        // A null parse result means the text is not a valid resource location.
        if (id == null || !tag && !ForgeRegistries.ITEMS.containsKey(id)) {
            selectorField.m_94202_(-2074033);
            return null;
        }
        selectorField.m_94202_(TEXT);
        // For example " # forge:tools/swords" becomes "#forge:tools/swords", and an id with no
        // namespace gets the default one.
        return tag ? "#" + id : id.toString();
    }

    /**
     * Returns null both when the field is blank and when it is invalid; callers of optional fields
     * tell the two apart by checking for blank text.
     */
    private Double number(EditBox field, boolean optional) {
        String raw = field.m_94155_().trim();
        if (raw.isEmpty()) {
            field.m_94202_(optional ? TEXT : -2074033);
            return null;
        }
        Double value = parseNumber(raw);
        field.m_94202_(value == null ? -2074033 : TEXT);
        return value;
    }

    private static Double parseNumber(String raw) {
        try {
            double value = Double.parseDouble(raw.trim());
            // Negative, NaN and infinite values are rejected just like text that is not a number.
            return Double.isFinite(value) && value >= 0.0 ? value : null;
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    private static boolean matchesCategoryRatio(String lethality, String penetration, WeaponCategory category) {
        Double l = parseNumber(lethality), p = parseNumber(penetration);
        if (l == null || p == null) return false;
        double expected = l * categoryRatio(category);
        // The tolerance is the larger of 0.001 and 0.1% of the expected value; for an expected 2.4
        // it is 0.0024.
        return Math.abs(p - expected) <= Math.max(0.001, expected * 0.001);
    }

    private static double categoryRatio(WeaponCategory category) {
        // A category whose base lethality is about zero gets a ratio of 0, which avoids dividing
        // by zero.
        return category.baseLethality() <= 1.0e-9 ? 0.0 : category.basePenetration() / category.baseLethality();
    }

    private String categoryLabel() { return "Category: " + titleCase(category.name()); }
    private String autoRatioLabel() { return autoRatio ? "Auto Ratio: On" : "Auto Ratio: Off"; }
    private String bleedingLabel() {
        String s = bleedingMode == 1 ? "Yes" : bleedingMode == 0 ? "No" : "Category Default";
        return "Bleeding: " + s;
    }

    private int findSelector(String selector) {
        for (int i = 0; i < entries.size(); i++) {
            // A limit of 2 splits off only the selector, which is compared exactly and returns the
            // first match.
            String[] fields = entries.get(i).split("\\|", 2);
            if (fields.length > 0 && fields[0].trim().equals(selector)) return i;
        }
        return -1;
    }

    /**
     * At least one row is always shown, even on a very short screen.
     */
    private int visibleSlots() { return Math.max(1, (f_96544_ - 86) / 20); }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The list spans x 12 to 270; scrolling anywhere to the right of it goes to the default
        // handling.
        if (mouseX >= 270) return super.m_6050_(mouseX, mouseY, delta);
        // A positive delta moves the list up by one row, clamped to the same range that init uses.
        listScroll = Math.max(0, Math.min(listScroll + (delta > 0 ? -1 : 1), Math.max(0, entries.size() - visibleSlots())));
        captureForm();
        rebuildFromDraft();
        return true;
    }

    /**
     * Returns to the parent screen; form edits that were not saved are dropped.
     */
    @Override public void m_7379_() { Minecraft.m_91087_().m_91152_(parent); }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 16, 0xFFFFFF);
        graphics.m_280056_(f_96547_, "Saved Entries", 18, 42, 0xFFFFFF, true);
        // Each label sits 12 pixels above its widget's current y, so it follows the layout chosen
        // in init.
        graphics.m_280056_(f_96547_, "Item Id Or #Item Tag", formLeft, selectorField.m_252907_() - 12, 0xFFFFFF, true);
        graphics.m_280056_(f_96547_, "Weapon Category", formLeft, categoryButton.m_252907_() - 12, 0xFFFFFF, true);
        graphics.m_280056_(f_96547_, "Lethality / Body Damage", formLeft, lethalityField.m_252907_() - 12, 0xFFFFFF, true);
        graphics.m_280056_(f_96547_, "Penetration", penetrationField.m_252754_(), penetrationField.m_252907_() - 12, 0xFFFFFF, true);
        graphics.m_280056_(f_96547_, "Weight Kg (Blank = Category Default)", formLeft, weightField.m_252907_() - 12, 0xFFFFFF, true);
        graphics.m_280056_(f_96547_, "Stamina Multiplier", staminaField.m_252754_(), staminaField.m_252907_() - 12, 0xFFFFFF, true);
        graphics.m_280056_(f_96547_, autoRatio ? "Penetration follows the selected category's real baseline ratio."
                : "Manual mode preserves independent lethality and penetration values.",
            formLeft, 316, MUTED, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private static String format(double value) {
        // Rounds to four decimals and strips trailing zeros and the dot: 2.5 becomes "2.5", and 3
        // becomes "3".
        return String.format(Locale.ROOT, "%.4f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
    }

    private static String shortLabel(String value, int max) {
        // With max 39, a longer value keeps its first 36 characters and ends in "...".
        return value.length() <= max ? value : value.substring(0, Math.max(1, max - 3)) + "...";
    }

    private static String titleCase(String value) {
        // For example "TWO_HANDED" becomes "Two Handed"; empty pieces from doubled underscores are
        // skipped.
        String[] words = value.toLowerCase(Locale.ROOT).split("_");
        StringBuilder result = new StringBuilder(value.length());
        for (String word : words) {
            if (word.isEmpty()) continue;
            if (!result.isEmpty()) result.append(' ');
            result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return result.toString();
    }

    /**
     * A button that can mark itself as selected; this state is fixed when the button is built and
     * shows up only after a rebuild.
     */
    private static final class PanelButton extends Button {
        private final boolean selected;

        private PanelButton(int x, int y, int width, int height, Component label, Button.OnPress onPress, boolean selected) {
            super(x, y, width, height, label, onPress, f_252438_);
            this.selected = selected;
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.m_87963_(graphics, mouseX, mouseY, partialTick);
            if (selected) {
                // A selected button gets a one-pixel white line along its top edge and its bottom
                // edge.
                graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, 0xFFFFFFFF);
                graphics.m_280509_(m_252754_(), m_252907_() + f_93619_ - 1, m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFFFFFFFF);
            }
        }
    }
}
