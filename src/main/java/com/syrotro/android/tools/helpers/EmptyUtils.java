/*
 * Null-or-empty checks: a String counts as empty when null or zero-length, and a List when null or
 * holding no elements. A whitespace-only string is not empty.
 */
package com.syrotro.android.tools.helpers;

import java.util.List;

public class EmptyUtils {
    public static boolean isEmpty(String str){
        return (str == null || str.equals(""));
    }
    public static boolean isEmptyList(List<?> datas){
        return (datas == null || datas.isEmpty());
    }
}
