/*
 * Editor for per-entity stat overrides, with a sorted list of saved entity ids on the left and a
 * form on the right holding id, health, defense and stamina fields plus a three-state size toggle.
 * Clicking a list row or LOAD fills the form from EntityStatOverrideLoader.resolve. SAVE validates
 * the fields and stores a new EntityStats through EntityStatsUserOverrides, and DELETE removes the
 * id's entry. Both then refresh the entry list and call m_232761_. m_7856_ lays out every widget
 * from the current width and height and carries over the text of fields that already exist.
 * listScroll and sizeVariants live on the screen object and survive those rebuilds.
 */
package com.obvilin.client;

import com.obvilin.data.EntityStatOverrideLoader;
import com.obvilin.data.EntityStats;
import com.obvilin.data.EntityStatsUserOverrides;

import java.util.ArrayList;
import java.util.Comparator;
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

public final class EntityStatsEditorScreen extends Screen {
    /**
     * Colors are ARGB ints. PANEL_RAISED and ACTIVE are handed to PanelButton, and TEXT and MUTED
     * go to the edit boxes.
     */
    private static final int PANEL = 0xEE101619;
    private static final int PANEL_RAISED = 0xEE1B2429;
    private static final int PANEL_HOVER = 0xEE29343A;
    private static final int BORDER = 0xFF3B4A50;
    private static final int TEXT = 0xFFE2E8E9;
    private static final int MUTED = 0xFF97A8AD;
    private static final int ACCENT = 0xFFC79A4A;
    private static final int ACTIVE = 0xFF934337;

    private final Screen parent;
    /**
     * Ids that have a user override, sorted by their string form and refilled by refreshEntries.
     */
    private final List<ResourceLocation> entries = new ArrayList<>();
    private EditBox idField;
    private EditBox healthField;
    private EditBox defenseField;
    private EditBox staminaField;
    private Button sizeVariantsButton;
    /**
     * Three states: null means inherit, TRUE means on and FALSE means off. The value is written
     * unchanged into the EntityStats that save builds.
     */
    private Boolean sizeVariants;
    /**
     * Index of the first entry shown in the list. It is clamped both when the widgets are laid out
     * and when the wheel moves it.
     */
    private int listScroll;

