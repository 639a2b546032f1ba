/*
 * Opens the real settings screen, taps its preference rows and dialog entries, then checks the
 * stored preference strings and a fresh MainActivity that reads them. fragment() builds one
 * SettingsActivity lazily and reuses it. A test clears that field to force a rebuild when rows
 * must be redrawn from stored values. tap() either toggles a check row or clicks a list row and
 * returns the latest dialog; choose() clicks an entry in that dialog, and pick() chains the two.
 * Every UI step drains the main looper, and cells() flattens a calculator column into "a|b|c"
 * text.
 */
package qualeren.mobi.calcflat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemVibrator;

import java.util.Locale;

import app.util.LocaleHelper;
import mobi.qualeren.calculator.plus.R;
import qualeren.mobi.calculator.view.ButtonCalc;
import qualeren.mobi.calculator.view.ScrollViewColumn;

/** Issue 5: each setting chosen on the real settings screen, and the main screen that follows it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Built on first use by fragment(); setting it back to null makes the next call build a new
	 * activity.
	 */
	private SettingsActivity settings;


	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Both settings fragments live in this one activity, found by their container id.
	 */
	private PreferenceFragment fragment(int id) {
		if (settings == null) {
			settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		}
		return (PreferenceFragment) settings.getFragmentManager().findFragmentById(id);
	}

	/** The preference's row as the fragment's list draws it, and its position there. */
	private static View row(PreferenceFragment f, String key, int[] position) {
		Preference pref = f.findPreference(key);
		ListView list = f.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Compares by identity, because the list's items are the fragment's own Preference
			// objects. The position goes back through the one-element array because the method
			// already returns the view.
			if (list.getItemAtPosition(i) == pref) {
				position[0] = i;
				// Returns a new view built by the adapter, not the on-screen child, so it shows
				// the preference's current state.
				return list.getAdapter().getView(i, null, list);
			}
		}
		// Reached only when the key is not in the list; the error message is the key.
		throw new AssertionError(key);
	}

	private static String summary(PreferenceFragment f, String key) {
		return ((TextView) row(f, key, new int[1]).findViewById(R.id.sum)).getText().toString();
	}

	/** Taps the row: a check row toggles itself, any other row goes to the list's item click. */
	private static Dialog tap(PreferenceFragment f, String key) {
		int[] position = new int[1];
		View row = row(f, key, position);
		ListView list = f.getView().findViewById(android.R.id.list);
		// Check rows contain an R.id.Item view whose click toggles the value. Other rows have none
		// and are clicked through the list, the way a user tap reaches the preference.
		if (row.findViewById(R.id.Item) != null) {
			row.findViewById(R.id.Item).performClick();
		} else {
			list.performItemClick(row, position[0], list.getItemIdAtPosition(position[0]));
		}
		idle();
		// Returns the latest dialog even when this tap opened none, so the result can be an older
		// dialog or null.
		return ShadowDialog.getLatestDialog();
	}

	private static View dialogRow(Dialog dialog, int i) {
		ListView rows = dialog.findViewById(R.id.listView);
		return rows.getAdapter().getView(i, null, rows);
	}

	/**
	 * Returns -1 when no radio button in the dialog is checked.
	 */
	private static int checkedRow(Dialog dialog) {
		ListView rows = dialog.findViewById(R.id.listView);
		for (int i = 0; i < rows.getCount(); i++) {
			if (((RadioButton) dialogRow(dialog, i).findViewById(R.id.rad)).isChecked()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Clicks entry i with a freshly built view and id 0, then drains the looper so the choice is
	 * stored before the caller reads it.
	 */
	private static void choose(Dialog dialog, int i) {
		((ListView) dialog.findViewById(R.id.listView)).performItemClick(dialogRow(dialog, i), i, 0);
		idle();
	}

	private void pick(int fragmentId, String key, int i) {
		choose(tap(fragment(fragmentId), key), i);
	}

	private static MainActivity main(Intent intent) {
		// A null intent is allowed; main(null) builds the activity with Robolectric's default
		// intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return main;
	}

	private static void press(Activity activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
			idle();
		}
	}

	private static String cells(MainActivity main, int index) {
		// Each child of scrollViewRow is one calculation column, with index 0 the first.
		ScrollViewColumn column = (ScrollViewColumn) main.scrollViewRow.getViewAt(index);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < column.getCountView(); i++) {
			// Joins the cells with '|' and trims each one, so an entry of 1 ÷ 0 = gives
			// "1|÷|0|=|Fehler"; no separator goes before the first cell.
			sb.append(i == 0 ? "" : "|").append(((TextView) column.getViewAt(i)).getText().toString().trim());
		}
		return sb.toString();
	}

	private static String menuTitle(MainActivity main, int i) {
		// Opens the drawer first, so the menu list is populated before row i is built from its
		// adapter.
		press(main, R.id.menuMain);
		ListView menu = main.findViewById(R.id.listViewDrawer);
		return ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.textMenuTitle)).getText()
				.toString();
	}

	@Test
	public void languageIsStoredAndTheMainScreenRestartsInIt() {
		Dialog dialog = tap(fragment(R.id.fragmentSetting), "language");
		// With no language stored, row 0 is checked.
		assertEquals(0, checkedRow(dialog));
		assertEquals("Deutsch", ((TextView) dialogRow(dialog, 2).findViewById(R.id.text)).getText().toString());
		// Choosing row 2 stores "2", finishes settings and starts MainActivity again, which then
		// uses the German locale.
		choose(dialog, 2);
		assertEquals("2", prefs().getString("language", null));
		assertTrue(settings.isFinishing());

		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		MainActivity main = main(restart);
		assertEquals("de", LocaleHelper.getInstance().getLocale().getLanguage());
		assertEquals("Einstellungen", menuTitle(main, 0));
		press(main, R.id.btn1, R.id.btnDiv, R.id.btn0, R.id.btnEqual);
		// 1 ÷ 0 yields the error text in German, showing that results as well as menus follow the
		// new locale.
		assertEquals("1|÷|0|=|Fehler", cells(main, 0));
	}

	/** Issue 11: the Language row names the chosen language, and the system label once that is chosen again. */
	@Test
	public void languageRowNamesTheChosenLanguage() {
		// Clearing the field after each pick makes the summary come from a newly built settings
		// screen that loads the stored value.
		pick(R.id.fragmentSetting, "language", 2);
		settings = null;
		assertEquals("Deutsch", summary(fragment(R.id.fragmentSetting), "language"));
		pick(R.id.fragmentSetting, "language", 0);
		settings = null;
		String shown = summary(fragment(R.id.fragmentSetting), "language");
		// Choosing row 0 again shows the default-language label instead of a language name.
		assertEquals(settings.getString(R.string.default_language), shown);
	}

	/**
	 * Runs with a German system locale and no stored language: the row shows the German label for
	 * the system language, and the main screen follows that locale.
	 */
	@Test
	@Config(qualifiers = "de-rDE")
	public void defaultLanguageFollowsTheSystemLocale() {
		assertEquals("Systemsprache", summary(fragment(R.id.fragmentSetting), "language"));
		assertEquals("de", LocaleHelper.getInstance().getLocale().getLanguage());
		assertEquals("Einstellungen", menuTitle(main(null), 0));
	}

	/** An English system keeps its two-letter region; a language this version lacks gives English each time. */
	@Test
	public void englishSystemKeepsItsRegionAndAnUnknownLanguageFallsBackToEnglish() {
		// Built directly on the application, separate from the shared getInstance() helper.
		LocaleHelper helper = new LocaleHelper(RuntimeEnvironment.getApplication());
		// With the test's default US English system locale, the helper returns it with its region.
		assertEquals(Locale.US, helper.getLocale());
		// With "3" stored as the language, the helper returns plain "en" with no region.
		prefs().edit().putString("language", "3").commit();
		assertEquals(new Locale("en"), helper.getLocale());
		// Asked a second time, the helper must still give plain English rather than a different
		// result after the first fallback.
		assertEquals(new Locale("en"), helper.getLocale());
	}

	@Test
	public void degreeMakesSinThirtyAHalf() {
		// The default is radians; picking row 1 stores "1", switches the summary to "Degree" and
		// makes settings report RESULT_OK.
		assertEquals("Radian", summary(fragment(R.id.fragmentSetting), "trigonometric"));
		pick(R.id.fragmentSetting, "trigonometric", 1);
		assertEquals("1", prefs().getString("trigonometric", null));
		assertEquals("Degree", summary(fragment(R.id.fragmentSetting), "trigonometric"));
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		MainActivity main = main(null);
		// Switches the keypad pager to page 1 before pressing btnSin.
		main.pager.setCurrentItem(1);
		press(main, R.id.btnSin, R.id.btn3, R.id.btn0, R.id.btnEqual);
		// In degrees sin 30 is exactly 0.5, which radians would not give.
		assertEquals("sin(|30|)|=|0.5", cells(main, 0));
	}

	/** The row the list itself shows for the preference. */
	private static View shown(PreferenceFragment f, String key) {
		int[] at = new int[1];
		row(f, key, at);
		ListView list = f.getView().findViewById(android.R.id.list);
		// Child views are indexed from the first visible position, so subtracting it turns the
		// adapter position into the on-screen child.
		return list.getChildAt(at[0] - list.getFirstVisiblePosition());
	}

	/** Issue 10: the rows the list shows take a changed value at once, after the window lays out again. */
	@Test
	public void changedRowsShowTheirNewValuesAtOnce() {
		PreferenceFragment f = fragment(R.id.fragmentSetting);
		tap(f, "haptic");
		pick(R.id.fragmentSetting, "trigonometric", 1);
		((ListView) f.getView().findViewById(android.R.id.list)).setSelection(2);
		// After the selection moves, measuring and laying out the decor at its current size makes
		// the list rebind its visible rows. The checks then read the children actually shown, not
		// adapter-made copies.
		View decor = settings.getWindow().getDecorView();
		decor.measure(MeasureSpec.makeMeasureSpec(decor.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(decor.getHeight(), MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
		// haptic was tapped once from its unchecked default, so its shown check box must now be
		// checked.
		assertTrue(((CheckBox) shown(f, "haptic").findViewById(R.id.check)).isChecked());
		assertEquals("Degree", ((TextView) shown(f, "trigonometric").findViewById(R.id.sum)).getText().toString());
	}

	@Test
	public void twoPlacesRoundTenThirds() {
		// Row 2 stores "2" decimal places, so 10 ÷ 3 = 3.333… is shown as 3.33.
		pick(R.id.fragmentSetting, "roundUp", 2);
		assertEquals("2", prefs().getString("roundUp", null));
		MainActivity main = main(null);
		press(main, R.id.btn1, R.id.btn0, R.id.btnDiv, R.id.btn3, R.id.btnEqual);
		assertEquals("10|÷|3|=|3.33", cells(main, 0));
	}

	@Test
	public void commaDecimalSeparatorChangesTheDotKeyAndResults() {
		// The thousand separator is changed to "3" first, so the comma picked next no longer
		// clashes; results then group with an apostrophe.
		pick(R.id.fragmentSetting, "thousandSeparator", 3);
		pick(R.id.fragmentSetting, "decimalSeparator", 1);
		assertEquals(",", prefs().getString("decimalSeparator", null));
		assertEquals("3", prefs().getString("thousandSeparator", null));

		MainActivity main = main(null);
		assertEquals(",", ((TextView) main.findViewById(R.id.btnDot)).getText().toString());
		press(main, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btnDot, R.id.btn5, R.id.btnDiv, R.id.btn2,
				R.id.btnEqual);
		// Types 1234,5 with the comma key and divides by 2, giving 617,25, shown with comma
		// decimals and apostrophe grouping.
		assertEquals("1'234,5|÷|2|=|617,25", cells(main, 0));
	}

	@Test
	public void separatorClashWarnsAndKeepsTheOldValueBothWays() {
		String warning = RuntimeEnvironment.getApplication().getString(R.string.waring_separator);
		// With the stored defaults, a comma as decimal separator clashes with the comma thousand
		// separator, so a warning toast appears and "." is kept.
		pick(R.id.fragmentSetting, "decimalSeparator", 1);
		assertEquals(warning, ShadowToast.getTextOfLatestToast());
		assertEquals(".", prefs().getString("decimalSeparator", null));

		// Clears the recorded toast so the second warning is known to come from the second pick.
		ShadowToast.reset();
		// Row 2 for thousands clashes with the decimal separator that was kept, so it is refused
		// and "1" stays stored.
		pick(R.id.fragmentSetting, "thousandSeparator", 2);
		assertEquals(warning, ShadowToast.getTextOfLatestToast());
		assertEquals("1", prefs().getString("thousandSeparator", null));
		assertEquals(".", summary(fragment(R.id.fragmentSetting), "decimalSeparator"));
		assertEquals("Comma (,)", summary(fragment(R.id.fragmentSetting), "thousandSeparator"));
	}

	/** Robolectric records only the one-argument haptic call; the keypad makes the two-argument one. */
	@Implements(className = "android.os.SystemVibrator", isInAndroidSdk = false)
	public static class Haptics extends ShadowSystemVibrator {
		/**
		 * Effect passed in the most recent haptic call; it stays -1 until a keypad press performs
		 * haptic feedback.
		 */
		static int last = -1;

		@Implementation
		protected void performHapticFeedback(int effect, boolean always, String reason, boolean fromIme) {
			// Records only the effect and ignores the other arguments.
			last = effect;
		}
	}

	@Test
	@Config(shadows = Haptics.class)
	public void switchesAreStoredAndTheMainScreenFollowsThem() {
		// Types 7 = and pauses, so one column exists before saving is turned off.
		ActivityController<MainActivity> before = Robolectric.buildActivity(MainActivity.class).setup();
		press(before.get(), R.id.btn7, R.id.btnEqual);
		before.pause();

		// Each tap toggles a check row: haptic and animation go on, and alwaysSave goes off.
		tap(fragment(R.id.fragmentSetting), "haptic");
		tap(fragment(R.id.fragmentSetting), "alwaysSave");
		tap(fragment(R.id.fragmentSetting), "animation");
		assertTrue(prefs().getBoolean("haptic", false));
		assertFalse(prefs().getBoolean("alwaysSave", true));
		assertTrue(prefs().getBoolean("animation", false));

		MainActivity main = main(null);
		// With alwaysSave off, the earlier column is not restored, so the new screen starts with
		// no columns.
		assertEquals(0, main.scrollViewRow.getCountView());
		press(main, R.id.btn2, R.id.btnEqual);
		// A keypad press gives VIRTUAL_KEY feedback once haptic is on.
		assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, Haptics.last);
		// Child 2 of the first column is the result cell after 2 and =; with animation on, it has
		// a recorded animation.
		View result = ((ScrollViewColumn) main.scrollViewRow.getViewAt(0)).getViewAt(2);
		assertFalse(shadowOf(result).getAnimations().isEmpty());
	}

	@Test
	public void displayListsAreStoredAndTheMainScreenRestartsWithThem() {
		MainActivity main = main(null);
		press(main, R.id.menuMain);
		ListView menu = main.findViewById(R.id.listViewDrawer);
		// Drawer row 0 starts settings for a result with request code 101, and the settings
		// activity is built from that same intent.
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(101, request.requestCode);
		settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();

		String[] keys = {"fontSize", "buttonFontSize", "fontStyle", "font"};
		// stored holds the row checked before the change for each key, and chosen holds the row
		// picked. After each choice, the reopened dialog must check the chosen row.
		int[] stored = {1, 1, 0, 0};
		int[] chosen = {2, 3, 1, 4};
		for (int i = 0; i < keys.length; i++) {
			Dialog dialog = tap(fragment(R.id.fragmentSettingDisplay), keys[i]);
			// The key is the assertion message, so a failure names the preference.
			assertEquals(keys[i], stored[i], checkedRow(dialog));
			choose(dialog, chosen[i]);
			assertEquals(String.valueOf(chosen[i]), prefs().getString(keys[i], null));
			assertEquals(keys[i], chosen[i], checkedRow(tap(fragment(R.id.fragmentSettingDisplay), keys[i])));
		}
		assertEquals("Large", summary(fragment(R.id.fragmentSettingDisplay), "fontSize"));

		// Passes the settings result back to main, which finishes and starts itself again.
		shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(), null);
		assertTrue(main.isFinishing());
		MainActivity restarted = main(shadowOf(main).getNextStartedActivity());
		press(restarted, R.id.btn8);
		TextView number = (TextView) ((ScrollViewColumn) restarted.scrollViewRow.getViewAt(0)).getViewAt(0);
		// The restarted screen must use the large number size, italic numbers and the huge key
		// text size.
		assertEquals(restarted.getResources().getDimensionPixelSize(R.dimen.text_size_number_large),
				number.getTextSize(), 0);
		assertEquals(Typeface.ITALIC, number.getTypeface().getStyle());
		TextView key = restarted.findViewById(R.id.btn8);
		assertEquals(restarted.getResources().getDimensionPixelSize(R.dimen.button_one_text_size_huge),
				key.getTextSize(), 0);
		// assertSame requires loadTypeface to return the very Typeface object the key uses, not
		// just an equal one.
		assertSame(ButtonCalc.loadTypeface(restarted, 4), key.getTypeface());
	}

	@Test
	public void translateRowOpensTheTranslationPage() {
		// The translate row opens a view intent to the URL in R.string.url_translate rather than a
		// dialog.
		tap(fragment(R.id.fragmentSetting), "translate");
		Intent open = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(settings.getString(R.string.url_translate), open.getDataString());
	}
}
