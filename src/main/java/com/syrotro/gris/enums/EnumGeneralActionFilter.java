/*
 * Single-constant enum mapping BillDetailActivity to the integer code 2.
 */
package com.syrotro.gris.enums;

public enum EnumGeneralActionFilter {
    BillDetailActivity(2);

    private int code;

    EnumGeneralActionFilter(int code){
        this.code = code;
    }

    public int getCode(){
        return code;
    }
}
