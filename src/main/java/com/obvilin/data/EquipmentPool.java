/*
 * Describes the equipment a mob may spawn with: two chances, weighted armor sets, weighted armor
 * layouts that pick which slots to fill, and weighted weapons. Each select method draws one entry
 * through selectWeighted, whose odds follow the entry weights, and hasArmor and hasWeapons tell
 * whether a list can be drawn from. The Builder collects entries and freezes them into immutable
 * lists, while defaultPool gives a fixed pool with both chances left as NaN.
 */
package com.obvilin.data;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public record EquipmentPool(double armorChance, double weaponChance,
                            List<ArmorSet> armorSets, List<ArmorLayout> armorLayouts,
                            List<EquipmentChoice> weapons) {
    public static EquipmentPool defaultPool() {
        // Weights are relative: these two sets are picked about 65% and 35% of the time.
        List<ArmorSet> armorSets = List.of(
                new ArmorSet(65, Items.f_42464_, Items.f_42465_, Items.f_42466_, Items.f_42467_),
                new ArmorSet(35, Items.f_42468_, Items.f_42469_, Items.f_42470_, Items.f_42471_));
        List<ArmorLayout> layouts = List.of(
                new ArmorLayout(30, EnumSet.of(EquipmentSlot.CHEST)),
                new ArmorLayout(40, EnumSet.of(EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)),
                new ArmorLayout(30, EnumSet.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET)));
        List<EquipmentChoice> weapons = List.of(
                new EquipmentChoice(65, Items.f_42383_),
                new EquipmentChoice(35, Items.f_42386_));
        return new EquipmentPool(Double.NaN, Double.NaN, armorSets, layouts, weapons);
    }

    public boolean hasArmor() { return !armorSets.isEmpty() && !armorLayouts.isEmpty(); }
    public boolean hasWeapons() { return !weapons.isEmpty(); }
    public ArmorSet selectArmorSet(RandomSource random) { return selectWeighted(armorSets, random); }
    public ArmorLayout selectArmorLayout(RandomSource random) { return selectWeighted(armorLayouts, random); }
    public EquipmentChoice selectWeapon(RandomSource random) { return selectWeighted(weapons, random); }

    /**
     * Negative weights count as zero. Example with weights 65 and 35: total 100, a roll of 70
     * becomes 5 after the first entry and -30 after the second, so the second is picked; rolls 0
     * to 64 pick the first.
     */
    private static <T extends Weighted> T selectWeighted(List<T> choices, RandomSource random) {
        int totalWeight = 0;
        for (T choice : choices) totalWeight += Math.max(0, choice.weight());
        // If every weight is zero or negative the first entry is returned; an empty list throws
        // here, so draw only when hasArmor or hasWeapons is true.
        if (totalWeight <= 0) return choices.get(0);
        int roll = random.m_188503_(totalWeight);
        for (T choice : choices) {
            roll -= Math.max(0, choice.weight());
            // A zero-weight entry is never returned while the total is positive.
            if (roll < 0) return choice;
        }
        // Only reached if the loop falls through; with the roll below a positive total the loop
        // always returns first.
        return choices.get(choices.size() - 1);
    }

    public interface Weighted { int weight(); }

    public record ArmorSet(int weight, Item head, Item chest, Item legs, Item feet) implements Weighted {
        public ItemStack stackFor(EquipmentSlot slot) {
            // Slots outside the four armor slots map to Items.f_41852_, which yields
            // ItemStack.f_41583_ instead of a new stack.
            Item item = slot == EquipmentSlot.HEAD ? head : slot == EquipmentSlot.CHEST ? chest :
                    slot == EquipmentSlot.LEGS ? legs : slot == EquipmentSlot.FEET ? feet : Items.f_41852_;
            return item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item);
        }
    }

    public record ArmorLayout(int weight, Set<EquipmentSlot> slots) implements Weighted {
        /**
         * Copies the slots into an EnumSet so later changes to the caller's set do not affect this
         * layout; EnumSet.copyOf rejects an empty set unless it is already an EnumSet.
         */
        public ArmorLayout { slots = EnumSet.copyOf(slots); }
    }

    public record EquipmentChoice(int weight, Item item) implements Weighted {
        public ItemStack stack() { return item == Items.f_41852_ ? ItemStack.f_41583_ : new ItemStack(item); }
    }

    public static final class Builder {
        /**
         * Both chances stay NaN unless set, matching defaultPool.
         */
        private double armorChance = Double.NaN;
        private double weaponChance = Double.NaN;
        private final List<ArmorSet> armorSets = new ArrayList<>();
        private final List<ArmorLayout> armorLayouts = new ArrayList<>();
        private final List<EquipmentChoice> weapons = new ArrayList<>();

        public Builder armorChance(double armorChance) { this.armorChance = armorChance; return this; }
        public Builder weaponChance(double weaponChance) { this.weaponChance = weaponChance; return this; }
        public Builder addArmorSet(ArmorSet armorSet) { armorSets.add(armorSet); return this; }
        public Builder addArmorLayout(ArmorLayout armorLayout) { armorLayouts.add(armorLayout); return this; }
        public Builder addWeapon(EquipmentChoice weapon) { weapons.add(weapon); return this; }
        /**
         * List.copyOf freezes the lists, so adding to the builder afterwards does not change a
         * pool already built.
         */
        public EquipmentPool build() { return new EquipmentPool(armorChance, weaponChance, List.copyOf(armorSets), List.copyOf(armorLayouts), List.copyOf(weapons)); }
    }
}
