/*
 * Adds or multiplies through BigDecimal values built from each double's shortest decimal string,
 * so 0.1 + 0.2 gives 0.3 rather than 0.30000000000000004. The exact result is then rounded back to
 * a double.
 */
package com.evsaria.padorderdishmanager.common;

import java.math.BigDecimal;

/**
 * 精确的加法、乘法
 */
public class DoubleUtil {

    public static double add(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }
}
