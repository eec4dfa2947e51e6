// Stand-in for the host's net.minecraft.world.InteractionResult: only the members that the mod calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, CONSUME_PARTIAL, PASS, FAIL
}
