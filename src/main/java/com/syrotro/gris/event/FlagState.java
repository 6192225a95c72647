/*
 * Pairs a state that each setState replaces with flags that addFlags only ORs in; both start at 0.
 */
package com.syrotro.gris.event;

public class FlagState {
    int state;
    int flags;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public int getFlags() {
        return flags;
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }
}
