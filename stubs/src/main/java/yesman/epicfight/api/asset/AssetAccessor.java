// Stand-in for Epic Fight's yesman.epicfight.api.asset.AssetAccessor: only what Iron & Blood reaches.
package yesman.epicfight.api.asset;

/** The handle of an animation asset; animators play and stop animations by it. */
public interface AssetAccessor<A> {
    A get();
}
