/*
 * Derives decimal and grouping separators from a Locale's number symbols, saves them as
 * preferences and reads them back. The grouping separator is stored as a code from "0" to "4",
 * made by separatorCode and decoded by separatorCharFromCode. The decimal separator is stored as
 * the character itself.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public abstract class NumberFormatHelper {
    public static void saveThousandSeparator(Context context, Locale locale) {
        try {
            DecimalFormat formatter = createFormat(context, locale);
            DecimalFormatSymbols formatSymbols = formatter.getDecimalFormatSymbols();

            // Compared with the stored decimal separator, not the locale's, so a stored ","
            // against a locale grouping of "," saves "0". Empty stored text makes charAt throw,
            // and nothing is saved.
            char decSepChar = getDecimalSeparator(context).charAt(0);
            char thousandsChar = formatSymbols.getGroupingSeparator();
            String thousandsCode = separatorCode(thousandsChar, decSepChar);
            PreferenceHelper.getInstance().putString("thousandSeparator", thousandsCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void saveDecimalAndThousandSeparators(Context context, Locale locale) {
        try {
            DecimalFormat formatter = createFormat(context, locale);
            DecimalFormatSymbols formatSymbols = formatter.getDecimalFormatSymbols();
            Log.e("locale", "" + locale.getDisplayLanguage());
            // For Locale.GERMANY this reads "," and ".", saving "," as the decimal separator and
            // code "2".
            char decSepChar = formatSymbols.getDecimalSeparator();
            char groupingSepChar = formatSymbols.getGroupingSeparator();

            PreferenceHelper.getInstance().putString("decimalSeparator", String.valueOf(decSepChar));

            String localeGroupingTextCode = separatorCode(groupingSepChar, decSepChar);

            PreferenceHelper.getInstance().putString("thousandSeparator", localeGroupingTextCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Callers read only the symbols. The pattern gets one "#" per fraction digit, so 3 from
     * NumberFormatter.getMaxFractionDigits builds "#,###,##0.###".
     */
    private static DecimalFormat createFormat(Context context, Locale locale) {
        int precision = NumberFormatter.getMaxFractionDigits(context);
        StringBuilder formatPattern = new StringBuilder("#,###,##0.");

        for (int i = 0; i < precision; i++) {
            formatPattern.append("#");
        }

        DecimalFormat formatter = new DecimalFormat(formatPattern.toString());
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        formatter.setDecimalFormatSymbols(symbols);
        return formatter;
    }


    public static String getDecimalSeparator(Context context) {
        return PreferenceHelper.getInstance().getString("decimalSeparator", ".");
    }

    /**
     * "0" and any unknown code give char 0, so getThousandSeparator then returns a one-character
     * string holding U+0000, not an empty string.
     */
    public static char separatorCharFromCode(String code) {
        switch (code) {
            case "1":
                return ',';
            case "2":
                return '.';
            case "3":
                return '\'';
            case "4":
                return '\u202f';
            default:
                return 0;
        }
    }

    public static String getThousandSeparator(Context context) {
        String pref = PreferenceHelper.getInstance().getString("thousandSeparator", "1");
        return String.valueOf(separatorCharFromCode(pref));
    }

    /**
     * Three kinds of space all map to "4", which decodes to U+202F, so a plain space comes back as
     * a narrow no-break space. A grouping equal to the decimal separator, or any unlisted
     * character, gives "0".
     */
    private static String separatorCode(char groupingSepChar, char decSepChar) {
        if (groupingSepChar == decSepChar) {
            return "0";
        } else if (groupingSepChar == ' ' || groupingSepChar == '\u00a0' || groupingSepChar == '\u202f') {
            return "4";
        } else if (groupingSepChar == '\'') {
            return "3";
        } else if (groupingSepChar == ',') {
            return "1";
        } else if (groupingSepChar == '.') {
            return "2";
        }
        return "0";
    }
}
