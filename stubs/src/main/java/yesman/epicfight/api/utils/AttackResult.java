// Stand-in for Epic Fight's yesman.epicfight.api.utils.AttackResult: the result types of a hit.
package yesman.epicfight.api.utils;

public class AttackResult {
    public enum ResultType {
        SUCCESS, BLOCKED
    }
}
