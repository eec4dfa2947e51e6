// Stand-in for the host's net.minecraft.world.item.enchantment.Enchantments: only the members that the mod calls.
package net.minecraft.world.item.enchantment;

public final class Enchantments {
    private Enchantments() {
    }

    /** QUICK_CHARGE */
    public static final Enchantment f_44960_ = new Enchantment();

    /** Host: MOB_LOOTING, read by the death flow from the killer's main hand. */
    public static final Enchantment f_44982_ = new Enchantment();
}
