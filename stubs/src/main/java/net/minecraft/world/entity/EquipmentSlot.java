// Stand-in for the host's net.minecraft.world.entity.EquipmentSlot: only the members that the mod calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND(false, "mainhand"),
    OFFHAND(false, "offhand"),
    FEET(true, "feet"),
    LEGS(true, "legs"),
    CHEST(true, "chest"),
    HEAD(true, "head");

    private final boolean armor;
    private final String name;

    EquipmentSlot(boolean armor, String name) {
        this.armor = armor;
        this.name = name;
    }

    public String m_20751_() {
        return name;
    }

    public boolean m_254934_() {
        return armor;
    }
}
