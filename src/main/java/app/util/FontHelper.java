/*
 * Supplies font and text-size settings: static tables built once at class load, preference-driven
 * lookups of the number text size and the current typeface, and a fixed reordering of four font
 * indexes. The size getters read a level and turn its dimension resource into pixels. The typeface
 * getters load a font file from the app assets on every call. The static tables and the switch
 * statements hold their data separately, so a change to one does not reach the other.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.SparseIntArray;

import mobi.qualeren.calculator.plus.R;

import prefs.StringPrefs;

public abstract class FontHelper {
    /**
     * Fourteen asset paths keyed 0 to 13. Key 0 holds the Lato file, so key n holds the same file
     * that the typeface switches below load for case n minus 1.
     */
    public static SparseArray fontPaths = new SparseArray<>();
    /**
     * Maps four positions to the same values mapFontIndex computes: 0 to 0, 1 to 2, 2 to 1 and 3
     * to 3.
     */
    public static SparseIntArray fontOrder = new SparseIntArray();
    /**
     * The three size tables map levels 0 to 3 (small, normal, large, huge) to dimension resource
     * ids, not pixel values. Resources.getDimensionPixelSize turns an id into pixels.
     */
    public static SparseIntArray buttonOneTextSizes = new SparseIntArray();
    public static SparseIntArray buttonTwoTextSizes = new SparseIntArray();
    public static SparseIntArray numberTextSizes = new SparseIntArray();

    static {
        fontPaths.put(0, "fonts/Lato-Regular.ttf");
        fontPaths.put(1, "fonts/Roboto-Regular.ttf");
        fontPaths.put(2, "fonts/Roboto-Light.ttf");
        fontPaths.put(3, "fonts/CaviarDreams.ttf");
        fontPaths.put(4, "fonts/BebasNeue.otf");
        fontPaths.put(5, "fonts/Calculator.ttf");
        fontPaths.put(6, "fonts/KGMissKindergarten.ttf");
        fontPaths.put(7, "fonts/DevilBreezeMedium.ttf");
        fontPaths.put(8, "fonts/Gabrielle.ttf");
        fontPaths.put(9, "fonts/harryp.ttf");
        fontPaths.put(10, "fonts/SquareaRegular.ttf");
        fontPaths.put(11, "fonts/rounded_sans_serif_7.ttf");
        fontPaths.put(12, "fonts/KGManhattanScript.ttf");
        fontPaths.put(13, "fonts/HipsterishFontNormal.ttf");

        fontOrder.put(0, 0);
        fontOrder.put(1, 2);
        fontOrder.put(2, 1);
        fontOrder.put(3, 3);

        buttonOneTextSizes.put(0, R.dimen.button_one_text_size_small);
        buttonOneTextSizes.put(1, R.dimen.button_one_text_size_normal);
        buttonOneTextSizes.put(2, R.dimen.button_one_text_size_large);
        buttonOneTextSizes.put(3, R.dimen.button_one_text_size_huge);

        buttonTwoTextSizes.put(0, R.dimen.button_two_text_size_small);
        buttonTwoTextSizes.put(1, R.dimen.button_two_text_size_normal);
        buttonTwoTextSizes.put(2, R.dimen.button_two_text_size_large);
        buttonTwoTextSizes.put(3, R.dimen.button_two_text_size_huge);

        numberTextSizes.put(0, R.dimen.text_size_number_small);
        numberTextSizes.put(1, R.dimen.text_size_number_normal);
        numberTextSizes.put(2, R.dimen.text_size_number_large);
        numberTextSizes.put(3, R.dimen.text_size_number_huge);
    }

    /**
     * Reads the level from the "fontSize" string preference, defaulting to "1" (normal).
     * Integer.parseInt throws NumberFormatException for non-numeric text. Any number other than 0,
     * 1 or 2 falls to the huge size, so "7" and "-1" both give the huge dimension.
     */
    public static int getNumberTextSize(Context context) {
        String text = StringPrefs.getString(context, "fontSize", "1");
        int level = Integer.parseInt(text);
        Resources resources = context.getResources();
        if (level == 0) { // small
            return resources.getDimensionPixelSize(R.dimen.text_size_number_small);
        } else if (level == 1) { // normal
            return resources.getDimensionPixelSize(R.dimen.text_size_number_normal);
        } else if (level == 2) { // large
            return resources.getDimensionPixelSize(R.dimen.text_size_number_large);
        } else { // huge
            return resources.getDimensionPixelSize(R.dimen.text_size_number_huge);
        }
    }

    /**
     * The same level-to-size mapping as getNumberTextSize, but for a level passed in, so 3 and any
     * unknown level give the huge size.
     */
    public static int getNumberTextSizeAt(Context context, int level) {
        Resources resources = context.getResources();
        if (level == 0) { // small
            return resources.getDimensionPixelSize(R.dimen.text_size_number_small);
        } else if (level == 1) { // normal
            return resources.getDimensionPixelSize(R.dimen.text_size_number_normal);
        } else if (level == 2) { // large
            return resources.getDimensionPixelSize(R.dimen.text_size_number_large);
        } else { // huge
            return resources.getDimensionPixelSize(R.dimen.text_size_number_huge);
        }
    }

    /**
     * Swaps 1 and 2 and keeps 0 and 3. Any other index, whether negative or above 3, maps to 3, so
     * 5 becomes 3.
     */
    public static int mapFontIndex(Context context, int index) {
        if (index == 0) {
            return 0;
        } else if (index == 1) {
            return 2;
        } else if (index == 2) {
            return 1;
        } else {
            return 3;
        }
    }

    /**
     * Reads the font index from the "font" string preference, defaulting to "0", which loads
     * Roboto-Regular here. Each call creates a new Typeface from the asset file with no caching. A
     * non-numeric preference throws NumberFormatException.
     */
    public static Typeface getCurrentTypeface(Context context) {
        String text = StringPrefs.getString(context, "font", "0");
        int index = Integer.parseInt(text);
        switch (index) {
            case 0:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            case 1:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            case 2:
                return Typeface.createFromAsset(context.getAssets(), "fonts/CaviarDreams.ttf");
            case 3:
                return Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue.otf");
            case 4:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Calculator.ttf");
            case 5:
                return Typeface.createFromAsset(context.getAssets(), "fonts/KGMissKindergarten.ttf");
            case 6:
                return Typeface.createFromAsset(context.getAssets(), "fonts/DevilBreezeMedium.ttf");
            case 7:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Gabrielle.ttf");
            case 8:
                return Typeface.createFromAsset(context.getAssets(), "fonts/harryp.ttf");
            case 9:
                return Typeface.createFromAsset(context.getAssets(), "fonts/SquareaRegular.ttf");
            case 10:
                return Typeface.createFromAsset(context.getAssets(), "fonts/rounded_sans_serif_7.ttf");
            case 11:
                return Typeface.createFromAsset(context.getAssets(), "fonts/KGManhattanScript.ttf");
            case 12:
                return Typeface.createFromAsset(context.getAssets(), "fonts/HipsterishFontNormal.ttf");
            case 13:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        }
        // Indexes outside 0 to 13 fall through to null, so callers must cope with a missing
        // typeface.
        return null;
    }

    /**
     * The same index-to-file mapping as getCurrentTypeface, for an index passed in. Case 13 loads
     * the Lato file that fontPaths stores under key 0.
     */
    public static Typeface getTypeface(Context context, int index) {
        switch (index) {
            case 0:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            case 1:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            case 2:
                return Typeface.createFromAsset(context.getAssets(), "fonts/CaviarDreams.ttf");
            case 3:
                return Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue.otf");
            case 4:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Calculator.ttf");
            case 5:
                return Typeface.createFromAsset(context.getAssets(), "fonts/KGMissKindergarten.ttf");
            case 6:
                return Typeface.createFromAsset(context.getAssets(), "fonts/DevilBreezeMedium.ttf");
            case 7:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Gabrielle.ttf");
            case 8:
                return Typeface.createFromAsset(context.getAssets(), "fonts/harryp.ttf");
            case 9:
                return Typeface.createFromAsset(context.getAssets(), "fonts/SquareaRegular.ttf");
            case 10:
                return Typeface.createFromAsset(context.getAssets(), "fonts/rounded_sans_serif_7.ttf");
            case 11:
                return Typeface.createFromAsset(context.getAssets(), "fonts/KGManhattanScript.ttf");
            case 12:
                return Typeface.createFromAsset(context.getAssets(), "fonts/HipsterishFontNormal.ttf");
            case 13:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
        }
        return null;
    }
}
