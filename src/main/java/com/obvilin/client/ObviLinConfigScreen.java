/*
 * A Forge config screen that edits the mod's boolean, integer and double settings, grouped into
 * categories. collectCategories reads them by reflection from ObviLinConfig. The constructor
 * copies every current value into draftValues, and all buttons, edit boxes and scrolling change
 * only those drafts. Nothing is written to the spec until saveAndClose copies the drafts into
 * their ConfigValues and saves, while m_7379_ just returns to the parent screen. Each action first
 * calls commitNumericFields, because rebuildConfigWidgets discards the edit boxes, and any text
 * typed into them would otherwise be lost.
 */
package com.obvilin.client;

import com.obvilin.ObviLinMod;
import com.obvilin.config.ObviLinConfig;
import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.ModLoadingContext;

public final class ObviLinConfigScreen extends Screen {

    /**
     * Layout sizes in pixels; the header, footer and row heights also set how many sidebar and
     * entry slots fit on screen.
     */
    private static final int PAGE_MARGIN = 12;
    private static final int HEADER_HEIGHT = 52;
    private static final int FOOTER_HEIGHT = 62;
    private static final int SIDEBAR_WIDTH = 164;
    private static final int CATEGORY_HEIGHT = 24;
    private static final int ROW_HEIGHT = 28;

    /**
     * Colours are ARGB ints; PANEL_RAISED and ACTIVE are the unselected and highlighted button
     * colours passed to PanelButton.
     */
    private static final int PANEL = 0xEE101619;
    private static final int PANEL_RAISED = 0xEE1B2429;
    private static final int PANEL_HOVER = 0xEE29343A;
    private static final int BORDER = 0xFF3B4A50;
    private static final int TEXT = 0xFFE2E8E9;
    private static final int MUTED_TEXT = 0xFF97A8AD;
    private static final int ACCENT = 0xFFC79A4A;
    private static final int ACTIVE = 0xFF934337;

    /**
     * Captures the two non-whitespace tokens on either side of "~" after "Range:", which range()
     * then parses as doubles.
     */
    private static final Pattern RANGE_PATTERN = Pattern.compile("Range:\\s*([^\\s]+)\\s*~\\s*([^\\s]+)");
    /**
     * Categories named here come first, in this order; any other category follows in the order
     * collectCategories first met it.
     */
    private static final List<String> CATEGORY_ORDER = List.of(
            "combat", "body_damage", "generic_weak_points", "damage", "stamina", "compat_stamina",
            "hemostasis", "durability", "spawn", "equipment", "size", "status", "recovery", "xp", "hud",
            "screen_effects", "world_effects", "armor_weight", "movement", "debug");
    /**
     * Display names for known category keys; any other key falls back to title(), e.g. "foo_bar"
     * becomes "Foo Bar".
     */
    private static final Map<String, String> CATEGORY_TITLES = Map.ofEntries(
            Map.entry("combat", "Combat"),
            Map.entry("body_damage", "Flesh & Bone"),
            Map.entry("generic_weak_points", "Creature Weak Points"),
            Map.entry("damage", "Damage & Penetration"),
            Map.entry("stamina", "Stamina"),
            Map.entry("compat_stamina", "Stamina Compatibility"),
            Map.entry("hemostasis", "Hemostasis"),
            Map.entry("durability", "Durability"),
            Map.entry("spawn", "Spawn"),
            Map.entry("equipment", "Equipment"),
            Map.entry("size", "Size Variants"),
            Map.entry("status", "Combat Status"),
            Map.entry("recovery", "Recovery"),
            Map.entry("xp", "Experience"),
            Map.entry("hud", "HUD"),
            Map.entry("screen_effects", "Screen Effects"),
            Map.entry("world_effects", "World Effects"),
            Map.entry("armor_weight", "Armor Weight"),
            Map.entry("movement", "Movement"),
            Map.entry("debug", "Debug"));
    /**
     * Config keys that stay in the config file but are not shown on this screen.
     */
    private static final Set<String> HIDDEN_IN_GAME_CONFIG_KEYS = Set.of(
            "flesh_and_bone_title_x_offset",
            "flesh_and_bone_title_y_offset",
            "flesh_and_bone_title_scale",
            "flesh_and_bone_part_text_x_offset",
            "flesh_and_bone_part_text_y_offset",
            "flesh_and_bone_part_text_scale",
            "flesh_and_bone_info_text_x_offset",
            "flesh_and_bone_info_text_y_offset",
            "flesh_and_bone_info_text_scale");

