// Stand-in for the host's net.minecraft.client.Options: only the members that the mod calls.
package net.minecraft.client;

public class Options {
    /** hideGui */
    public boolean f_92062_;
    /** keyInventory */
    public final KeyMapping f_92092_ = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    /** keyUse (right mouse button) */
    public final KeyMapping f_92095_ = new KeyMapping("key.use", 1, "key.categories.gameplay");
}
