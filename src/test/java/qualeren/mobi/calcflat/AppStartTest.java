/*
 * Robolectric tests of the manifest's application start. A fresh start must store the default
 * rounding, the separators and an empty history. Data from before the step flags existed must be
 * migrated once, after which the user's later choices must be kept. A German locale must get comma
 * decimals and dot grouping, and the main screen must build its keypad with matching labels.
 */
package qualeren.mobi.calcflat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mobi.qualeren.calculator.plus.R;

/** Issue 2: the app starts under the manifest's application, which runs its first-start steps. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {


	private static SharedPreferences prefs() {
		// Robolectric creates the application before each test, so its start steps have already
		// written these values when a test body runs.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void appStartRunsFirstStartStepsAndShowsTheKeypad() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CalcFlatApplication);
		// Fresh defaults: 10 places, "." decimals, grouping code "1" and an empty history.
		assertEquals("10", prefs().getString("roundUp", null));
		assertEquals(".", prefs().getString("decimalSeparator", null));
		assertEquals("1", prefs().getString("thousandSeparator", null));
		assertEquals("", prefs().getString("key_pref_content", null));

		// setup drives the activity through create, start and resume, so the keys are laid out.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("1", text(main, R.id.btn1));
		assertEquals(".", text(main, R.id.btnDot));
		assertEquals("=", text(main, R.id.btnEqual));
		assertTrue(main.findViewById(R.id.btnEqual).isShown());
	}

	@Test
	public void olderDataIsMigratedOnceAndLaterStartsKeepTheUsersChoices() {
		CalcFlatApplication app = (CalcFlatApplication) RuntimeEnvironment.getApplication();
		// Data of a version without the step flags: a history, 3 places, a "," decimal separator.
		prefs().edit().clear().putString("key_pref_content", "[{}]").putString("roundUp", "3")
				.putString("decimalSeparator", ",").putBoolean("initDecimalSeparator", true).commit();
		app.onCreate();
		assertEquals("", prefs().getString("key_pref_content", null));
		assertEquals("10", prefs().getString("roundUp", null));
		// The stored decimal separator is kept; the locale's "," grouping clashes with it: none.
		assertEquals(",", prefs().getString("decimalSeparator", null));
		assertEquals("0", prefs().getString("thousandSeparator", null));
		// The migration drops this old key.
		assertFalse(prefs().contains("initDecimalSeparator"));

		// The next start over the same data changes none of what the user then chose.
		prefs().edit().putString("key_pref_content", "[{}]").putString("roundUp", "3")
				.putString("decimalSeparator", ".").commit();
		app.onCreate();
		assertEquals("[{}]", prefs().getString("key_pref_content", null));
		assertEquals("3", prefs().getString("roundUp", null));
		assertEquals(".", prefs().getString("decimalSeparator", null));
		assertEquals("0", prefs().getString("thousandSeparator", null));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void aGermanDeviceGetsCommaDecimalsAndDotGrouping() {
		assertEquals(",", prefs().getString("decimalSeparator", null));
		assertEquals("2", prefs().getString("thousandSeparator", null));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The decimal key shows the stored decimal separator.
		assertEquals(",", text(main, R.id.btnDot));
	}
}
