// Stand-in for the host's net.minecraftforge.common.capabilities.ICapabilitySerializable: only the members that the mod calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.INBTSerializable;

public interface ICapabilitySerializable<T> extends ICapabilityProvider, INBTSerializable<T> {
}
