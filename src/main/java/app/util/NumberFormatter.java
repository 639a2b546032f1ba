/*
 * Turns a keypad expression into a number, and a number into display text. evaluate strips the
 * stored separators with unformatNumber, then rewrites keypad signs and open brackets in
 * calculate. It evaluates the result with exp4j, using the operators and functions declared here,
 * and formats it with formatNumber. Every step reads the separators and the digit limit from
 * preferences, so the same settings govern both input and output. formatNumberPlain shows stored
 * numbers back, and the last helpers count substrings, colour the status bar and format dates.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Function;
import net.objecthunter.exp4j.operator.Operator;

import org.talneno.arity.BigDecimalUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.qualeren.calculator.plus.R;

import prefs.StringPrefs;

/**
 * Evaluates a column's expression and formats numbers with the stored separators.
 */
public class NumberFormatter {

    /**
     * exp4j keeps one operator per symbol, and its "-" serves unary minus too, so binary minus is
     * handed over under this symbol of its own.
     */
    private static final Operator SUBTRACT = new Operator("~", 2, true, Operator.PRECEDENCE_SUBTRACTION) {
        @Override
        public double apply(double... args) {
            return BigDecimalUtils.subtract(args[0], args[1]);
        }
    };

    /**
     * Postfix, and binding tighter than "^": "50%" is 0.5 and "2^50%" is 2^0.5.
     */
    private static final Operator PERCENT = new Operator("%", 1, true, Operator.PRECEDENCE_POWER + 1) {
        @Override
        public double apply(double... args) {
            return args[0] / 100;
        }
    };

    /**
     * Only whole n from 0 up; anything else gives NaN. Past 170 the result is infinite.
     */
    private static final Operator FACTORIAL = new Operator("!", 1, true, Operator.PRECEDENCE_POWER + 1) {
        @Override
        public double apply(double... args) {
            double n = args[0];
            if (n < 0 || n != Math.floor(n)) {
                return Double.NaN;
            }
            if (n > 170) {
                return Double.POSITIVE_INFINITY;
            }
            // 5! multiplies 2, 3, 4 and 5 into 120; 0! and 1! skip the loop and give 1.
            double result = 1;
            for (int i = 2; i <= n; i++) {
                result *= i;
            }
            return result;
        }
    };

    private static final Function LN = new Function("ln") {
        @Override
        public double apply(double... args) {
            return Math.log(args[0]);
        }
    };

    /**
     * Replaces exp4j's own "log", which is the natural logarithm.
     */
    private static final Function LOG = new Function("log") {
        @Override
        public double apply(double... args) {
            return Math.log10(args[0]);
        }
    };

    private static final Function ASINH = new Function("asinh") {
        @Override
        public double apply(double... args) {
            double x = args[0];
            return Math.log(x + Math.sqrt(x * x + 1));
        }
    };

    private static final Function ACOSH = new Function("acosh") {
        @Override
        public double apply(double... args) {
            double x = args[0];
            // Below 1 the square root or the logarithm is NaN, which evaluate reports as an error.
            return Math.log(x + Math.sqrt(x * x - 1));
        }
    };

    private static final Function ATANH = new Function("atanh") {
        @Override
        public double apply(double... args) {
            double x = args[0];
            // At 1 or -1 the result is infinite and past them it is NaN; evaluate turns both into
            // the error text.
            return 0.5 * Math.log((1 + x) / (1 - x));
        }
    };

    /**
     * Degree mode: sin, cos and tan of an angle in degrees; asin, acos and atan give degrees.
     */
    private static final Function SIND = new Function("sind") {
        @Override
        public double apply(double... args) {
            return Math.sin(Math.toRadians(args[0]));
        }
    };

    private static final Function COSD = new Function("cosd") {
        @Override
        public double apply(double... args) {
            return Math.cos(Math.toRadians(args[0]));
        }
    };

    private static final Function TAND = new Function("tand") {
        @Override
        public double apply(double... args) {
            // tand(90) gives a very large finite number, not an error, because 90 degrees in
            // radians is not exact.
            return Math.tan(Math.toRadians(args[0]));
        }
    };

    private static final Function ASIND = new Function("asind") {
        @Override
        public double apply(double... args) {
            return Math.toDegrees(Math.asin(args[0]));
        }
    };

    private static final Function ACOSD = new Function("acosd") {
        @Override
        public double apply(double... args) {
            return Math.toDegrees(Math.acos(args[0]));
        }
    };

    private static final Function ATAND = new Function("atand") {
        @Override
        public double apply(double... args) {
            return Math.toDegrees(Math.atan(args[0]));
        }
    };

