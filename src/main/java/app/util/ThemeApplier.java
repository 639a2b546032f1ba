/*
 * Maps theme numbers to styles, names and preview drawables through four parallel arrays.
 * applyTheme looks a number up in NUMBERS and sets the matching style on an activity. getThemes
 * builds one SavedItem per number for the theme list.
 */
package app.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import app.model.SavedItem;

import mobi.qualeren.calculator.plus.R;

/**
 * The themes by number. Theme 1 (AppTheme) is the default and stands in for any unknown number.
 */
public class ThemeApplier {

    /**
     * NUMBERS, STYLES, NAMES and PREVIEWS must keep the same length and order: entry i of each
     * belongs to theme NUMBERS[i].
     */
    private static final int[] NUMBERS = {1, 2, 5, 6, 7, 8, 10, 11, 12, 16};
    private static final int[] STYLES = {R.style.AppTheme, R.style.AppTheme_2, R.style.AppTheme_5, R.style.AppTheme_6,
            R.style.AppTheme_7, R.style.AppTheme_8, R.style.AppTheme_10, R.style.AppTheme_11, R.style.AppTheme_12,
            R.style.AppTheme_16};
    private static final int[] NAMES = {R.string.theme_name_1, R.string.theme_name_2, R.string.theme_name_5,
            R.string.theme_name_6, R.string.theme_name_7, R.string.theme_name_8, R.string.theme_name_10,
            R.string.theme_name_11, R.string.theme_name_12, R.string.theme_name_16};
    private static final int[] PREVIEWS = {R.drawable.theme_1, R.drawable.theme_2, R.drawable.theme_5,
            R.drawable.theme_6, R.drawable.theme_7, R.drawable.theme_8, R.drawable.theme_10, R.drawable.theme_11,
            R.drawable.theme_12, R.drawable.theme_16};

    /**
     * Call before super.onCreate, so that the layout is inflated in this theme.
     */
    public static void applyTheme(Activity activity, int index) {
        int style = R.style.AppTheme;
        // Scans the whole array. For example, 10 is at position 6 and gives AppTheme_10, while 3
        // matches nothing and AppTheme stays.
        for (int i = 0; i < NUMBERS.length; i++) {
            if (NUMBERS[i] == index) {
                style = STYLES[i];
            }
        }
        activity.setTheme(style);
    }

    /**
     * One item per theme: index is the theme number, name its name and drawableId its preview.
     */
    public static ArrayList<SavedItem> getThemes(Context context) {
        ArrayList<SavedItem> themes = new ArrayList<>();
        // Items come out in array order.
        for (int i = 0; i < NUMBERS.length; i++) {
            SavedItem item = new SavedItem();
            item.setIndex(NUMBERS[i]);
            // Names are read in the context's language at call time.
            item.setName(context.getString(NAMES[i]));
            item.setDrawableId(PREVIEWS[i]);
            themes.add(item);
        }
        return themes;
    }
}
