/*
 * Checks that a string holds only ASCII digits and fits in an int: "007" passes, while "-1", ""
 * and "2147483648" fail.
 */
package com.zennovel.funearn.util;

public class FormatUtil {

    /**
     * 是否为纯数字且在int范围内
     */
    public static boolean isNumeric(String str) {
        if (str == null || !str.matches("[0-9]+")) {
            return false;
        }
        try {
            Integer.parseInt(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
