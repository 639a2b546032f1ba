/*
 * General settings screen that loads the settings XML, registers change listeners on its list and
 * check preferences and a click listener on the translate entry, and keeps summaries in step with
 * stored values. The host activity is cached in onCreate, and both the summary helpers and
 * onPreferenceChange use it, so they depend on onCreate having run. Changing the language finishes
 * the current screen and starts MainActivity again. A separator change that would make the decimal
 * and thousand separators equal is rejected with a toast. Other list changes set RESULT_OK for the
 * caller.
 */
package qualeren.mobi.calcflat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import qualeren.mobi.view.MCheckPreference;
import qualeren.mobi.view.MListPreference;
import qualeren.mobi.view.MPreference;

import java.util.Locale;

import mobi.qualeren.calculator.plus.R;

import app.util.LocaleHelper;
import app.util.NumberFormatHelper;
import app.util.PreferenceHelper;

import prefs.StringPrefs;

public class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {


	//Preference

	private MListPreference languagePref;
	private MPreference translatePref;
	private MListPreference trigonometricPref;
	private MListPreference roundUpPref;
	private MListPreference decimalSeparatorPref;
	private MListPreference thousandSeparatorPref;
	private MCheckPreference hapticPref;
	private MCheckPreference alwaysSavePref;
	private MCheckPreference animationPref;
	private Activity activity;


