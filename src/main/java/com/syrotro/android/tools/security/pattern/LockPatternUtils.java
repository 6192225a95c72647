package com.syrotro.android.tools.security.pattern;

import com.syrotro.android.tools.security.pattern.LockPatternView.Cell;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a drawn pattern into the text kept in the settings and back. Each cell is one digit,
 * row * 3 + column, in the order drawn; the format must not change, since saved patterns use it.
 */
public class LockPatternUtils {

    public static String patternToString(List<Cell> pattern) {
        if (pattern == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(pattern.size());
        for (Cell cell : pattern) {
            sb.append((char) ('0' + cell.getRow() * 3 + cell.getColumn()));
        }
        return sb.toString();
    }

    public static List<Cell> stringToPattern(String string) {
        List<Cell> result = new ArrayList<Cell>();
        if (string == null) {
            return result;
        }
        for (int i = 0; i < string.length(); i++) {
            int b = string.charAt(i) - '0';
            if (b >= 0 && b < 9) {
                result.add(Cell.of(b / 3, b % 3));
            }
        }
        return result;
    }
}
