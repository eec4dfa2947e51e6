/*
 * A mob effect that is always in the harmful category and varies only by its colour.
 */
package com.obvilin.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class ObviLinMobEffect extends MobEffect {
    public ObviLinMobEffect(int color) {
        super(MobEffectCategory.HARMFUL, color);
    }
}
