// Stand-in for the host's com.mojang.blaze3d.platform.InputConstants: only the members that the mod calls.
package com.mojang.blaze3d.platform;

/** GLFW key codes. */
public class InputConstants {
    public static final int KEY_RETURN = 257;
    public static final int KEY_NUMPADENTER = 335;
}
