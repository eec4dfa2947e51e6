// Stand-in for the host's net.minecraft.world.entity.ai.goal.GoalSelector: only the members that the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Goals by priority. Each tick stops goals that may not continue, starts goals that can run unless
 * a running goal of the same or a better priority holds one of their flags, then ticks the running ones.
 */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void m_25363_(Goal goal) {
        availableGoals.removeIf(wrapped -> {
            if (wrapped.m_26015_() != goal) {
                return false;
            }
            if (wrapped.m_7620_()) {
                goal.m_8041_();
            }
            return true;
        });
    }

    public Set<WrappedGoal> m_148105_() {
        return availableGoals;
    }

    public void m_25373_() {
        List<WrappedGoal> goals = new ArrayList<>(availableGoals);
        goals.sort(Comparator.comparingInt(WrappedGoal::m_26012_));
        for (WrappedGoal wrapped : goals) {
            if (wrapped.m_7620_() && !wrapped.m_26015_().m_8045_()) {
                wrapped.setRunning(false);
                wrapped.m_26015_().m_8041_();
            }
        }
        for (WrappedGoal wrapped : goals) {
            if (!wrapped.m_7620_() && !blocked(wrapped, goals) && wrapped.m_26015_().m_8036_()) {
                wrapped.setRunning(true);
                wrapped.m_26015_().m_8056_();
            }
        }
        for (WrappedGoal wrapped : goals) {
            if (wrapped.m_7620_()) {
                wrapped.m_26015_().m_8037_();
            }
        }
    }

    private static boolean blocked(WrappedGoal candidate, List<WrappedGoal> goals) {
        for (WrappedGoal other : goals) {
            if (other.m_7620_() && other.m_26012_() <= candidate.m_26012_()
                    && other.m_26015_().m_7684_().stream().anyMatch(candidate.m_26015_().m_7684_()::contains)) {
                return true;
            }
        }
        return false;
    }
}
