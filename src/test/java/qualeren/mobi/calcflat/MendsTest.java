/*
 * Drives the theme preview, the settings screen and the main screen under Robolectric. It checks
 * that the preview's last result shows grouped text while keeping an ungrouped raw value. It also
 * checks that the decimal separator dialog checks its radio rows from the stored preference. Tests
 * write preferences straight into the default SharedPreferences before a screen is built, so that
 * screen reads them on setup. Every step that posts work is followed by draining the main looper,
 * so the assertions see its effects.
 */
package qualeren.mobi.calcflat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model.SavedItem;
import app.util.ThemeApplier;
import mobi.qualeren.calculator.plus.R;
import qualeren.mobi.calculator.view.ScrollViewColumn;
import qualeren.mobi.calculator.view.TextResult;

/** Issue 3: the theme preview's result pair and the separator list's checked row. */
@RunWith(RobolectricTestRunner.class)
public class MendsTest {


	/**
	 * The same default preferences the app reads, so values written here are seen by any screen
	 * built afterwards.
	 */
	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static void idle() {
		// Runs every task queued on the main looper; clicks and dialogs post work there, so an
		// assertion made before this call could still see the old state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens SettingsActivity and taps the decimal separator row; returns the list in the dialog it opens. */
	private static ListView openDecimalSeparatorList() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The preference rows are the adapter items of the list inside the setting fragment, and
		// each item is a Preference, which the cast below relies on.
		ListView rows = settings.findViewById(R.id.fragmentSetting).findViewById(android.R.id.list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Calling equals on the literal means a row whose key is null does not throw. The loop
			// keeps going after a match, so every row with this key gets clicked.
			if ("decimalSeparator".equals(((Preference) rows.getAdapter().getItem(i)).getKey())) {
				rows.performItemClick(null, i, i);
			}
		}
		idle();
		// The dialog the click just opened is the latest one Robolectric recorded; its entries are
		// in R.id.listView.
		return ShadowDialog.getLatestDialog().findViewById(R.id.listView);
	}

	private static boolean checked(ListView list, int row) {
		// Builds a fresh row view from the adapter, not the on-screen child, so the radio state is
		// whatever the adapter binds for that position now.
		return ((RadioButton) list.getAdapter().getView(row, null, list).findViewById(R.id.rad)).isChecked();
	}

	@Test
	public void themePreviewCalculatesLikeTheMainScreen() {
		SavedItem theme = ThemeApplier.getThemes(RuntimeEnvironment.getApplication()).get(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeViewActivity.class)
				.putExtra("extra_theme", theme);
		ThemeViewActivity preview = Robolectric.buildActivity(ThemeViewActivity.class, intent).setup().get();
		// Presses 1, 2, 3, 4, ×, 2, =, giving 1234 × 2 = 2468; btn2 appears twice because the same
		// key is also the multiplier.
		for (int id : new int[] {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btnMul, R.id.btn2, R.id.btnEqual}) {
			preview.findViewById(id).performClick();
			idle();
		}
		ScrollViewColumn column = (ScrollViewColumn) preview.mainRow.getViewAt(0);
		TextResult result = column.getTextResultLast();
		// The shown text carries the grouping comma while getRawValue gives the plain digits;
		// checking both catches a result that formats but loses the raw number.
		assertEquals("2,468", result.getText().toString());
		assertEquals("2468", result.getRawValue());
	}

	@Test
	public void decimalSeparatorListOpensCheckedAndCommaChangesTheDotKey() {
		// A space for thousands, so that "," does not clash with it.
		prefs().edit().putString("thousandSeparator", "4").commit();
		ListView list = openDecimalSeparatorList();
		// Row 0 comes up checked and row 1 does not; row 1 is the comma, as the stored value after
		// clicking it shows.
		assertTrue(checked(list, 0));
		assertFalse(checked(list, 1));

		// Clicks row 1 with a freshly built view, position 1 and id 0; the dialog then stores ",".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		idle();
		assertEquals(",", prefs().getString("decimalSeparator", null));
		// A new MainActivity reads the stored separator on setup, so its dot key now shows the
		// comma.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(",", ((TextView) main.findViewById(R.id.btnDot)).getText().toString());
	}

	@Test
	public void aSeparatorOutsideTheListChecksNoRowAndCancelKeepsIt() {
		// A locale can give a decimal separator the list does not offer, e.g. the Arabic one.
		prefs().edit().putString("decimalSeparator", "\u066b").commit();
		ListView list = openDecimalSeparatorList();
		// Neither row is checked because the stored value matches no entry the list offers.
		assertFalse(checked(list, 0));
		assertFalse(checked(list, 1));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel must close the dialog and leave the stored value untouched.
		dialog.findViewById(R.id.btnCancel).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("\u066b", prefs().getString("decimalSeparator", null));
	}
}
