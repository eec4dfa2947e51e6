// Stand-in for the host's net.minecraftforge.client.extensions.common.IClientItemExtensions: only the members that the mod calls.
package net.minecraftforge.client.extensions.common;

public interface IClientItemExtensions {
}
