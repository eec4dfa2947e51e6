/*
 * Drives the mod's config screens as a player would. The registered ConfigScreenFactory opens the
 * main screen, and each step finds an active widget by its label and clicks one pixel inside its
 * top-left corner. When a click opens a new screen, that screen is laid out at 640x360. Text
 * fields are reached by their order among the screen's EditBox children. Assertions read config
 * values, the files under the config directory and item tooltips, and tests undo what they saved
 * in finally blocks, since those values and files are shared.
 */
package com.obvilin.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvilin.ObviLinMod;
import com.obvilin.TestGame;
import com.obvilin.config.ObviLinConfig;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;

/** The config screen from the mods list and its entity, weapon and armour editors, driven by their widgets. */
class ConfigScreensTest {
    final TestGame game = new TestGame();

    Screen screen() {
        // Null once a screen has closed back to the game.
        return game.client.f_91080_;
    }

    /** The mods list's Config button: the factory the mod registered, opened over the mods list (here none). */
    void openConfig() {
        ConfigScreenHandler.ConfigScreenFactory factory = (ConfigScreenHandler.ConfigScreenFactory) ModLoadingContext.get()
                .getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class).get();
        // The factory gets a null parent, so closing the config screen leaves no screen open.
        game.client.m_91152_(factory.screenFunction().apply(game.client, null));
        resize();
    }

    /** The window is resized to a common GUI size (640x360). */
    void resize() {
        screen().m_6575_(game.client, 640, 360);
    }

    /**
     * Only active widgets whose text matches exactly are kept, in child order, so disabled buttons
     * and near matches are skipped.
     */
    List<AbstractWidget> widgets(String label) {
        return screen().m_6702_().stream().filter(child -> child instanceof AbstractWidget widget && widget.f_93623_
                && widget.m_6035_().getString().equals(label)).map(AbstractWidget.class::cast).toList();
    }

    void click(String label) {
        // A missing label fails with an index error, and a click the screen does not handle fails
        // the assertion with the label as message.
        AbstractWidget widget = widgets(label).get(0);
        Screen before = screen();
        assertTrue(before.m_6375_(widget.m_252754_() + 1, widget.m_252907_() + 1, 0), label);
        // A new screen needs a layout before its widgets have positions; a screen that closed to
        // null has nothing to lay out.
        if (screen() != before && screen() != null) resize();
    }

    EditBox field(int index) {
        // The index counts only text fields, so buttons between them do not shift it.
        return screen().m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).toList().get(index);
    }

    @Test
    void configScreenEditsAndSavesCommonValues() throws Exception {
        // A value with more digits than the field shows, used to check that an untouched field is
        // saved unchanged.
        ObviLinConfig.CONVERSION_AT_RATIO_080.set(0.123456D);
        openConfig();
        assertInstanceOf(ObviLinConfigScreen.class, screen());
        // The toggle labelled ON is flipped here, but only pending: the value still reads true
        // just before SAVE.
        click("ON");
        click("Damage & Penetration");
        // A non-number is rejected on the key press, and the field falls back to 0.35, the value
        // the finally block restores.
        field(0).m_94144_("NaN");
        assertTrue(screen().m_7933_(257, 0, 0));
        assertEquals("0.35", field(0).m_94155_());
        // Steps and bounds come from the value's "Range: 0.0 ~ 1.0": 0.01 a step, clamped, typed values too.
        field(0).m_94144_("0.05");
        click("+");
        assertEquals("0.06", field(0).m_94155_());
        field(0).m_94144_("0");
        // At the lower bound 0 the minus button leaves 0 rather than going negative.
        click("-");
        assertEquals("0", field(0).m_94155_());
        // 5 is out of range and is saved clamped to 1.0, as checked after SAVE, which shows that
        // field 0 is conversion_at_ratio_050.
        field(0).m_94144_("5");
        assertTrue(ObviLinConfig.ENABLE_BROKEN_STATE.get());
        click("SAVE");
        try {
            // SAVE applies the pending edits and closes to the null parent.
            assertNull(screen());
            assertFalse(ObviLinConfig.ENABLE_BROKEN_STATE.get());
            assertEquals(1.0D, ObviLinConfig.CONVERSION_AT_RATIO_050.get(), 1.0E-9);
            // A value shown rounded ("0.1235") and left untouched keeps its precision.
            assertEquals(0.123456D, ObviLinConfig.CONVERSION_AT_RATIO_080.get());
            // The edits must reach the common TOML file on disk as well as the in-memory values.
            String toml = Files.readString(FMLPaths.CONFIGDIR.get().resolve(ObviLinMod.MOD_ID + "-common.toml"));
            assertTrue(toml.contains("enable_broken_state = false") && toml.contains("conversion_at_ratio_050 = 1.0"));
            // CANCEL leaves without writing.
            openConfig();
            click("OFF");
            click("CANCEL");
            assertFalse(ObviLinConfig.ENABLE_BROKEN_STATE.get());
        } finally {
            // Restores the three touched values and saves again so the file on disk matches for
            // later tests.
            ObviLinConfig.ENABLE_BROKEN_STATE.set(true);
            ObviLinConfig.CONVERSION_AT_RATIO_050.set(0.35D);
            ObviLinConfig.CONVERSION_AT_RATIO_080.set(ObviLinConfig.CONVERSION_AT_RATIO_080.getDefault());
            ObviLinConfig.SPEC.save();
        }
    }

    @Test
    void entitiesButtonWritesEntityStatsFile() throws Exception {
        openConfig();
        click("ENTITIES");
        assertInstanceOf(EntityStatsEditorScreen.class, screen());
        field(0).m_94144_("minecraft:zombie");
        field(1).m_94144_("40");
        // With -1 in the third field the first SAVE writes nothing, so no row for the zombie
        // appears.
        field(2).m_94144_("-1");
        // The size toggle moves off INHERIT, which is saved as size_variants true.
        click("SIZE: INHERIT");
        click("SAVE");
        assertTrue(widgets("minecraft:zombie").isEmpty());
        // Blanking that field lets the second SAVE add one row, and the blank leaves
        // natural_defense out of the entry.
        field(2).m_94144_("");
        click("SAVE");
        try {
            assertEquals(1, widgets("minecraft:zombie").size());
            Path file = FMLPaths.CONFIGDIR.get().resolve("iron_and_blood/entity_stats.json");
            // The entry is found by its entity id in the entries array, so other entries in the
            // file do not matter.
            JsonObject entry = JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("entries")
                    .asList().stream().map(element -> element.getAsJsonObject())
                    .filter(json -> json.get("entity").getAsString().equals("minecraft:zombie")).findFirst().orElseThrow();
            assertEquals(40.0D, entry.get("max_health").getAsDouble());
            assertTrue(entry.get("size_variants").getAsBoolean());
            assertFalse(entry.has("natural_defense"));
            // LOAD fills the form back from what now resolves for the id.
            field(1).m_94144_("");
            click("LOAD");
            assertEquals("40", field(1).m_94155_());
        } finally {
            // DELETE removes the entry even when an assertion fails, so the file is left as
            // before.
            click("DELETE");
        }
        assertTrue(widgets("minecraft:zombie").isEmpty());
        click("BACK");
        assertInstanceOf(ObviLinConfigScreen.class, screen());
    }

    /** The picker's rows that can be clicked, after typing the filter. */
    List<String> pickerRows(String filter) {
        // The filter goes into the picker's only text field; rows are the other active widgets
        // except BACK, by label.
        assertInstanceOf(ItemSelectorPickerScreen.class, screen());
        field(0).m_94144_(filter);
        return screen().m_6702_().stream().filter(child -> child instanceof AbstractWidget widget && widget.f_93623_
                && !(child instanceof EditBox)).map(child -> ((AbstractWidget) child).m_6035_().getString())
                .filter(label -> !label.equals("BACK")).toList();
    }

    @Test
    void weaponsButtonWritesAndReparsesWeaponOverrides() {
        // The first tooltip line before any override, compared again after Delete.
        String lethality = ClientDisplayTest.tooltip(Items.f_42383_).get(0);
        List<? extends String> before = List.copyOf(ObviLinConfig.WEAPON_DAMAGE_OVERRIDES.get());
        openConfig();
        click("WEAPONS");
        click("Browse Items");
        // A fragment of the id narrows the picker to the one matching item, and picking it returns
        // to the editor with the id filled in.
        assertEquals(List.of("minecraft:iron_sword"), pickerRows("iron_sw"));
        click("minecraft:iron_sword");
        assertInstanceOf(WeaponDamageOverridesScreen.class, screen());
        assertEquals("minecraft:iron_sword", field(0).m_94155_());
        field(1).m_94144_("7");
        click("Save");
        try {
            List<? extends String> entries = ObviLinConfig.WEAPON_DAMAGE_OVERRIDES.get();
            // Save appends one entry at the end and leaves the earlier ones as they were.
            assertEquals(before, entries.subList(0, entries.size() - 1));
            String saved = entries.get(entries.size() - 1);
            // Stored as id, lethality, a number the editor filled in and the category, separated
            // by bars; only the third field's digits are checked.
            assertTrue(saved.matches("minecraft:iron_sword\\|7\\|[0-9.]+\\|category=sword"), saved);
            // The tooltip shows the new lethality at once, so the list is read again on save.
            assertEquals("Lethality: 7", ClientDisplayTest.tooltip(Items.f_42383_).get(0));
        } finally {
            click("Delete");
        }
        // Delete removes exactly the added entry, and the tooltip goes back to its earlier line.
        assertEquals(before, ObviLinConfig.WEAPON_DAMAGE_OVERRIDES.get());
        assertEquals(lethality, ClientDisplayTest.tooltip(Items.f_42383_).get(0));
    }

    @Test
    void armorButtonWritesAndReparsesArmorOverridesThroughThePicker() {
        List<String> before = List.copyOf(ObviLinConfig.ARMOR_DEFENSE_OVERRIDES.get());
        openConfig();
        click("ARMOR");
        click("BROWSE TAGS");
        // The tag browser lists only entries starting with #, and an unmatched filter gives no
        // rows.
        assertTrue(pickerRows("").stream().allMatch(row -> row.startsWith("#")));
        assertEquals(List.of(), pickerRows("no such tag"));
        click("BACK");
        click("BROWSE ITEMS");
        // Filtering for air lists nothing, and the item filter matches ids regardless of case.
        assertEquals(List.of(), pickerRows("minecraft:air"));
        assertEquals(List.of("minecraft:iron_chestplate"), pickerRows("IRON_CHEST"));
        click("minecraft:iron_chestplate");
        assertInstanceOf(ArmorDefenseOverridesScreen.class, screen());
        field(1).m_94144_("15");
        field(2).m_94144_("heavy");
        // The response toggle is clicked once, and the saved entry carries response=mail.
        click("RESPONSE: HARD");
        click("SAVE");
        // With heavy in the third field SAVE is refused and the list is unchanged; blanked, the
        // same form saves.
        assertEquals(before, ObviLinConfig.ARMOR_DEFENSE_OVERRIDES.get());
        field(2).m_94144_("");
        click("SAVE");
        try {
            List<String> entries = List.copyOf(ObviLinConfig.ARMOR_DEFENSE_OVERRIDES.get());
            assertEquals(before, entries.subList(0, entries.size() - 1));
            assertEquals("minecraft:iron_chestplate|15|response=mail", entries.get(entries.size() - 1));
            assertEquals("Defense: 15", ClientDisplayTest.tooltip(Items.f_42469_).get(0));
        } finally {
            click("DELETE");
        }
        assertEquals(before, ObviLinConfig.ARMOR_DEFENSE_OVERRIDES.get());
    }

    /** At the game's default window (the stand-in's, 427x240) and at 1920x1080 (480x270) every control of each editor fits and none covers another. */
    @Test
    void editorsFitTheDefaultAndFullHdWindows() {
        // The client window's own GUI size, then 480x270, the GUI size of a 1920x1080 window.
        int[][] sizes = {{game.client.m_91268_().m_85445_(), game.client.m_91268_().m_85446_()}, {480, 270}};
        for (String editor : List.of("ENTITIES", "WEAPONS", "ARMOR")) {
            openConfig();
            click(editor);
            for (int[] size : sizes) {
                screen().m_6575_(game.client, size[0], size[1]);
                // Every child is cast to a widget, so a child of another kind fails the test.
                List<AbstractWidget> all = screen().m_6702_().stream().map(AbstractWidget.class::cast).toList();
                for (AbstractWidget a : all) {
                    String where = editor + " " + size[0] + "x" + size[1] + " " + a.m_6035_().getString();
                    // Each widget must lie fully inside the screen.
                    assertTrue(a.m_252754_() >= 0 && a.m_252907_() >= 0 && a.m_252754_() + a.m_5711_() <= size[0]
                            && a.m_252907_() + a.m_93694_() <= size[1], where);
                    for (AbstractWidget b : all)
                        assertTrue(a == b || a.m_252754_() >= b.m_252754_() + b.m_5711_() || b.m_252754_() >= a.m_252754_() + a.m_5711_()
                                || a.m_252907_() >= b.m_252907_() + b.m_93694_() || b.m_252907_() >= a.m_252907_() + a.m_93694_(),
                                where + " on " + b.m_6035_().getString());
                }
            }
        }
    }
}
