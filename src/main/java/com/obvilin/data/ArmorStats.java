package com.obvilin.data;

import com.obvilin.combat.ArmorResponse;

import java.util.OptionalDouble;

/**
 * Armor values for one item in one slot, from config, datapack armor_stats or compat tables. A
 * negative defense leaves defense to the built-in table; an empty weight leaves weight to the
 * estimate. The response is never null.
 */
public record ArmorStats(double defense, OptionalDouble weight, ArmorResponse response) {
}