    private final Screen parent;
    private final List<Category> categories;
    /**
     * Pending value per entry, filled in constructor order (category, then label). saveAndClose
     * writes them back in that order.
     */
    private final Map<ConfigEntry, Object> draftValues = new LinkedHashMap<>();
    /**
     * Holds only the edit boxes of the rows now on screen; it is refilled on each rebuild.
     */
    private final Map<ConfigEntry, EditBox> numericFields = new HashMap<>();

    /**
     * Index into categories; it stays 0 when categories is empty, and the two helpers below check
     * for that case.
     */
    private int selectedCategory;
    /**
     * Index of the first visible sidebar category and of the first visible entry row.
     */
    private int categoryScroll;
    private int entryScroll;

    /**
     * Snapshots every entry's current value, so edits made here stay apart from the live config
     * until saved.
     */
    private ObviLinConfigScreen(Screen parent) {
        super(Component.m_237113_("Iron & Blood"));
        this.parent = parent;
        this.categories = collectCategories();

        for (Category category : categories) {
            for (ConfigEntry entry : category.entries()) {
                draftValues.put(entry, entry.value().get());
            }
        }
    }

    /**
     * Registers a factory that builds a fresh screen for the screen it is opened from, which
     * becomes parent for cancel and close.
     */
    public static void register() {
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(ObviLinConfigScreen::new));
    }

    /**
     * Commits any typed text before rebuilding, so an existing instance rebuilt here keeps its
     * unsaved edits.
     */
    @Override
    protected void m_7856_() {
        commitNumericFields();
        rebuildConfigWidgets();
    }

    /** Recreates all widgets for the selected category and the current scroll positions. */
    private void rebuildConfigWidgets() {
        m_169413_();
        // Cleared together with the widgets so that commitNumericFields never reads an edit box
        // from an earlier layout.
        numericFields.clear();

        // Two footer rows: SAVE, RESET and CANCEL on the first, and the three editor screens 24 px
        // lower. Each editor screen gets this screen as its parent.
        int footerY = this.f_96544_ - FOOTER_HEIGHT + 8;
        m_142416_(new PanelButton(PAGE_MARGIN, footerY, 72, 20, Component.m_237113_("SAVE"),
                button -> saveAndClose(), false, ACTIVE));
        m_142416_(new PanelButton(PAGE_MARGIN + 78, footerY, 72, 20, Component.m_237113_("RESET"),
                button -> resetCurrentCategory(), false, PANEL_RAISED));

        m_142416_(new PanelButton(PAGE_MARGIN, footerY + CATEGORY_HEIGHT, 84, 20,
                Component.m_237113_("ENTITIES"),
                button -> Minecraft.m_91087_().m_91152_(new EntityStatsEditorScreen(this)),
                false, PANEL_RAISED));
        m_142416_(new PanelButton(PAGE_MARGIN + 90, footerY + CATEGORY_HEIGHT, 84, 20,
                Component.m_237113_("WEAPONS"),
                button -> Minecraft.m_91087_()
                        .m_91152_(new WeaponDamageOverridesScreen(this)),
                false, PANEL_RAISED));
        m_142416_(new PanelButton(PAGE_MARGIN + 180, footerY + CATEGORY_HEIGHT, 74, 20,
                Component.m_237113_("ARMOR"),
                button -> Minecraft.m_91087_()
                        .m_91152_(new ArmorDefenseOverridesScreen(this)),
                false, PANEL_RAISED));
        m_142416_(new PanelButton(this.f_96543_ - PAGE_MARGIN - 72, footerY, 72, 20,
                Component.m_237113_("CANCEL"), button -> m_7379_(), false, PANEL_RAISED));

        int categorySlots = visibleCategorySlots();
        // The bounds are 0 and categories.size() minus the slots, e.g. 20 categories and 4 slots
        // give 0..16. A shrink in height thus never leaves the start past the last full page.
        categoryScroll = Mth.m_14045_(categoryScroll, 0, Math.max(0, categories.size() - categorySlots));
        int categoryY = HEADER_HEIGHT + 8;
        for (int i = categoryScroll; i < Math.min(categories.size(), categoryScroll + categorySlots); i++) {
            // Copied into a final local so each button's lambda selects its own index.
            int categoryIndex = i;
            Category category = categories.get(i);
            m_142416_(new PanelButton(PAGE_MARGIN + 6, categoryY + (i - categoryScroll) * CATEGORY_HEIGHT,
                    SIDEBAR_WIDTH - 12, 20, Component.m_237113_(category.title()),
                    button -> selectCategory(categoryIndex), categoryIndex == selectedCategory,
                    categoryIndex == selectedCategory ? ACTIVE : PANEL_RAISED));
        }

        List<ConfigEntry> entries = selectedEntries();
        int entrySlots = visibleEntrySlots();
        entryScroll = Mth.m_14045_(entryScroll, 0, Math.max(0, entries.size() - entrySlots));
        int rowRight = this.f_96543_ - PAGE_MARGIN;
        int rowY = HEADER_HEIGHT + 8;
        // Rows are placed from the first visible index; at a height of 240, entryScroll 3 with 4
        // slots shows entries 3 to 6 at y 60, 88, 116 and 144.
        for (int i = entryScroll; i < Math.min(entries.size(), entryScroll + entrySlots); i++) {
            ConfigEntry entry = entries.get(i);
            int y = rowY + (i - entryScroll) * ROW_HEIGHT;
            if (entry.value() instanceof ForgeConfigSpec.BooleanValue) {
                // A missing draft counts as off, because only Boolean.TRUE is treated as on.
                boolean enabled = Boolean.TRUE.equals(draftValues.get(entry));
                m_142416_(new PanelButton(rowRight - 70, y + 3, 58, 20,
                        Component.m_237113_(enabled ? "ON" : "OFF"),
                        button -> toggle(entry), false, enabled ? ACTIVE : PANEL_RAISED));
            } else {
                // Non-boolean rows are ints or doubles, the only other kinds collectCategories
                // keeps, and get a "-", edit box, "+" strip ending 118 px before the row edge.
                int fieldX = rowRight - 118;
                m_142416_(new PanelButton(fieldX - 22, y + 3, 18, 20, Component.m_237113_("-"),
                        button -> adjust(entry, -1), false, PANEL_RAISED));
                EditBox field = new EditBox(f_96547_, fieldX, y + 3, 82, 20, Component.m_237119_());
                // The edit box shows the formatted draft, which is the same string
                // commitNumericFields compares against to detect an edit.
                field.m_94144_(formatValue(draftValues.get(entry)));
                field.m_94199_(16);
                field.m_94182_(true);
                field.m_94202_(TEXT);
                field.m_94205_(MUTED_TEXT);
                m_142416_(field);
                numericFields.put(entry, field);
                m_142416_(new PanelButton(fieldX + 86, y + 3, 18, 20, Component.m_237113_("+"),
                        button -> adjust(entry, 1), false, PANEL_RAISED));
            }
        }
    }

    private void selectCategory(int categoryIndex) {
        commitNumericFields();
        // Scroll resets to the top because the new category may have fewer rows than the old
        // offset.
        selectedCategory = categoryIndex;
        entryScroll = 0;
        rebuildConfigWidgets();
    }

    private void toggle(ConfigEntry entry) {
        commitNumericFields();
        // Stores the inverse of the current draft, so a missing value flips to true.
        draftValues.put(entry, !Boolean.TRUE.equals(draftValues.get(entry)));
        rebuildConfigWidgets();
    }

    private void adjust(ConfigEntry entry, int direction) {
        commitNumericFields();
        // Ints step by 1 and doubles by stepFor(range). With a Range, the int bounds are ceil(min)
        // and floor(max), so 0.5 ~ 10.7 gives 1 and 10. A double in 0 ~ 1 at 0.5 goes to 0.51 on
        // "+".
        Range range = range(entry.value()).orElse(null);
        if (entry.value() instanceof ForgeConfigSpec.IntValue) {
            int value = ((Number) draftValues.get(entry)).intValue() + direction;
            if (range != null) {
                value = Mth.m_14045_(value, (int) Math.ceil(range.min()), (int) Math.floor(range.max()));
            }
            draftValues.put(entry, value);
        } else if (entry.value() instanceof ForgeConfigSpec.DoubleValue) {
            double value = ((Number) draftValues.get(entry)).doubleValue() + direction * stepFor(range);
            if (range != null) {
                value = Mth.m_14008_(value, range.min(), range.max());
            }
            draftValues.put(entry, value);
        }
        rebuildConfigWidgets();
    }

    private void resetCurrentCategory() {
        commitNumericFields();
        for (ConfigEntry entry : selectedEntries()) {
            // Only the shown category goes back to spec defaults, and only in the drafts; SAVE is
            // still needed to persist it.
            draftValues.put(entry, entry.value().getDefault());
        }
        rebuildConfigWidgets();
    }

    private void commitNumericFields() {
        // Parses each visible edit box into its draft, limited to the spec range when one is
        // found. Text that fails to parse (e.g. "5.0" for an int, "abc", or a non-finite double
        // such as "NaN") is replaced by the previous draft's text.
        for (Map.Entry<ConfigEntry, EditBox> field : numericFields.entrySet()) {
            ConfigEntry entry = field.getKey();
            // A field whose text still matches the formatted draft is skipped, so a double shown
            // rounded by formatValue keeps its precise value until the text is edited.
            String text = field.getValue().m_94155_().trim();
            if (text.equals(formatValue(draftValues.get(entry)))) continue;
            try {
                if (entry.value() instanceof ForgeConfigSpec.IntValue) {
                    int value = Integer.parseInt(text);
                    Range range = range(entry.value()).orElse(null);
                    if (range != null) {
                        value = Mth.m_14045_(value, (int) Math.ceil(range.min()), (int) Math.floor(range.max()));
                    }
                    draftValues.put(entry, value);
                } else if (entry.value() instanceof ForgeConfigSpec.DoubleValue) {
                    double value = Double.parseDouble(text);
                    // Double.parseDouble accepts "NaN" and "Infinity", so they are rejected here
                    // by the same path as unparseable text.
                    if (!Double.isFinite(value)) throw new NumberFormatException();
                    Range range = range(entry.value()).orElse(null);
                    if (range != null) {
                        value = Mth.m_14008_(value, range.min(), range.max());
                    }
                    draftValues.put(entry, value);
                }
            } catch (NumberFormatException ignored) {
                field.getValue().m_94144_(formatValue(draftValues.get(entry)));
            }
        }
    }

    private void saveAndClose() {
        // Committing first makes text typed but not confirmed with Enter part of what is saved.
        commitNumericFields();
        for (Map.Entry<ConfigEntry, Object> draft : draftValues.entrySet()) {
            ForgeConfigSpec.ConfigValue<?> value = draft.getKey().value();
            // Drafts are cast by the value's kind, so each draft must hold a Boolean for boolean
            // entries and a Number for the others, as every writer in this class ensures.
            if (value instanceof ForgeConfigSpec.BooleanValue booleanValue) booleanValue.set((Boolean) draft.getValue());
            else if (value instanceof ForgeConfigSpec.IntValue intValue)
                intValue.set(((Number) draft.getValue()).intValue());
            else if (value instanceof ForgeConfigSpec.DoubleValue doubleValue)
                doubleValue.set(((Number) draft.getValue()).doubleValue());
        }
        ObviLinConfig.SPEC.save();
        m_7379_();
    }

    /**
     * Returns to the parent without touching the config, so drafts not saved are dropped with this
     * instance.
     */
    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    /**
     * Enter and keypad Enter commit and redraw the fields, showing the stored value (e.g. a
     * range-limited number), and consume the key.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER) {
            commitNumericFields();
            rebuildConfigWidgets();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Positive delta moves toward the start. The pointer left of x 176 (margin plus sidebar)
     * scrolls categories one slot, elsewhere entries two rows, with the same bounds as the
     * rebuild.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int direction = delta > 0 ? -1 : 1;
        commitNumericFields();
        if (mouseX < PAGE_MARGIN + SIDEBAR_WIDTH) {
            categoryScroll = Mth.m_14045_(categoryScroll + direction, 0,
                    Math.max(0, categories.size() - visibleCategorySlots()));
        } else {
            entryScroll = Mth.m_14045_(entryScroll + direction * 2, 0,
                    Math.max(0, selectedEntries().size() - visibleEntrySlots()));
        }
        rebuildConfigWidgets();
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        int contentLeft = PAGE_MARGIN + SIDEBAR_WIDTH + 10;
        int contentRight = this.f_96543_ - PAGE_MARGIN;

        graphics.m_280137_(f_96547_, "Iron & Blood Configuration", this.f_96543_ / 2, 16, 0xFFFFFF);
        graphics.m_280056_(f_96547_, "Categories", PAGE_MARGIN + 6, 42, 0xFFFFFF, true);
        graphics.m_280056_(f_96547_, selectedCategoryTitle(), contentLeft + 4, 42, 0xFFFFFF, true);

        // Uses the same start, row height and y origin as rebuildConfigWidgets, so each label
        // lines up with its controls.
        List<ConfigEntry> entries = selectedEntries();
        int rowY = HEADER_HEIGHT + 8;
        int start = entryScroll;
        int end = Math.min(entries.size(), start + visibleEntrySlots());
        for (int i = start; i < end; i++) {
            ConfigEntry entry = entries.get(i);
            int y = rowY + (i - start) * ROW_HEIGHT;
            // 170 px of the content width is kept free for the controls at the right of each row.
            graphics.m_280056_(f_96547_, trimToWidth(entry.label(), contentRight - contentLeft - 170),
                    contentLeft + 4, y + 9, 0xFFFFFF, true);
        }

        // Called after the labels, so the widgets added in rebuildConfigWidgets are drawn over
        // them.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private int visibleCategorySlots() {
        // At least one slot. At a height of 240: (240-52-62-12)/24 = 4 categories; entries give
        // (240-52-62-14)/28 = 4 rows.
        return Math.max(1, (this.f_96544_ - HEADER_HEIGHT - FOOTER_HEIGHT - 12) / CATEGORY_HEIGHT);
    }

    private int visibleEntrySlots() {
        return Math.max(1, (this.f_96544_ - HEADER_HEIGHT - FOOTER_HEIGHT - 14) / ROW_HEIGHT);
    }

    private List<ConfigEntry> selectedEntries() {
        // An empty list when no config value was collected, so the loops and scroll bounds work
        // with zero entries.
        return categories.isEmpty() ? List.of() : categories.get(selectedCategory).entries();
    }

    private String selectedCategoryTitle() {
        return categories.isEmpty() ? "CONFIGURATION" : categories.get(selectedCategory).title().toUpperCase(
                Locale.ROOT);
    }

    /** Draws a one-pixel border inside the given rectangle. */
    private static void outline(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        // Each fill is one pixel thick: top row, bottom row, left column, right column.
        graphics.m_280509_(left, top, right, top + 1, color);
        graphics.m_280509_(left, bottom - 1, right, bottom, color);
        graphics.m_280509_(left, top, left + 1, bottom, color);
        graphics.m_280509_(right - 1, top, right, bottom, color);
    }

    private String trimToWidth(String value, int maxWidth) {
        if (f_96547_.m_92895_(value) <= maxWidth) return value;
        String suffix = "...";
        // Drops one trailing character at a time until the text plus "..." fits; if no prefix
        // fits, only "..." is returned.
        int end = value.length();
        while (end > 0 && f_96547_.m_92895_(value.substring(0, end) + suffix) > maxWidth) end--;
        return end == 0 ? suffix : value.substring(0, end) + suffix;
    }

    private static List<Category> collectCategories() {
        Map<String, List<ConfigEntry>> entriesByCategory = new LinkedHashMap<>();

        // Only static fields whose declared type is a ConfigValue and whose value is a boolean,
        // int or double value are kept. The first path element names the category and the last one
        // gives the key and label.
        for (Field field : ObviLinConfig.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) ||
                    !ForgeConfigSpec.ConfigValue.class.isAssignableFrom(field.getType())) continue;
            try {
                Object fieldValue = field.get(null);
                if (!(fieldValue instanceof ForgeConfigSpec.ConfigValue<?> value)) continue;
                if (!(value instanceof ForgeConfigSpec.BooleanValue) && !(value instanceof ForgeConfigSpec.IntValue) &&
                        !(value instanceof ForgeConfigSpec.DoubleValue)) continue;
                List<String> path = value.getPath();
                if (path.isEmpty()) continue;
                // Hidden keys are matched on the last path element only, so the same key under any
                // category is hidden.
                if (HIDDEN_IN_GAME_CONFIG_KEYS.contains(path.get(path.size() - 1))) continue;
                entriesByCategory.computeIfAbsent(path.get(0), ignored -> new ArrayList<>())
                        .add(new ConfigEntry(value, label(path.get(path.size() - 1))));
            } catch (IllegalAccessException exception) {
                ObviLinMod.LOGGER.warn("Could not add config value {} to the config screen", field.getName(),
                        exception);
            }
        }

        List<Category> categories = new ArrayList<>();
        // remove() takes each known category out of the map, so the loop that follows adds only
        // the categories not in CATEGORY_ORDER.
        for (String categoryName : CATEGORY_ORDER)
            addCategory(categories, categoryName, entriesByCategory.remove(categoryName));
        entriesByCategory.forEach((categoryName, entries) -> addCategory(categories, categoryName, entries));
        return categories;
    }

    private static void addCategory(List<Category> categories, String name, List<ConfigEntry> entries) {
        // Categories with no entries are never added, so the sidebar shows no empty pages.
        if (entries == null || entries.isEmpty()) return;
        // Sorts the list in place by label, which also fixes the order of the draft map filled
        // from it.
        entries.sort(Comparator.comparing(ConfigEntry::label));
        categories.add(new Category(CATEGORY_TITLES.getOrDefault(name, title(name)), entries));
    }

    private static Optional<Range> range(ForgeConfigSpec.ConfigValue<?> value) {
        // Bounds come from the value spec's comment, not from the value: the first "Range: a ~ b"
        // match is used. No comment, no match, or an unparseable or non-finite bound all mean no
        // bounds, and edits then go unbounded.
        String comment = ObviLinConfig.SPEC.<ForgeConfigSpec.ValueSpec>get(value.getPath()).getComment();
        if (comment == null) return Optional.empty();
        Matcher matcher = RANGE_PATTERN.matcher(comment);
        if (!matcher.find()) return Optional.empty();
        try {
            double min = Double.parseDouble(matcher.group(1));
            double max = Double.parseDouble(matcher.group(2));
            // For "Range: 0.0 ~ 1.0" this gives min 0 and max 1.
            return Double.isFinite(min) && Double.isFinite(max) ? Optional.of(new Range(min, max)) : Optional.empty();
        } catch (NumberFormatException ignored) {
            return Optional.empty();
        }
    }

    /**
     * The double step scales with the range span: 0 ~ 1 gives 0.01, 0 ~ 5 gives 0.1, 0 ~ 100 gives
     * 1. With no range the step is 0.1.
     */
    private static double stepFor(Range range) {
        if (range == null) return 0.1d;
        double span = range.max() - range.min();
        if (span <= 1.0d) return 0.01d;
        if (span <= 10.0d) return 0.1d;
        return 1.0d;
    }

    /**
     * Doubles are shown with at most four decimals and no trailing zeros or dot: 0.25 gives
     * "0.25", 2.0 gives "2" and 1.23456 gives "1.2346". Other values, such as an Integer 5, use
     * String.valueOf.
     */
    private static String formatValue(Object value) {
        if (value instanceof Double number)
            return String.format(Locale.ROOT, "%.4f", number).replaceAll("0+$", "").replaceAll("\\.$", "");
        return String.valueOf(value);
    }

    /**
     * Title-cases the key and then fixes known words, e.g. "xp_multiplier" gives "XP Multiplier"
     * and "body_damage_enabled" gives "Flesh & Bone Enabled".
     */
    private static String label(String value) {
        return title(value).replace("Body Damage", "Flesh & Bone")
                .replace("Flesh And Bone", "Flesh & Bone").replace("Hud", "HUD")
                .replace("Xp", "XP").replace("Parcool", "ParCool").replace("Epicfight", "Epic Fight");
    }

    private static String title(String value) {
        // Underscores become spaces and blank pieces are skipped, so "a__b" gives "A B" with a
        // single space.
        String[] words = value.replace('_', ' ').split("\\s+");
        StringBuilder result = new StringBuilder();
        for (String word : words) {
            if (word.isBlank()) continue;
            if (!result.isEmpty()) result.append(' ');
            result.append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
        }
        return result.toString();
    }

    private record Range(double min, double max) {
    }

    /**
     * Used as a map key in draftValues and numericFields, so equality covers both the config value
     * and the label.
     */
    private record ConfigEntry(ForgeConfigSpec.ConfigValue<?> value, String label) {
    }

    private record Category(String title, List<ConfigEntry> entries) {
    }

    /**
     * Adds a white one-pixel line along the top and bottom edges when selected, drawn after the
     * default button rendering.
     */
    private static final class PanelButton extends Button {
        private final boolean selected;
        private final int selectedColor;

        private PanelButton(int x, int y, int width, int height, Component label,
                            OnPress onPress, boolean selected, int selectedColor) {
            super(x, y, width, height, label, onPress, f_252438_);
            this.selected = selected;
            this.selectedColor = selectedColor;
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.m_87963_(graphics, mouseX, mouseY, partialTick);
            if (selected) {
                graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + 1, 0xFFFFFFFF);
                graphics.m_280509_(m_252754_(), m_252907_() + f_93619_ - 1, m_252754_() + f_93618_,
                        m_252907_() + f_93619_, 0xFFFFFFFF);
            }
        }
    }
}
