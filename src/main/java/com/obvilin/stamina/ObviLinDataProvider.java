/*
 * Each provider owns one ObviLinData and exposes it through a single LazyOptional, for the DATA
 * capability only. NBT save and load are delegated straight to that instance.
 */
package com.obvilin.stamina;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

/**
 * Holds one entity's ObviLinData and saves it with the entity.
 */
public class ObviLinDataProvider implements ICapabilitySerializable<CompoundTag> {
    private final ObviLinData data = new ObviLinData();
    /**
     * One LazyOptional per provider, so every lookup on this entity returns the same data
     * instance.
     */
    private final LazyOptional<IObviLinData> optional = LazyOptional.of(() -> data);

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Any capability other than DATA gets an empty optional, whatever the side.
        return ObviLinCapabilities.DATA.orEmpty(cap, optional);
    }

    @Override
    public CompoundTag serializeNBT() {
        return data.serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        data.deserializeNBT(tag);
    }
}
