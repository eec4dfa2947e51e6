package com.obvilin.api;

/**
 * How the target met the hit. SHIELD is an item that can shield-block and GUARD is a native weapon
 * guard; both take no HP damage, only stamina.
 */
public enum BlockType {
    NONE,
    SHIELD,
    GUARD
}