    /**
     * Returns the pair (raw value, shown text). The raw value is plain text that
     * Double.parseDouble reads back, such as "2468" or "0.2". An expression that does not
     * evaluate, or gives NaN or an infinite value, gives raw "" and the error text.
     */
    public static StringPair evaluate(Context context, String expression) {
        try {
            // Separators are stripped first, so that exp4j sees plain decimals such as 1234.5.
            double value = calculate(unformatNumber(context, expression));
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                return new StringPair("", context.getString(R.string.error));
            }
            // String.valueOf keeps the double's shortest form: 2468.0 becomes "2468", and 1.0E20
            // becomes "100000000000000000000" with no exponent.
            String raw = new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
            return new StringPair(raw, formatNumber(context, value));
        } catch (Exception e) {
            return new StringPair("", context.getString(R.string.error));
        }
    }

    /**
     * Takes the expression with '.' as decimal separator and no grouping. The keypad's signs
     * become exp4j's, and brackets left open are closed.
     */
    private static double calculate(String expression) {
        // "³√" is replaced before "√" and "³"; in the other order, "³√8" would turn into
        // "^3sqrt8".
        String expr = expression.replace("×", "*")
                .replace("÷", "/")
                .replace("\u00B3√", "cbrt")
                .replace("√", "sqrt")
                .replace("\u00B2", "^2")
                .replace("\u00B3", "^3")
                // After a number, exp4j would read "e" as the exponent of that number.
                .replaceAll("(?<=[0-9.])e", "*e");
        // A surplus of ")" gives a negative count, and then nothing is appended.
        int open = countOccurrences(expr, "(") - countOccurrences(expr, ")");
        StringBuilder sb = new StringBuilder();
        // 0 marks the start, so a leading minus stays unary.
        char previous = 0;
        for (int i = 0; i < expr.length(); i++) {
            char c = expr.charAt(i);
            // A minus after an operand (a number, a constant, ")", "!" or "%") is binary.
            if (c == '-' && (Character.isLetterOrDigit(previous) || previous == '.' || previous == ')'
                    || previous == '!' || previous == '%')) {
                // "5-3" becomes "5~3", while "-3" and "2*-3" keep their unary "-".
                sb.append('~');
            } else {
                sb.append(c);
            }
            // Spaces are skipped, so the minus in "5 - 3" is still read as binary.
            if (!Character.isWhitespace(c)) {
                previous = c;
            }
        }
        for (int i = 0; i < open; i++) {
            sb.append(')');
        }
        // For example, "(2+3" arrives here as "(2+3)" and gives 5.
        return new ExpressionBuilder(sb.toString())
                .operator(SUBTRACT, PERCENT, FACTORIAL)
                .functions(LN, LOG, ASINH, ACOSH, ATANH, SIND, COSD, TAND, ASIND, ACOSD, ATAND)
                .build()
                .evaluate();
    }

    /**
     * Grouped with the stored thousand separator, with the stored decimal separator and at most
     * getMaxFractionDigits fraction digits, rounded half up. No exponent, no trailing zeros.
     */
    public static String formatNumber(Context context, double number) {
        int maxFractionDigits = getMaxFractionDigits(context);
        // Built from the decimal text rather than the double's binary value, so that rounding sees
        // the digits as shown: with roundUp 2, 2.345 becomes 2.35.
        BigDecimal value = new BigDecimal(String.valueOf(number)).setScale(maxFractionDigits, RoundingMode.HALF_UP);
        return format(context, value, maxFractionDigits);
    }

    /**
     * Same separators and grouping as formatNumber, with every fraction digit the double holds.
     */
    public static String formatNumberPlain(Context context, double number) {
        BigDecimal value = new BigDecimal(String.valueOf(number)).stripTrailingZeros();
        // Scale is floored at 0: 1200.0 strips to 1.2E+3 with scale -2, so 0 fraction digits are
        // allowed.
        return format(context, value, Math.max(value.scale(), 0));
    }

    private static String format(Context context, BigDecimal value, int maxFractionDigits) {
        // Starting from US symbols keeps the other symbols fixed, whatever default locale
        // LocaleWrapper has set.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setDecimalSeparator(NumberFormatHelper.getDecimalSeparator(context).charAt(0));
        // The NUL char stands for no grouping.
        char thousandSeparator = NumberFormatHelper.getThousandSeparator(context).charAt(0);
        if (thousandSeparator != 0) {
            symbols.setGroupingSeparator(thousandSeparator);
        }
        // The pattern groups by three and sets no minimum fraction digits, so trailing zeros are
        // dropped: 2.50 shows as "2.5".
        DecimalFormat decimalFormat = new DecimalFormat("#,##0", symbols);
        decimalFormat.setGroupingUsed(thousandSeparator != 0);
        decimalFormat.setMaximumFractionDigits(maxFractionDigits);
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return decimalFormat.format(value);
    }

    /**
     * A shown number back to one Double.parseDouble reads: the thousand separator dropped, the
     * decimal separator turned into '.'.
     */
    public static String unformatNumber(Context context, String text) {
        String thousandSeparator = NumberFormatHelper.getThousandSeparator(context);
        // The thousand separator goes first. With "." for thousands and "," for decimals,
        // "1.234,5" becomes "1234,5" and then "1234.5"; the other order would drop the decimal
        // point.
        if (thousandSeparator.charAt(0) != 0) {
            text = text.replace(thousandSeparator, "");
        }
        return text.replace(NumberFormatHelper.getDecimalSeparator(context), ".");
    }

    /**
     * The "roundUp" setting.
     */
    public static int getMaxFractionDigits(Context context) {
        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        return Integer.parseInt(StringPrefs.getString(context, "roundUp", "10"));
    }

    /**
     * Counts without overlap, scanning on past each match: "((" holds two "(", and "aaa" holds one
     * "aa".
     */
    public static int countOccurrences(String text, String part) {
        int count = 0;
        int index = text.indexOf(part);
        while (index != -1) {
            count++;
            index = text.indexOf(part, index + part.length());
        }
        return count;
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // The flag lets the window draw the system bar background; without it the colour has no
        // effect.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(color);
    }

    public static String formatDate(long millis, String pattern) {
        // Locale.US keeps the digits and names in the pattern independent of the chosen language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
