/*
 * Registers the items and one creative tab under the namespace iron_and_blood through two
 * DeferredRegisters. The three MedicalItem instances differ in stack size, durability, use time
 * and treatment type, and a plain item serves only as the tab's icon.
 */
package com.obvilin.item;

import com.obvilin.body.MedicalTreatmentType;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ObviLinItems {
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.f_256913_, "iron_and_blood");
	public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, "iron_and_blood");

	/**
	 * 100 use ticks, after which the single treatment applies in m_5922_.
	 */
	public static final RegistryObject<Item> LINEN_BANDAGE = ITEMS.register("linen_bandage",
		() -> new MedicalItem(new Item.Properties().m_41487_(16), 100, MedicalTreatmentType.LINEN));
	/**
	 * 72000 ticks give a long use window in which m_5929_ heals in pulses. The 50 durability pays
	 * for stabilizations and for every tenth pulse after the first ten.
	 */
	public static final RegistryObject<Item> CHIRURGEONS_KIT = ITEMS.register("chirurgeons_kit",
		() -> new MedicalItem(new Item.Properties().m_41487_(1).m_41503_(50), 72000,
			MedicalTreatmentType.HEALER_KIT));
	/**
	 * 70 ticks and 12 durability; the TOURNIQUET type also selects its own failure message.
	 */
	public static final RegistryObject<Item> LEATHER_TOURNIQUET = ITEMS.register("leather_tourniquet",
		() -> new MedicalItem(new Item.Properties().m_41487_(1).m_41503_(12), 70, MedicalTreatmentType.TOURNIQUET));
	public static final RegistryObject<Item> IAB_LITTLE_ICON = ITEMS.register("iab_little_icon",
		() -> new Item(new Item.Properties()));

	/**
	 * Entries appear in the order bandage, tourniquet, kit; the suppliers call get() lazily, when
	 * the tab is built.
	 */
	public static final RegistryObject<CreativeModeTab> IRON_BLOOD_TAB = CREATIVE_TABS.register("iron_blood",
		() -> CreativeModeTab.builder()
			.withTabsBefore(CreativeModeTabs.f_256797_)
			.m_257941_(Component.m_237115_("itemGroup.iron_and_blood"))
			.m_257737_(() -> IAB_LITTLE_ICON.get().m_7968_())
			.m_257501_((parameters, output) -> {
				output.m_246326_(LINEN_BANDAGE.get());
				output.m_246326_(LEATHER_TOURNIQUET.get());
				output.m_246326_(CHIRURGEONS_KIT.get());
			})
			.m_257652_());

	private ObviLinItems() {
	}
}
