package com.obvilin.body;

/**
 * Per-thread nesting depth of food-tick regeneration. The context is active
 * while at least one food tick has begun and not yet ended.
 */
public final class NaturalRegenerationContext {
	private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

	private NaturalRegenerationContext() {
	}

	public static boolean isActive() {
		return DEPTH.get() > 0;
	}

	public static void beginFoodTick() {
		DEPTH.set(DEPTH.get() + 1);
	}

	/**
	 * The thread-local is removed at zero, so an unmatched end resets the depth to zero instead of
	 * going negative.
	 */
	public static void endFoodTick() {
		int next = DEPTH.get() - 1;
		if (next <= 0) {
			DEPTH.remove();
		} else {
			DEPTH.set(next);
		}
	}
}