	/**
	 * The language name is given in the locale's own language, and the country name in the default
	 * locale. The country is appended in parentheses only when it is non-empty and the language is
	 * not English, so every English locale shows just the language name.
	 */
	private String getLocaleName(Locale locale) {
		String nameLocal = locale.getDisplayLanguage(locale);
		String countryLocale = locale.getDisplayCountry();
		if (!TextUtils.isEmpty(countryLocale) && !"en".equals(locale.getLanguage())) {
			nameLocal = nameLocal + " (" + countryLocale + ")";
		}
		return nameLocal;
	}
	/**
	 * Entry 0 is copied unchanged, and entries from 1 on are locale codes turned into readable
	 * names. Index positions stay the same, and the resource array must have at least one entry
	 * for the index-0 copy.
	 */
	private CharSequence[] getLanguageEntries() {
		String[] entriesListLanguage = activity.getResources().getStringArray(R.array.entriesListLanguage);
		String[] languageEntries = new String[entriesListLanguage.length];
		languageEntries[0] = entriesListLanguage[0];
		for (int i = 1; i < entriesListLanguage.length; i++) {
			languageEntries[i] = getLocaleName(LocaleHelper.getInstance().toLocale(entriesListLanguage[i], true));
		}

		return languageEntries;
	}
	private void updateDecimalSeparatorSummary() {
		String separator = PreferenceHelper.getInstance().getString("decimalSeparator", ".");
		decimalSeparatorPref.setSummary(separator);
	}
	/**
	 * The stored value is an index into listThousandSeparator, so the default "1" shows the
	 * array's second entry; an index past the end throws.
	 */
	private void updateThousandSeparatorSummary() {
		int index = Integer.parseInt(PreferenceHelper.getInstance().getString("thousandSeparator", "1"));
		String[] entries = activity.getResources().getStringArray(R.array.listThousandSeparator);
		thousandSeparatorPref.setSummary(entries[index]);
	}
	/**
	 * Reads the stored language value rather than the argument: 0 shows the default-language
	 * label, and any other value shows the name of the current default Locale.
	 */
	private void updateLanguageSummary(int code) {
		if (Integer.parseInt(PreferenceHelper.getInstance().getString("language", "0")) == 0) {
			languagePref.setSummary(R.string.default_language);
		} else {
			languagePref.setSummary(getLocaleName(Locale.getDefault()));
		}

	}
	/**
	 * The code is shown as a number, so 4 shows "4".
	 */
	private void updateRoundUpSummary(int code) {
		roundUpPref.setSummary(Integer.toString(code));
	}
	/**
	 * 0 means radians; every other code shows degrees.
	 */
	private void updateTrigonometricSummary(int code) {

		if (code == 0) {
			trigonometricPref.setSummary(getString(R.string.radian));
		} else {
			trigonometricPref.setSummary(getString(R.string.degree));
		}
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		// Cached once here and reused by the helpers, the listeners and onViewCreated.
		activity = getActivity();

		//Language
		languagePref = (MListPreference) findPreference("language");
		languagePref.setEntries(getLanguageEntries());
		languagePref.setOnPreferenceChangeListener(this);
		updateLanguageSummary(Integer.parseInt(StringPrefs.getString(activity, "language", "0")));

		//Translate
		translatePref = (MPreference) getPreferenceScreen().findPreference("translate");
		translatePref.setOnPreferenceClickListener(this);

		//Trigonometric
		trigonometricPref = (MListPreference) findPreference("trigonometric");
		trigonometricPref.setOnPreferenceChangeListener(this);
		updateTrigonometricSummary(Integer.parseInt(StringPrefs.getString(activity, "trigonometric", "0")));

		//Haptic
		hapticPref = (MCheckPreference) findPreference("haptic");
		hapticPref.setOnPreferenceChangeListener(this);

		//Always Save
		alwaysSavePref = (MCheckPreference) findPreference("alwaysSave");
		alwaysSavePref.setOnPreferenceChangeListener(this);

		//Animation
		animationPref = (MCheckPreference) findPreference("animation");
		animationPref.setOnPreferenceChangeListener(this);

		//Round Up
		roundUpPref = (MListPreference) findPreference("roundUp");
		roundUpPref.setOnPreferenceChangeListener(this);
		updateRoundUpSummary(Integer.parseInt(StringPrefs.getString(activity, "roundUp", "0")));

		//Decimal Separator
		decimalSeparatorPref = (MListPreference) findPreference("decimalSeparator");
		decimalSeparatorPref.setOnPreferenceChangeListener(this);
		updateDecimalSeparatorSummary();

		//Thousand Separator
		thousandSeparatorPref = (MListPreference) findPreference("thousandSeparator");
		thousandSeparatorPref.setOnPreferenceChangeListener(this);
		updateThousandSeparatorSummary();

	}


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		if ("language".equals(preference.getKey())) {
			// setValue runs before the summary update because updateLanguageSummary reads the
			// stored value.
			languagePref.setValue(newValue.toString());
			updateLanguageSummary(Integer.parseInt(newValue.toString()));
			// Finishes the settings activity and starts MainActivity with CLEAR_TOP, which clears
			// activities above an existing MainActivity, and passes extra_restart to it.
			activity.finish();
			Intent intent = new Intent(activity, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("extra_restart", true);
			startActivity(intent);
		} else if ("trigonometric".equals(preference.getKey())) {
			trigonometricPref.setValue(newValue.toString());
			updateTrigonometricSummary(Integer.parseInt(newValue.toString()));
			activity.setResult(Activity.RESULT_OK);
		} else if ("roundUp".equals(preference.getKey())) {
			roundUpPref.setValue(newValue.toString());
			updateRoundUpSummary(Integer.parseInt(newValue.toString()));
			activity.setResult(Activity.RESULT_OK);

		} else if ("decimalSeparator".equals(preference.getKey())) {
			String value = newValue.toString();
			// The new value is checked against the current thousand separator before it is saved.
			// For example, choosing "," while thousands already use "," shows the warning and
			// returns false, so the old value stays.
			String thousandSeparatorValue = NumberFormatHelper.getThousandSeparator(activity);
			if (value.equals(thousandSeparatorValue)) {
				Toast.makeText(activity,R.string.waring_separator,Toast.LENGTH_LONG).show();
				return false;
			}
			decimalSeparatorPref.setValue(value);
			updateDecimalSeparatorSummary();
			activity.setResult(Activity.RESULT_OK);
		}
		else if ("thousandSeparator".equals(preference.getKey())) {
			// The new value is a code, so it is converted to its separator character before being
			// compared with the decimal separator; the code itself is what gets stored.
			String value = String.valueOf(NumberFormatHelper.separatorCharFromCode(newValue.toString()));
			String decimalSeparatorValue = NumberFormatHelper.getDecimalSeparator(activity);
			if (value.equals(decimalSeparatorValue)) {
				Toast.makeText(activity,R.string.waring_separator,Toast.LENGTH_LONG).show();
				return false;
			}
			thousandSeparatorPref.setValue(newValue.toString());
			updateThousandSeparatorSummary();
			activity.setResult(Activity.RESULT_OK);
		}
		// Returning true lets the framework store the value too; for the check preferences this is
		// how their values get saved.
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		if ("translate".equals(preference.getKey())) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_translate))));
		}
		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ListView listView = view.findViewById(android.R.id.list);
		listView.setDivider(getResources().getDrawable(android.R.color.transparent));
		listView.setDividerHeight(0);
		int padSide = activity.getResources().getDimensionPixelSize(R.dimen.defaultPadding);
		listView.setPaddingRelative(padSide, padSide, padSide, padSide);
		super.onViewCreated(view, savedInstanceState);
	}

}
