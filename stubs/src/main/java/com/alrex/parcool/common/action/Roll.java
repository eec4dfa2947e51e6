// Stand-in for ParCool's Roll action: its name (Iron & Blood prices actions by simple class name) and its length.
package com.alrex.parcool.common.action;

/** A roll lasts half a second. */
public class Roll extends Action {
    @Override
    protected int lasts() {
        return 10;
    }
}
