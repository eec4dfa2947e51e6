// Stand-in for Epic Fight's yesman.epicfight.api.utils.math.ValueModifier: only what Iron & Blood reaches.
package yesman.epicfight.api.utils.math;

/** A change to a value; a setter replaces it. */
public class ValueModifier {
    private final float set;

    private ValueModifier(float set) {
        this.set = set;
    }

    public static ValueModifier setter(float value) {
        return new ValueModifier(value);
    }

    public float apply(float value) {
        return set;
    }
}
