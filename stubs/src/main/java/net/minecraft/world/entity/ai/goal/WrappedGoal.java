// Stand-in for the host's net.minecraft.world.entity.ai.goal.WrappedGoal: only the members that the mod calls.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final int priority;
    private final Goal goal;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public int m_26012_() {
        return priority;
    }

    public Goal m_26015_() {
        return goal;
    }

    public boolean m_7620_() {
        return running;
    }

    void setRunning(boolean running) {
        this.running = running;
    }
}
