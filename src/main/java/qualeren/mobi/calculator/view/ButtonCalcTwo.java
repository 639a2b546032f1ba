/*
 * Button variant that applies the same font preference as ButtonCalc and reuses that class's
 * static typeface cache. Its pixel text size comes from FontHelper's button-two table, looked up
 * with the same saved size index, so both button kinds grow or shrink together while keeping their
 * own sizes.
 */
package qualeren.mobi.calculator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import app.util.FontHelper;

import prefs.StringPrefs;

public class ButtonCalcTwo extends Button {
	private int fontType;
	private String value;
	private int fontSizeIndex;
	public ButtonCalcTwo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		fontType = Integer.parseInt(StringPrefs.getString(getContext(), "font", "0"));
		// The defaults "0" and "1" apply only when a preference is absent. A non-numeric stored
		// value makes parseInt throw, and the constructor fails.
		fontSizeIndex = Integer.parseInt(StringPrefs.getString(getContext(), "buttonFontSize", "1"));
		// Set font chữ
		setTypeface(ButtonCalc.loadTypeface(context, fontType));
		// Set kích thước chữ
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(FontHelper.buttonTwoTextSizes.get(fontSizeIndex)));
	}

	public ButtonCalcTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		fontType = Integer.parseInt(StringPrefs.getString(getContext(), "font", "0"));
		fontSizeIndex = Integer.parseInt(StringPrefs.getString(getContext(), "buttonFontSize", "1"));
		setTypeface(ButtonCalc.loadTypeface(context, fontType));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(FontHelper.buttonTwoTextSizes.get(fontSizeIndex)));
	}

	public ButtonCalcTwo(Context context) {
		super(context);
		fontType = Integer.parseInt(StringPrefs.getString(getContext(), "font", "0"));
		fontSizeIndex = Integer.parseInt(StringPrefs.getString(getContext(), "buttonFontSize", "1"));
		setTypeface(ButtonCalc.loadTypeface(context, fontType));
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(FontHelper.buttonTwoTextSizes.get(fontSizeIndex)));
	}

	/**
	 * Separate value string, null until setValue runs and not tied to the button's text.
	 */
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
