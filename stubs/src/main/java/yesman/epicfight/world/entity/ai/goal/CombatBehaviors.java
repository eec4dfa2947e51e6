// Stand-in for Epic Fight's yesman.epicfight.world.entity.ai.goal.CombatBehaviors: only what Iron & Blood reaches.
package yesman.epicfight.world.entity.ai.goal;

import java.util.List;
import yesman.epicfight.api.animation.types.AttackAnimation;
import yesman.epicfight.api.asset.AssetAccessor;

/**
 * A mob's attack patterns: series of attack animations played in turn. The current series
 * (-1: none chosen) plays its next behaviour each attack; a finished series loops and hands over.
 */
public class CombatBehaviors {
    private final List<BehaviorSeries> behaviorSeriesList;
    private int currentBehaviorPointer = -1;

    public CombatBehaviors(List<BehaviorSeries> behaviorSeriesList) {
        this.behaviorSeriesList = behaviorSeriesList;
    }

    /** The next attack to play. */
    public AssetAccessor<AttackAnimation> nextBehavior() {
        if (currentBehaviorPointer < 0) currentBehaviorPointer = 0;
        BehaviorSeries series = behaviorSeriesList.get(currentBehaviorPointer);
        AssetAccessor<AttackAnimation> behavior = series.behaviors.get(series.nextBehaviorPointer++);
        if (series.nextBehaviorPointer >= series.behaviors.size()) {
            series.nextBehaviorPointer = 0;
            series.loopFinished = true;
            currentBehaviorPointer = (currentBehaviorPointer + 1) % behaviorSeriesList.size();
        }
        return behavior;
    }

    public static class BehaviorSeries {
        private final List<AssetAccessor<AttackAnimation>> behaviors;
        private int nextBehaviorPointer;
        private boolean loopFinished;

        public BehaviorSeries(List<AssetAccessor<AttackAnimation>> behaviors) {
            this.behaviors = behaviors;
        }
    }
}
