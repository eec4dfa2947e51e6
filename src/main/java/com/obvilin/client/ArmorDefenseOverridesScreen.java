/*
 * Edits the armor defense override list stored in ObviLinConfig.ARMOR_DEFENSE_OVERRIDES. The
 * constructor copies the configured strings into entries. The left column shows them as selectable
 * rows, and the right column edits one entry through selector, defense and weight fields plus a
 * response button. Because m_7856_ builds every widget anew, field text is kept in the draft
 * strings between builds: captureForm copies the fields into the drafts, and rebuildFromDraft sets
 * useDraftOnNextInit so the next m_7856_ fills the new fields from the drafts. SAVE and DELETE
 * change entries, then persist writes the whole list back.
 */
package com.obvilin.client;

import com.obvilin.config.ObviLinConfig;
import com.obvilin.data.ArmorStatOverrideLoader;

import java.util.ArrayList;
import java.util.Collection;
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

public final class ArmorDefenseOverridesScreen extends Screen {
	private static final int PANEL_RAISED = -300211159;
	private static final int TEXT = -1906455;
	private static final int MUTED = -6838099;
	private static final int ACTIVE = -7126217;
	/**
	 * Cycle order for the response button; loadDraft accepts only these values, and anything else
	 * falls back to hard.
	 */
	private static final String[] RESPONSES = {"hard", "mail", "soft", "none", "shield"};

	private final Screen parent;
	private final List<String> entries = new ArrayList<>();
	private EditBox selectorField;
	private EditBox defenseField;
	private EditBox weightField;
	private Button responseButton;
	private String response = "hard";
	/**
	 * Index of the entry being edited, or -1 when the form describes a new entry; SAVE overwrites
	 * this index whenever it is in range.
	 */
	private int selectedIndex = -1;
	/**
	 * First list row shown; m_7856_ and the scroll handler both clamp it to 0 through
	 * entries.size() minus the visible row count.
	 */
	private int listScroll;
	private int formLeft;
	private boolean useDraftOnNextInit;
	private String selectorDraft = "";
	private String defenseDraft = "";
	private String weightDraft = "";

	public ArmorDefenseOverridesScreen(Screen parent) {
		super(Component.m_237113_("Armor Defense Overrides"));
		this.parent = parent;
		entries.addAll((Collection) ObviLinConfig.ARMOR_DEFENSE_OVERRIDES.get());
	}

