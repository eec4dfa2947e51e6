// Stand-in for ParCool's FastRun action: its name (Iron & Blood prices actions by simple class name) and cost.
package com.alrex.parcool.common.action;

/** Fast running takes 5 stamina a tick. */
public class FastRun extends Action {
    @Override
    protected int tickCost() {
        return 5;
    }
}