    public EntityStatsEditorScreen(Screen parent) {
        super(Component.m_237113_("Entity Stats"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        // Runs before the list rows are built so they show the current overrides.
        refreshEntries();

        int left = 12;
        int listWidth = 184;
        int formLeft = left + listWidth + 12;
        // For example, width 400 gives formLeft 208, and 400 - 208 - 18 = 174 is used as is. Width
        // 300 gives 74, which is raised to 130.
        int fieldWidth = Math.max(130, Math.min(280, this.f_96543_ - formLeft - 18));
        // On a short screen the rows close up from the footer (24 between a field and the size
        // button, 34 where a label sits between); from height 302 they sit at 68..246 as always.
        int sizeY = Math.min(246, this.f_96544_ - 56);
        // With height 250: sizeY 194, staminaY 170, defenseY 136, healthY 102, and the id row
        // stays at 68.
        int staminaY = Math.min(200, sizeY - 24);
        int defenseY = Math.min(156, staminaY - 34);
        int healthY = Math.min(112, defenseY - 34);
        // Keeps typed values when the widgets are rebuilt.
        this.idField = addField(formLeft, Math.min(68, healthY - 34), fieldWidth, idField == null ? "" : idField.m_94155_());
        this.healthField = addField(formLeft, healthY, fieldWidth, healthField == null ? "" : healthField.m_94155_());
        this.defenseField = addField(formLeft, defenseY, fieldWidth, defenseField == null ? "" : defenseField.m_94155_());
        this.staminaField = addField(formLeft, staminaY, fieldWidth, staminaField == null ? "" : staminaField.m_94155_());

        // The label is taken from the current sizeVariants, so a rebuild keeps the shown state.
        this.m_142416_(new PanelButton(
                formLeft,
                sizeY,
                132,
                20,
                Component.m_237113_(sizeLabel()),
                button -> cycleSizeVariants(),
                false,
                PANEL_RAISED
        ));
        // The last element of m_6702_() is the button just added. load and cycleSizeVariants
        // relabel it through this field.
        this.sizeVariantsButton = this.m_6702_().get(this.m_6702_().size() - 1) instanceof Button button ? button : null;
        // SAVE, LOAD and DELETE move left, under the list, where they would reach BACK.
        int footerLeft = Math.min(formLeft, this.f_96543_ - 326);
        // At width 400, footerLeft is min(208, 74) = 74, so SAVE, LOAD and DELETE span 74..308 and
        // BACK starts at 314. At width 600 they start at formLeft 208.
        this.m_142416_(new PanelButton(footerLeft, this.f_96544_ - 32, 74, 20,
                Component.m_237113_("SAVE"), button -> save(), false, ACTIVE));
        this.m_142416_(new PanelButton(footerLeft + 80, this.f_96544_ - 32, 74, 20,
                Component.m_237113_("LOAD"), button -> load(), false, PANEL_RAISED));
        this.m_142416_(new PanelButton(footerLeft + 160, this.f_96544_ - 32, 74, 20,
                Component.m_237113_("DELETE"), button -> delete(), false, PANEL_RAISED));
        this.m_142416_(new PanelButton(this.f_96543_ - 86, this.f_96544_ - 32, 74, 20,
                Component.m_237113_("BACK"), button -> m_7379_(), false, PANEL_RAISED));

        // Rows are 20 high from y 58, with 86 pixels kept for header and footer. Height 246 gives
        // 8 rows, and at least 1 row is always shown.
        int slots = Math.max(1, (this.f_96544_ - 86) / 20);
        // Entries may have shrunk or the height changed since the last layout. With 10 entries and
        // 8 rows, the largest allowed scroll is 2.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, entries.size() - slots)));
        for (int index = listScroll; index < Math.min(entries.size(), listScroll + slots); index++) {
            ResourceLocation id = entries.get(index);
            // A row is marked selected only when its id string equals the id field's raw,
            // untrimmed text.
            this.m_142416_(new PanelButton(left + 6, 58 + (index - listScroll) * 20,
                    listWidth - 12, 18, Component.m_237113_(id.toString()),
                    button -> select(id), id.toString().equals(idField.m_94155_()), PANEL_RAISED));
        }
    }

    /**
     * Builds a 20-high edit box with the given starting text, colors and the value 64 for
     * m_94199_, and returns it as registered through m_142416_.
     */
    private EditBox addField(int x, int y, int width, String value) {
        EditBox field = new EditBox(this.f_96547_, x, y, width, 20, Component.m_237119_());
        field.m_94144_(value);
        field.m_94182_(true);
        field.m_94202_(TEXT);
        field.m_94205_(MUTED);
        field.m_94199_(64);
        return this.m_142416_(field);
    }

    private void select(ResourceLocation id) {
        // load validates the id, so a row click shows the stored stats straight away.
        idField.m_94144_(id.toString());
        load();
    }

    /**
     * Fills all three fields and sizeVariants from the resolved stats, using EntityStats.empty()
     * when nothing resolves. Null stats show as blank fields.
     */
    private void load() {
        ResourceLocation id = validEntityId();
        if (id == null) {
            return;
        }
        // validEntityId has already confirmed the id is registered before this registry lookup.
        EntityStats stats = EntityStatOverrideLoader.resolve(ForgeRegistries.ENTITY_TYPES.getValue(id)).orElse(EntityStats.empty());
        healthField.m_94144_(format(stats.maxHealth()));
        defenseField.m_94144_(format(stats.naturalDefense()));
        staminaField.m_94144_(format(stats.maxStamina()));
        sizeVariants = stats.sizeVariants();
        idField.m_94202_(TEXT);
        sizeVariantsButton.m_93666_(Component.m_237113_(sizeLabel()));
    }

    private void save() {
        ResourceLocation id = validEntityId();
        // All three fields are parsed before the check, so every bad field turns red at once, not
        // only the first.
        Double health = number(healthField, true);
        Double defense = number(defenseField, false);
        Double stamina = number(staminaField, true);
        // A blank field means unset and yields null. A non-blank field that fails to parse blocks
        // the whole save.
        if (id == null || (health == null && !healthField.m_94155_().isBlank())
                || (defense == null && !defenseField.m_94155_().isBlank())
                || (stamina == null && !staminaField.m_94155_().isBlank())) {
            return;
        }
        // armorProfile and humanoid are not editable here, so they are copied from the resolved
        // stats.
        EntityStats resolved = EntityStatOverrideLoader.resolve(ForgeRegistries.ENTITY_TYPES.getValue(id))
                .orElse(EntityStats.empty());
        // Arguments follow the EntityStats constructor order, with defense before health. The
        // first and fifth slots get null and NaN, not form values.
        EntityStatsUserOverrides.put(id, new EntityStats(
                null,
                defense,
                health,
                stamina,
                Double.NaN,
                sizeVariants,
                resolved.armorProfile(),
                resolved.humanoid()
        ));
        // Refreshes the entries so the saved id appears in the list once the widgets are rebuilt.
        refreshEntries();
        m_232761_();
    }

    private void delete() {
        ResourceLocation id = validEntityId();
        if (id == null) {
            return;
        }
        // Only the override is removed. The id text stays, and the form is blanked with size set
        // back to inherit.
        EntityStatsUserOverrides.remove(id);
        healthField.m_94144_("");
        defenseField.m_94144_("");
        staminaField.m_94144_("");
        sizeVariants = null;
        refreshEntries();
        m_232761_();
    }

    /**
     * Returns null and tints the id field red when parsing fails or the id is not registered.
     * Callers must stop on null.
     */
    private ResourceLocation validEntityId() {
        // The text is trimmed before parsing, but the list highlight compares against the
        // untrimmed text.
        ResourceLocation id = ResourceLocation.m_135820_(idField.m_94155_().trim());
        if (id == null || !ForgeRegistries.ENTITY_TYPES.containsKey(id)) {
            idField.m_94202_(0xFFE05A4F);
            return null;
        }
        // Clears any earlier red tint once the id is valid again.
        idField.m_94202_(TEXT);
        return id;
    }

    /**
     * The positive flag sets the range: true needs a value above 0, false also allows 0. For
     * example, "0" is refused for health but accepted for defense, "-1" is refused by both, and
     * "Infinity" parses but fails isFinite.
     */
    private Double number(EditBox field, boolean positive) {
        if (field.m_94155_().isBlank()) {
            field.m_94202_(TEXT);
            return null;
        }
        try {
            double value = Double.parseDouble(field.m_94155_());
            if (!Double.isFinite(value) || positive && value <= 0.0 || !positive && value < 0.0) {
                // Throwing sends range failures through the same red-tint path as unparseable
                // text.
                throw new NumberFormatException();
            }
            field.m_94202_(TEXT);
            return value;
        } catch (NumberFormatException exception) {
            field.m_94202_(0xFFE05A4F);
            return null;
        }
    }

    private void cycleSizeVariants() {
        // Cycles null, then TRUE, then FALSE, then back to null.
        sizeVariants = sizeVariants == null ? Boolean.TRUE : sizeVariants ? Boolean.FALSE : null;
        sizeVariantsButton.m_93666_(Component.m_237113_(sizeLabel()));
    }

    private String sizeLabel() {
        return sizeVariants == null ? "SIZE: INHERIT" : sizeVariants ? "SIZE: ON" : "SIZE: OFF";
    }

    private void refreshEntries() {
        entries.clear();
        entries.addAll(EntityStatsUserOverrides.entries().keySet());
        // Sorting by the full string orders by namespace first, then path, for example
        // minecraft:cow before minecraft:zombie.
        entries.sort(Comparator.comparing(ResourceLocation::toString));
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Only the list column, which ends at x 196, scrolls the list. Wheel events further right
        // go to the default handling.
        if (mouseX >= 196) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        int slots = Math.max(1, (this.f_96544_ - 86) / 20);
        // A positive delta moves up one row. The result is clamped the same way as in the layout.
        listScroll = Math.max(0, Math.min(listScroll + (delta > 0 ? -1 : 1), Math.max(0, entries.size() - slots)));
        // Rebuilding is what replaces the list rows with the new window.
        m_232761_();
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280137_(this.f_96547_, "Entity Stats", this.f_96543_ / 2, 16, 0xFFFFFF);
        graphics.m_280056_(this.f_96547_, "Saved Entities", 18, 42, 0xFFFFFF, true);
        // Label heights are read from the live fields, so the labels follow the compressed layout
        // on short screens.
        graphics.m_280056_(this.f_96547_, "ENTITY ID", 220, idField.m_252907_() - 12, 0xFFFFFF, true);
        graphics.m_280056_(this.f_96547_, "MAX HEALTH", 220, healthField.m_252907_() - 12, 0xFFFFFF, true);
        graphics.m_280056_(this.f_96547_, "NATURAL DEFENSE", 220, defenseField.m_252907_() - 12, 0xFFFFFF, true);
        graphics.m_280056_(this.f_96547_, "MAX STAMINA", 220, staminaField.m_252907_() - 12, 0xFFFFFF, true);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private static void outline(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        graphics.m_280509_(left, top, right, top + 1, color);
        graphics.m_280509_(left, bottom - 1, right, bottom, color);
        graphics.m_280509_(left, top, left + 1, bottom, color);
        graphics.m_280509_(right - 1, top, right, bottom, color);
    }

    private static String format(Double value) {
        if (value == null) {
            return "";
        }
        // Rounds to 4 decimals with '.' as the separator, then trims trailing zeros and a bare
        // point, so 20.0 shows as "20", 1.25 as "1.25" and 0.0 as "0".
        return String.format(Locale.ROOT, "%.4f", value)
                .replaceAll("0+$", "")
                .replaceAll("\\.$", "");
    }

    /**
     * Button that, when selected, draws a white 1-pixel line along its top and bottom edges over
     * the normal rendering.
     */
    private static final class PanelButton extends Button {
        private final boolean selected;
        private final int selectedColor;

        private PanelButton(int x, int y, int width, int height, Component label, OnPress onPress, boolean selected, int selectedColor) {
            super(x, y, width, height, label, onPress, f_252438_);
            this.selected = selected;
            this.selectedColor = selectedColor;
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.m_87963_(graphics, mouseX, mouseY, partialTick);
            if (selected) {
                graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1,
                        0xFFFFFFFF);
                graphics.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1, this.m_252754_() + this.f_93618_,
                        this.m_252907_() + this.f_93619_, 0xFFFFFFFF);
            }
        }
    }
}