	@Override
	protected void m_7856_() {
		// Skipped once after rebuildFromDraft, whose drafts already hold the values to show;
		// otherwise typed text is captured before the fields are replaced.
		if (!useDraftOnNextInit) captureForm();
		useDraftOnNextInit = false;
		int listLeft = 12;
		int listWidth = 250;
		formLeft = listLeft + listWidth + 12;
		// Example at width 480: formLeft is 274, formWidth is max(150, 188) = 188, and each browse
		// button gets max(72, 91) = 91.
		int formWidth = Math.max(150, this.f_96543_ - formLeft - 18);
		int buttonWidth = Math.max(72, (formWidth - 6) / 2);
		// On a short screen the rows close up from the footer (24 between rows, 34 where a label
		// sits between); from height 278 they sit at 66..222 as always.
		int responseY = Math.min(222, this.f_96544_ - 56);
		int weightY = Math.min(178, responseY - 34);
		int defenseY = Math.min(134, weightY - 34);
		// Example at height 200: the rows land at 144, 110, 76 and 42, and the selector field at
		// 18.
		int browseY = Math.min(90, defenseY - 34);

		selectorField = addField(formLeft, Math.min(66, browseY - 24), formWidth, 160, selectorDraft);
		m_142416_(new PanelButton(formLeft, browseY, buttonWidth, 20,
				Component.m_237113_("BROWSE ITEMS"), b -> browse(false), false, PANEL_RAISED));
		m_142416_(new PanelButton(formLeft + buttonWidth + 6, browseY, formWidth - buttonWidth - 6, 20,
				Component.m_237113_("BROWSE TAGS"), b -> browse(true), false, PANEL_RAISED));
		defenseField = addField(formLeft, defenseY, formWidth, 24, defenseDraft);
		weightField = addField(formLeft, weightY, formWidth, 24, weightDraft);
		responseButton = (Button) m_142416_(new PanelButton(formLeft, responseY, Math.min(180, formWidth), 20,
				Component.m_237113_(responseLabel()), b -> cycleResponse(), false, PANEL_RAISED));

		int footerTop = this.f_96544_ - 32;
		// SAVE, NEW and DELETE move left, under the list, where they would reach BACK.
		int footerLeft = Math.min(formLeft, this.f_96543_ - 326);
		m_142416_(new PanelButton(footerLeft, footerTop, 74, 20,
				Component.m_237113_("SAVE"), b -> saveEntry(), false, ACTIVE));
		m_142416_(new PanelButton(footerLeft + 80, footerTop, 74, 20,
				Component.m_237113_("NEW"), b -> clearForm(), false, PANEL_RAISED));
		m_142416_(new PanelButton(footerLeft + 160, footerTop, 74, 20,
				Component.m_237113_("DELETE"), b -> deleteEntry(), false, PANEL_RAISED));
		m_142416_(new PanelButton(this.f_96543_ - 86, footerTop, 74, 20,
				Component.m_237113_("BACK"), b -> m_7379_(), false, PANEL_RAISED));

		int visible = visibleSlots();
		// Example: with 10 entries and 7 visible rows, listScroll is held within 0..3.
		listScroll = Math.max(0, Math.min(listScroll, Math.max(0, entries.size() - visible)));
		for (int row = listScroll; row < Math.min(entries.size(), listScroll + visible); row++) {
			// Copied into a per-iteration local so each button's lambda selects its own row.
			int entryIndex = row;
			int y = 58 + (row - listScroll) * 20;
			m_142416_(new PanelButton(listLeft + 6, y, listWidth - 12, 18,
					Component.m_237113_(shortLabel(entries.get(row), 37)), b -> selectEntry(entryIndex),
					entryIndex == selectedIndex, PANEL_RAISED));
		}
	}

	private EditBox addField(int x, int y, int width, int max, String value) {
		EditBox box = new EditBox(f_96547_, x, y, width, 20, Component.m_237119_());
		box.m_94182_(true);
		box.m_94202_(TEXT);
		box.m_94205_(MUTED);
		box.m_94199_(max);
		box.m_94144_(value);
		return m_142416_(box);
	}

	private void browse(boolean tags) {
		// Drafts are captured before the screen switch so a later layout pass starts from the
		// typed values.
		captureForm();
		Minecraft.m_91087_().m_91152_(new ItemSelectorPickerScreen(this, tags, this::applyPickedSelector));
	}

	private void applyPickedSelector(String selector) {
		selectorDraft = selector;
		// The field may not exist yet, so the draft carries the picked value into the next layout
		// pass.
		if (selectorField != null) selectorField.m_94144_(selector);
	}

	private void selectEntry(int index) {
		if (index < 0 || index >= entries.size()) return;
		selectedIndex = index;
		loadDraft(entries.get(index));
		rebuildFromDraft();
	}

	/** Entries have the form {@code selector|defense|key=value|...}. */
	private void loadDraft(String entry) {
		// Example: minecraft:iron_chestplate|6|weight=2|type=MAIL gives defense 6, weight 2 and
		// response mail; limit -1 keeps empty trailing parts.
		String[] parts = entry.split("\\|", -1);
		selectorDraft = parts.length > 0 ? parts[0].trim() : "";
		defenseDraft = parts.length > 1 ? parts[1].trim() : "";
		weightDraft = "";
		response = "hard";
		for (int index = 2; index < parts.length; index++) {
			String part = parts[index].trim();
			int separator = part.indexOf('=');
			// Skips parts with no '=' or with '=' first or last, so both a key and a value are
			// present; a later duplicate key overwrites an earlier one.
			if (separator <= 0 || separator == part.length() - 1) continue;
			String key = part.substring(0, separator).trim().toLowerCase(Locale.ROOT);
			String value = part.substring(separator + 1).trim();
			if ("weight".equals(key)) weightDraft = value;
			// Either key name sets the response, but only to one of RESPONSES; any other value
			// keeps hard or an earlier valid value.
			if (("response".equals(key) || "type".equals(key)) && validResponse(value))
				response = value.toLowerCase(Locale.ROOT);
		}
	}

