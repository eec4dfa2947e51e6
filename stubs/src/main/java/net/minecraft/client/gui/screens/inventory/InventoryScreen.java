// Stand-in for the host's net.minecraft.client.gui.screens.inventory.InventoryScreen: only the members that the mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The player's inventory: a 176x166 panel centred on the screen. */
public class InventoryScreen extends Screen {
    public InventoryScreen(Player player) {
        super(Component.m_237115_("container.crafting"));
    }

    public int getGuiLeft() {
        return (f_96543_ - 176) / 2;
    }

    public int getGuiTop() {
        return (f_96544_ - 166) / 2;
    }
}
