/*
 * Treats only null or zero-length strings as empty; "  " is not empty.
 */
package com.evsaria.padorderdishmanager.common;

/**
 * 字符串工具
 */
public class StringUtils {

    /** null 或 "" */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
