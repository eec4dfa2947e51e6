/*
 * Builds every selectable id once, at construction, from the Forge item registry or its tag
 * manager, and sorts them. Each init lays out a filter box and as many fixed row buttons as the
 * screen height allows. refreshRows then maps the filtered list, starting at listScroll, onto
 * those rows, so typing, scrolling and clicking all share filterDraft, listScroll and filtered.
 * pick resolves a row through the same offset before handing the id to onPick.
 */
package com.obvilin.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.tags.ITagManager;

/**
 * Picks an item id ("ns:path") or an item tag id ("#ns:path") for the override editors. The filter
 * box narrows the sorted list to ids containing its text; clicking a row hands the selector to
 * onPick and returns to the parent, and BACK or Escape returns without a pick.
 */
public final class ItemSelectorPickerScreen extends Screen {
    private static final int TEXT = -1906455;
    private static final int MUTED = -6838099;
    private static final int LIST_TOP = 66;
    private static final int ROW_HEIGHT = 20;

    private final Screen parent;
    private final boolean tags;
    private final Consumer<String> onPick;
    private final List<String> selectors = new ArrayList<>();
    private final List<String> filtered = new ArrayList<>();
    private final List<Button> rows = new ArrayList<>();
    private EditBox filterField;
    private String filterDraft = "";
    private int listScroll;

    public ItemSelectorPickerScreen(Screen parent, boolean tags, Consumer<String> onPick) {
        super(Component.m_237113_(tags ? "Select Item Tag" : "Select Item"));
        this.parent = parent;
        this.tags = tags;
        this.onPick = onPick;
        if (tags) {
            ITagManager<Item> tagManager = ForgeRegistries.ITEMS.tags();
            if (tagManager != null) {
                // Tag ids get a leading "#" so the caller can tell them from item ids; with no tag
                // manager the list stays empty.
                tagManager.getTagNames().forEach(tag -> selectors.add("#" + tag.f_203868_()));
            }
        } else {
            for (Item item : ForgeRegistries.ITEMS.getValues()) {
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                // Air is a registered item but never a valid override target.
                if (id != null && !"minecraft:air".equals(id.toString())) selectors.add(id.toString());
            }
        }
        // A null comparator sorts the strings in natural order, so namespaces group together.
        selectors.sort(null);
    }

    @Override
    protected void m_7856_() {
        // When init runs again, the text of the old box is saved before it is replaced, so the
        // filter survives the rebuild.
        if (filterField != null) filterDraft = filterField.m_94155_();
        int width = this.f_96543_ - 24;
        filterField = new EditBox(this.f_96547_, 12, 40, width, 20, Component.m_237119_());
        filterField.m_94182_(true);
        filterField.m_94202_(TEXT);
        filterField.m_94205_(MUTED);
        filterField.m_94199_(128);
        filterField.m_94144_(filterDraft);
        // Typing only relabels the fixed rows, so the box keeps its focus.
        filterField.m_94151_(value -> {
            filterDraft = value;
            listScroll = 0;
            refreshRows();
        });
        m_142416_(filterField);

        rows.clear();
        // The row count follows the current height. Each lambda captures its own copy of the slot
        // index rather than the loop variable.
        for (int row = 0; row < visibleSlots(); row++) {
            int slot = row;
            rows.add(m_142416_(Button.m_253074_(Component.m_237119_(), button -> pick(slot))
                    .m_252987_(12, LIST_TOP + row * ROW_HEIGHT, width, ROW_HEIGHT - 2)
                    .m_253136_()));
        }
        m_142416_(Button.m_253074_(Component.m_237113_("BACK"), button -> m_7379_())
                .m_252987_(this.f_96543_ - 86, this.f_96544_ - 32, 74, 20)
                .m_253136_());
        refreshRows();
    }

    private void refreshRows() {
        // An empty or blank filter matches every id; the lowercased needle is compared without
        // ignoring case.
        String needle = filterDraft.trim().toLowerCase(Locale.ROOT);
        filtered.clear();
        for (String selector : selectors) {
            if (selector.contains(needle)) filtered.add(selector);
        }
        // The scroll is clamped so the last page stays full.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, filtered.size() - rows.size())));
        // Example: 50 matches and 10 rows with listScroll 45 clamp to 40, so rows show entries 40
        // to 49.
        for (int row = 0; row < rows.size(); row++) {
            int index = listScroll + row;
            Button button = rows.get(row);
            boolean present = index < filtered.size();
            button.m_93666_(Component.m_237113_(present ? filtered.get(index) : ""));
            // Rows past the end of the list get an empty label and are made inactive.
            button.f_93623_ = present;
        }
    }

    private void pick(int row) {
        int index = listScroll + row;
        // A click on a row with no entry behind it does nothing.
        if (index >= filtered.size()) return;
        onPick.accept(filtered.get(index));
        Minecraft.m_91087_().m_91152_(parent);
    }

    private int visibleSlots() {
        // Header and footer take 106 pixels; at least one row is always shown.
        return Math.max(1, (this.f_96544_ - LIST_TOP - 40) / ROW_HEIGHT);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // One row per wheel notch.
        listScroll += delta > 0.0 ? -1 : 1;
        refreshRows();
        return true;
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280137_(this.f_96547_, tags ? "Select Item Tag" : "Select Item", this.f_96543_ / 2, 16, 0xFFFFFF);
        graphics.m_280056_(this.f_96547_, "FILTER", 12, 28, 0xFFFFFF, true);
        // Shows how many ids match the filter out of all loaded ids.
        graphics.m_280056_(this.f_96547_, filtered.size() + " OF " + selectors.size(), 12, this.f_96544_ - 26,
                0xFFFFFF, true);
        // The widgets are drawn last, over the background and the labels.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
}
