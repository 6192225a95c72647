/*
 * Accumulates bits by OR, with no way to clear them; hasMask leaves the check to
 * HttpHelper.hasFlag.
 */
package com.syrotro.gris.event;

import com.syrotro.gris.HttpHelper;

public class FlagMask {
    private int mask;

    public void addMask(int mask) {
        this.mask |= mask;
    }

    public boolean hasMask(int mask) {
        return HttpHelper.hasFlag(this.mask, mask);
    }
}