	private void captureForm() {
		if (selectorField != null) selectorDraft = selectorField.m_94155_();
		if (defenseField != null) defenseDraft = defenseField.m_94155_();
		if (weightField != null) weightDraft = weightField.m_94155_();
	}

	private void rebuildFromDraft() {
		useDraftOnNextInit = true;
		this.m_232761_();
	}

	private void saveEntry() {
		captureForm();
		String selector = normalizedSelector();
		Double defense = number(defenseField, false);
		Double weight = number(weightField, true);
		// Saving stops on a bad selector, a blank or invalid defense, or a weight that is filled
		// in but invalid; a blank weight is allowed and is left out of the entry.
		if (selector == null || defense == null || weight == null && !weightField.m_94155_().isBlank()) return;

		StringBuilder builder = new StringBuilder(selector)
				.append('|').append(format(defense));
		if (weight != null) builder.append("|weight=").append(format(weight));
		builder.append("|response=").append(response);
		if (selectedIndex >= 0 && selectedIndex < entries.size()) {
			entries.set(selectedIndex, builder.toString());
		} else {
			// With nothing selected, an entry with exactly the same selector is overwritten rather
			// than added, so NEW then SAVE on an existing selector adds no second entry.
			int existing = findSelector(selector);
			if (existing >= 0) {
				entries.set(existing, builder.toString());
				selectedIndex = existing;
			} else {
				entries.add(builder.toString());
				selectedIndex = entries.size() - 1;
			}
		}
		persist();
		// Reloading from the stored string shows the normalized selector and formatted numbers in
		// the rebuilt form.
		loadDraft(entries.get(selectedIndex));
		rebuildFromDraft();
	}

	private void deleteEntry() {
		if (selectedIndex < 0 || selectedIndex >= entries.size()) return;
		entries.remove(selectedIndex);
		persist();
		// Resets selectedIndex, which would otherwise point at the entry that shifted into the
		// removed slot.
		clearForm();
	}

	private void clearForm() {
		selectedIndex = -1;
		response = "hard";
		selectorDraft = "";
		defenseDraft = "";
		weightDraft = "";
		rebuildFromDraft();
	}

	private void persist() {
		// The config gets a copy, so later edits to entries reach it only through the next
		// persist; saving and reloading follow the set.
		ObviLinConfig.ARMOR_DEFENSE_OVERRIDES.set(List.copyOf(entries));
		ObviLinConfig.SPEC.save();
		ArmorStatOverrideLoader.reloadConfigOverrides();
	}

	private String normalizedSelector() {
		String value = selectorDraft.trim();
		boolean tag = value.startsWith("#");
		// A leading '#' marks a tag; it is dropped before parsing and put back on the result, so
		// "# minecraft:logs" saves as "#minecraft:logs".
		ResourceLocation id = ResourceLocation.m_135820_(tag ? value.substring(1).trim() : value);
		// Text for which m_135820_ returns null is rejected; tags pass without a registry check,
		// while item IDs must exist in ForgeRegistries.ITEMS.
		if (id == null || !tag && !ForgeRegistries.ITEMS.containsKey(id)) {
			selectorField.m_94202_(-2074033);
			return null;
		}
		selectorField.m_94202_(TEXT);
		return tag ? "#" + id : id.toString();
	}

	/**
	 * Returns null for a blank field or for a negative, non-finite or unparsable number; only the
	 * invalid cases switch the field's text color.
	 */
	private Double number(EditBox box, boolean optional) {
		if (box.m_94155_().isBlank()) {
			box.m_94202_(TEXT);
			return optional ? null : null;
		}
		try {
			double value = Double.parseDouble(box.m_94155_().trim());
			if (!Double.isFinite(value) || value < 0.0) throw new NumberFormatException();
			box.m_94202_(TEXT);
			return value;
		} catch (NumberFormatException problem) {
			box.m_94202_(-2074033);
			return null;
		}
	}

