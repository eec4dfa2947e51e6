/*
 * Kinds of combat feedback; the client handler picks one effect per constant.
 */
package com.obvilin.network;

public enum CombatFeedbackType {
    ATTACK,
    RECEIVED,
    GUARD,
    BLEEDING
}
