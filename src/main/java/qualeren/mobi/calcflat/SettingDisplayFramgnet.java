/*
 * Display settings screen for four list preferences: font size, button font size, font style and
 * font. It loads them from an XML resource, registers itself as their change listener and keeps
 * each summary showing the label of the chosen option. Values are stored as strings holding
 * integer codes, and each update method maps a code to a string resource. A change stores the
 * value through setValue, refreshes the summary and sets RESULT_OK on the host activity so the
 * caller can react. onViewCreated restyles the framework list with no dividers and equal padding.
 */
package qualeren.mobi.calcflat;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListView;

import qualeren.mobi.view.MListPreferenceFont;
import qualeren.mobi.view.MListPreferenceFontSize;
import qualeren.mobi.view.MListPreferenceFontStyle;

import mobi.qualeren.calculator.plus.R;

import prefs.StringPrefs;

public class SettingDisplayFramgnet extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {


	//Preference
	private MListPreferenceFontSize fontSizePref;
	private MListPreferenceFontSize buttonFontSizePref;
	private MListPreferenceFontStyle fontStylePref;
	private MListPreferenceFont fontPref;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.display);

		//FontSize
		fontSizePref = (MListPreferenceFontSize) findPreference("fontSize");
		fontSizePref.setOnPreferenceChangeListener(this);
		// The stored code is a string, with "1" used when nothing is stored; Integer.parseInt
		// throws NumberFormatException if it is not a plain integer.
		updateFontSizeSummary(Integer.parseInt(StringPrefs.getString(getActivity(), "fontSize", "1")));

		//BtnFontSize
		buttonFontSizePref = (MListPreferenceFontSize) findPreference("buttonFontSize");
		buttonFontSizePref.setOnPreferenceChangeListener(this);
		updateButtonFontSizeSummary(Integer.parseInt(StringPrefs.getString(getActivity(), "buttonFontSize", "1")));

		//FontStyle
		fontStylePref = (MListPreferenceFontStyle) findPreference("fontStyle");
		fontStylePref.setOnPreferenceChangeListener(this);
		updateFontStyleSummary(Integer.parseInt(StringPrefs.getString(getActivity(), "fontStyle", "0")));

		//Font
		fontPref = (MListPreferenceFont) findPreference("font");
		fontPref.setOnPreferenceChangeListener(this);
		updateFontSummary(Integer.parseInt(StringPrefs.getString(getActivity(), "font", "0")));

	}


	/**
	 * Codes 0 to 13 each map to their own label; any other code leaves the existing summary
	 * untouched.
	 */
	private void updateFontSummary(int code) {

		if (code == 0) {
			fontPref.setSummary(getString(R.string.font_0));
		} else if (code == 1) {
			fontPref.setSummary(getString(R.string.font_1));
		} else if (code == 2) {
			fontPref.setSummary(getString(R.string.font_2));
		} else if (code == 3) {
			fontPref.setSummary(getString(R.string.font_3));
		} else if (code == 4) {
			fontPref.setSummary(getString(R.string.font_4));
		} else if (code == 5) {
			fontPref.setSummary(getString(R.string.font_5));
		} else if (code == 6) {
			fontPref.setSummary(getString(R.string.font_6));
		} else if (code == 7) {
			fontPref.setSummary(getString(R.string.font_7));
		} else if (code == 8) {
			fontPref.setSummary(getString(R.string.font_8));
		} else if (code == 9) {
			fontPref.setSummary(getString(R.string.font_9));
		} else if (code == 10) {
			fontPref.setSummary(getString(R.string.font_10));
		} else if (code == 11) {
			fontPref.setSummary(getString(R.string.font_11));
		} else if (code == 12) {
			fontPref.setSummary(getString(R.string.font_12));
		} else if (code == 13) {
			fontPref.setSummary(getString(R.string.font_13));
		}

	}

	/**
	 * Any code other than 0, 1 or 2 falls to bold italic, so both 3 and an out-of-range 7 show
	 * that label.
	 */
	private void updateFontStyleSummary(int code) {

		if (code == 0) {
			fontStylePref.setSummary(getString(R.string.normal));
		} else if (code == 1) {
			fontStylePref.setSummary(getString(R.string.italic));
		} else if (code == 2) {
			fontStylePref.setSummary(getString(R.string.bold));
		} else {
			fontStylePref.setSummary(getString(R.string.bold_italic));
		}

	}

	/**
	 * Codes 0, 1 and 2 have their own labels; every other value shows huge, so both 3 and -1 give
	 * huge.
	 */
	private void updateFontSizeSummary(int code) {

		if (code == 0) {
			fontSizePref.setSummary(getString(R.string.small));
		} else if (code == 1) {
			fontSizePref.setSummary(getString(R.string.normal));
		} else if (code == 2) {
			fontSizePref.setSummary(getString(R.string.large));
		} else {
			fontSizePref.setSummary(getString(R.string.huge));
		}

	}


	/**
	 * Same mapping as updateFontSizeSummary, applied to the button preference.
	 */
	private void updateButtonFontSizeSummary(int code) {

		if (code == 0) {
			buttonFontSizePref.setSummary(getString(R.string.small));
		} else if (code == 1) {
			buttonFontSizePref.setSummary(getString(R.string.normal));
		} else if (code == 2) {
			buttonFontSizePref.setSummary(getString(R.string.large));
		} else {
			buttonFontSizePref.setSummary(getString(R.string.huge));
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		if ("fontSize".equals(preference.getKey())) {
			// setValue stores the new value itself, which is needed because this method returns
			// false.
			fontSizePref.setValue(newValue.toString());
			updateFontSizeSummary(Integer.parseInt(newValue.toString()));
			// RESULT_OK tells the activity that opened the settings that a display option changed.
			getActivity().setResult(Activity.RESULT_OK);
		} else if ("buttonFontSize".equals(preference.getKey())) {
			buttonFontSizePref.setValue(newValue.toString());
			updateButtonFontSizeSummary(Integer.parseInt(newValue.toString()));
			getActivity().setResult(Activity.RESULT_OK);
		} else if ("fontStyle".equals(preference.getKey())) {
			fontStylePref.setValue(newValue.toString());
			updateFontStyleSummary(Integer.parseInt(newValue.toString()));
			getActivity().setResult(Activity.RESULT_OK);
		} else if ("font".equals(preference.getKey())) {
			fontPref.setValue(newValue.toString());
			updateFontSummary(Integer.parseInt(newValue.toString()));
			getActivity().setResult(Activity.RESULT_OK);
		}
		// Returning false stops the framework from storing the value a second time; each matching
		// branch has already stored it, and an unmatched key is not saved at all.
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// android.R.id.list is the ListView that PreferenceFragment builds; one dimension is
		// applied as padding on all four sides.
		ListView listView = view.findViewById(android.R.id.list);
		listView.setDivider(getResources().getDrawable(android.R.color.transparent));
		listView.setDividerHeight(0);
		int padSide = getResources().getDimensionPixelSize(R.dimen.defaultPadding);
		listView.setPaddingRelative(padSide, padSide, padSide, padSide);
		super.onViewCreated(view, savedInstanceState);
	}

}
