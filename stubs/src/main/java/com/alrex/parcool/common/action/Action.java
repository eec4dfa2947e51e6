// Stand-in for ParCool's com.alrex.parcool.common.action.Action: only what Iron & Blood reaches.
package com.alrex.parcool.common.action;

/** A move of one player; its simple class name is its name. */
public abstract class Action {
    boolean doing;
    int doingTicks;

    public boolean isDoing() {
        return doing;
    }

    /** How many ticks the action lasts once started; by default until it is stopped. */
    protected int lasts() {
        return Integer.MAX_VALUE;
    }

    /** The stamina the action takes when it starts. */
    protected int startCost() {
        return 0;
    }

    /** The stamina the action takes each tick it goes on. */
    protected int tickCost() {
        return 0;
    }
}
