// Stand-in for the host's net.minecraft.client.gui.screens.inventory.InventoryScreen: only the members that the mod calls.
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen {
}
