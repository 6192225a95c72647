/*
 * Bill filter options, each pairing a bit code with a string resource for its label. Codes are
 * distinct powers of two (1 is unused) and EMPTY is 0, so filters combine by OR: TIME_TODAY |
 * FROM_ME gives 2 | 32 = 34, and OR-ing in EMPTY changes nothing.
 */
package com.syrotro.gris.enums;

import com.syrotro.gris.R;

public enum EnumBillFilters {
    EMPTY(0, R.string.emptytext),
    TIME_TODAY(2, R.string.desc5),
    TIME_WEEK(4, R.string.desc6),
    TIME_MOUTH(8, R.string.desc7),
    TIME_3MOUTH(16, R.string.desc8),
    FROM_ME(32, R.string.desc9),
    FROM_OTHER(64, R.string.desc10),
    DONE_WORK_STATYS_DENO(128, R.string.desc11),
    DONE_WORK_STATYS_NO_DENO(256, R.string.desc12),
    WAIT_WORK_STATYS_BACK(512,R.string.desc13),
    WAIT_WORK_STATYS_URGE(1024, R.string.desc14);

    private int code;
    private int descId;

    public int getCode() {
        return this.code;
    }

    public int getDescId() {
        return this.descId;
    }

    EnumBillFilters(int code, int descId) {
        this.code = code;
        this.descId = descId;
    }
}
