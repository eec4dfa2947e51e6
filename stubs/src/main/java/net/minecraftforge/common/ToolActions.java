// Stand-in for the host's net.minecraftforge.common.ToolActions: only the members that the mod calls.
package net.minecraftforge.common;

public class ToolActions {
    /** Blocking with a shield. */
    public static final ToolAction SHIELD_BLOCK = ToolAction.get("shield_block");
}
