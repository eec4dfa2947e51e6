// Stand-in for ParCool's Roll action: its name (Iron & Blood prices actions by simple class name), its length and cost.
package com.alrex.parcool.common.action;

/** A roll lasts half a second and takes 100 stamina at its start. */
public class Roll extends Action {
    @Override
    protected int lasts() {
        return 10;
    }

    @Override
    protected int startCost() {
        return 100;
    }
}
