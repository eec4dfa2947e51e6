// Stand-in for the host's com.mojang.logging.LogUtils: only the members that the mod calls.
package com.mojang.logging;

public class LogUtils {
}
