/*
 * Reports whether particular mods are present by looking up their mod ids in Forge's ModList.
 * Every method is a stateless static check with no caching, so each call queries the list again.
 */
package com.obvilin.compat;

import net.minecraftforge.fml.ModList;

/**
 * Holds only static checks; the private constructor keeps it from being instantiated.
 */
public final class CompatManager {
    private CompatManager() {
    }

    public static boolean isEpicFightLoaded() {
        return ModList.get().isLoaded("epicfight");
    }

    public static boolean isParCoolLoaded() {
        return ModList.get().isLoaded("parcool");
    }

    public static boolean isEpicParCoolLoaded() {
        return ModList.get().isLoaded("epicparcool");
    }

    public static boolean isParagliderLoaded() {
        return ModList.get().isLoaded("paraglider");
    }

    public static boolean isEpicFightParagliderCompatLoaded() {
        return ModList.get().isLoaded("epicfightparaglidercompat");
    }

    public static boolean isBetterCombatLoaded() {
        return ModList.get().isLoaded("bettercombat");
    }

    public static boolean isEpicKnightsLoaded() {
        // Epic Knights counts as loaded under either of two mod ids, so every caller keyed on it
        // passes when either id is present.
        return ModList.get().isLoaded("magistuarmory") || ModList.get().isLoaded("epicknights");
    }

    public static boolean isLegendarySurvivalOverhaulLoaded() {
        return ModList.get().isLoaded("legendarysurvivaloverhaul");
    }

    public static boolean isThirstWasTakenLoaded() {
        return ModList.get().isLoaded("thirst");
    }

    public static boolean isTaczLoaded() {
        return ModList.get().isLoaded("tacz");
    }

    public static boolean isTinkersDevotionLoaded() {
        return ModList.get().isLoaded("tinkersdevotion");
    }

    public static boolean isTinkersEmergenceLoaded() {
        return ModList.get().isLoaded("tconstruct_emergence");
    }
}
