// Stand-in for the host's net.minecraft.world.entity.ai.navigation.PathNavigation: only the members that the mod calls.
package net.minecraft.world.entity.ai.navigation;

/** No path finding here: a mob never has a path, so stopping only records that it was asked to stop. */
public class PathNavigation {
    private int stopRequests;

    public void m_26573_() {
        stopRequests++;
    }

    @Override
    public String toString() {
        return "PathNavigation[stops=" + stopRequests + "]";
    }
}
