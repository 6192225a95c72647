/*
 * Operation flags whose codes are powers of two from 1 to 8192, so several fit in one int: OPEN |
 * REFRES gives 2 | 8 = 10.
 */
package com.syrotro.gris.enums;

public enum EnumOperationType {
    EMPTY(1),
    OPEN(2),
    CLOSE(4),
    REFRES(8),
    COMFIRM(16),
    TODO(32),
    DONE(64),
    AUTO(128),
    MAIN_FUNCTION_ACTIVITY(256),
    RESET_FILTER(512),
    CLEAN_SEARCH_TEXT(1024),
    OPEN_FILTER_VIEW(2048),
    CLOSE_FILTER_VIEW(4096),
    CALL_ON_CLICK_FILTER(8192);

    private int code;

    public int getCode() {
        return code;
    }

    EnumOperationType(int code){
        this.code = code;
    }
}