	private void cycleResponse() {
		int index = 0;
		// An unrecognized response leaves index 0, so the next press gives mail; from shield the
		// modulo wraps back to hard.
		for (int candidate = 0; candidate < RESPONSES.length; candidate++) if (RESPONSES[candidate].equals(response)) index = candidate;
		response = RESPONSES[(index + 1) % RESPONSES.length];
		responseButton.m_93666_(Component.m_237113_(responseLabel()));
	}

	private int findSelector(String selector) {
		for (int index = 0; index < entries.size(); index++) {
			String[] parts = entries.get(index).split("\\|", 2);
			if (parts.length > 0 && parts[0].trim().equals(selector)) return index;
		}
		return -1;
	}

	private int visibleSlots() {
		// Example: height 240 gives (240 - 86) / 20 = 7 rows, and the result is never fewer than
		// 1.
		return Math.max(1, (this.f_96544_ - 86) / 20);
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		// Wheel events right of the 262-pixel list column get the default handling; over the list,
		// a positive delta scrolls up one row.
		if (mouseX >= 12.0 + 250.0) return super.m_6050_(mouseX, mouseY, delta);
		// Captured first because rebuildFromDraft keeps the drafts rather than the field text.
		captureForm();
		listScroll = Math.max(0, Math.min(listScroll + (delta > 0.0 ? -1 : 1),
				Math.max(0, entries.size() - visibleSlots())));
		rebuildFromDraft();
		return true;
	}

	@Override
	public void m_7379_() {
		Minecraft.m_91087_().m_91152_(parent);
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(graphics);
		graphics.m_280137_(this.f_96547_, "Armor Defense Overrides", this.f_96543_ / 2, 16, 0xFFFFFF);
		graphics.m_280056_(this.f_96547_, "TOML ENTRIES", 18, 42, 0xFFFFFF, true);
		// Each label sits 12 pixels above its widget, so it follows the rows wherever the layout
		// placed them.
		graphics.m_280056_(this.f_96547_, "ITEM ID OR #ITEM TAG", formLeft, selectorField.m_252907_() - 12, 0xFFFFFF, true);
		graphics.m_280056_(this.f_96547_, "DEFENSE", formLeft, defenseField.m_252907_() - 12, 0xFFFFFF, true);
		graphics.m_280056_(this.f_96547_, "WEIGHT (OPTIONAL)", formLeft, weightField.m_252907_() - 12, 0xFFFFFF, true);
		graphics.m_280056_(this.f_96547_, "ARMOR RESPONSE", formLeft, responseButton.m_252907_() - 12, 0xFFFFFF, true);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	private String responseLabel() {
		return "RESPONSE: " + response.toUpperCase(Locale.ROOT);
	}

	private static boolean validResponse(String value) {
		for (String response : RESPONSES) if (response.equalsIgnoreCase(value)) return true;
		return false;
	}

	private static String format(double value) {
		// Four decimals with trailing zeros and a bare point removed: 1.5 gives 1.5, 2 gives 2,
		// and 0.00001 gives 0.
		return String.format(Locale.ROOT, "%.4f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
	}

	private static String shortLabel(String value, int maximum) {
		// Example: a 40-character entry with maximum 37 keeps its first 34 characters plus "...",
		// 37 characters in all.
		return value.length() <= maximum ? value : value.substring(0, Math.max(1, maximum - 3)) + "...";
	}

	/**
	 * When selected, a one-pixel white line is drawn along its top and bottom edges, which marks
	 * the list entry being edited.
	 */
	private static final class PanelButton extends Button {
		private final boolean selected;

		private PanelButton(int x, int y, int width, int height, Component message, OnPress action,
				boolean selected, int color) {
			super(x, y, width, height, message, action, Button.f_252438_);
			this.selected = selected;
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
