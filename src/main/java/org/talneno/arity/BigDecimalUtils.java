/*
 * Subtracts two doubles by way of their decimal strings, so 0.3 - 0.1 gives 0.2 instead of
 * 0.19999999999999998; a NaN or infinite operand falls back to plain double subtraction.
 */
package org.talneno.arity;

import java.math.BigDecimal;

public class BigDecimalUtils {

    private BigDecimalUtils() {
    }

    private static BigDecimal getBigDecimalFrom(double d) {
        // String.valueOf gives the shortest decimal form, so 0.1 becomes exactly 0.1, whereas new
        // BigDecimal(double) would carry the binary error.
        return new BigDecimal(String.valueOf(d));
    }

    private static boolean isSupported(double d) {
        return !Double.isInfinite(d) && !Double.isNaN(d);
    }

    public static double subtract(double a, double b) {
        if (isSupported(a) && isSupported(b)) {
            BigDecimal bd1 = getBigDecimalFrom(a);
            BigDecimal bd2 = getBigDecimalFrom(b);
            return bd1.subtract(bd2).doubleValue();
        }

        return a - b;
    }

}
