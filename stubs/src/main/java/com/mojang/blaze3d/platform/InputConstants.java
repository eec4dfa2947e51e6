// Stand-in for the host's com.mojang.blaze3d.platform.InputConstants: only the members that the mod calls.
package com.mojang.blaze3d.platform;

public class InputConstants {
}
