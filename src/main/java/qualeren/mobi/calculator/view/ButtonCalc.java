/*
 * Button that styles itself from saved preferences. Each constructor reads the font index and size
 * index as strings and parses them. It then sets a pixel text size from FontHelper's button-one
 * size table and applies a typeface from a shared static cache. The cache is keyed by font index,
 * so all buttons with the same font share one Typeface, loaded from assets once.
 */
package qualeren.mobi.calculator.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.Button;

import app.util.FontHelper;

import prefs.StringPrefs;

public class ButtonCalc extends Button {
	/**
	 * Shared by every ButtonCalc and ButtonCalcTwo through loadTypeface and kept for the life of
	 * the process, one entry per font index.
	 */
	private static SparseArray<Typeface> typefaceCache = new SparseArray<>();
	private int fontType;
	private int fontSizeIndex;
	private String value;

	public ButtonCalc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A stored preference that is not an integer makes parseInt throw NumberFormatException,
		// so the button cannot be constructed.
		fontType = Integer.parseInt(StringPrefs.getString(getContext(), "font", "0"));
		fontSizeIndex = Integer.parseInt(StringPrefs.getString(getContext(), "buttonFontSize", "1"));
		// Set kích thước chữ
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(FontHelper.buttonOneTextSizes.get(fontSizeIndex)));
		// Set font chữ
		setTypeface(loadTypeface(context, fontType));
	}

	/**
	 * Returns the cached Typeface for fontType, or on first use creates it from the asset path at
	 * that index in FontHelper.fontPaths and stores it.
	 */
	public static Typeface loadTypeface(Context context, int fontType) {
		AssetManager assetManager = context.getAssets();
		if (typefaceCache.get(fontType) == null) {
			Typeface typeface = Typeface.createFromAsset(assetManager,
					(String) FontHelper.fontPaths.get(fontType));
			typefaceCache.put(fontType, typeface);
			return typeface;
		} else {
			return typefaceCache.get(fontType);
		}
	}

	/**
	 * Value string kept apart from the displayed text; it stays null until setValue is called.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public ButtonCalc(Context context, AttributeSet attrs) {
		super(context, attrs);
		fontType = Integer.parseInt(StringPrefs.getString(getContext(), "font", "0"));
		fontSizeIndex = Integer.parseInt(StringPrefs.getString(getContext(), "buttonFontSize", "1"));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(FontHelper.buttonOneTextSizes.get(fontSizeIndex)));
		setTypeface(loadTypeface(context, fontType));
	}

	public ButtonCalc(Context context) {
		super(context);
		fontType = Integer.parseInt(StringPrefs.getString(getContext(), "font", "0"));
		fontSizeIndex = Integer.parseInt(StringPrefs.getString(getContext(), "buttonFontSize", "1"));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(FontHelper.buttonOneTextSizes.get(fontSizeIndex)));
		setTypeface(loadTypeface(context, fontType));
	}
}
