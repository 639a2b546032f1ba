/*
 * Robolectric tests that tap keys on a real MainActivity and read the tape back. The tape is
 * scrollViewRow, which holds one ScrollViewColumn per calculation, and each column holds a cell
 * view per number, operator, "=" and result. Every tap is followed by running the main looper, so
 * posted UI work lands before the next key. The tests cover typing and grouping, operator
 * replacement, bracket closing, rounding, the scientific page and degree mode across restarts,
 * constants, deleting and selecting cells, and carried results that follow edits.
 */
package qualeren.mobi.calcflat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import mobi.qualeren.calculator.plus.R;
import qualeren.mobi.calculator.view.ScrollViewColumn;
import qualeren.mobi.calculator.view.TextResult;

/**
 * Issue 4, jobs 1-6: typing, arithmetic, the scientific page, constants, editing the tape and
 * carried results, tapped on the real main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainCalculatorTest {
	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work setup posted, so the screen has settled before the first tap.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void tap(int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private ScrollViewColumn column(int index) {
		// Column 0 is the first calculation on the tape.
		return (ScrollViewColumn) activity.scrollViewRow.getViewAt(index);
	}

	/** The column's cells as shown, joined by "|". */
	private String cells(int index) {
		StringBuilder sb = new StringBuilder();
		ScrollViewColumn column = column(index);
		for (int i = 0; i < column.getCountView(); i++) {
			// trim drops any spacing around a cell's text.
			sb.append(i == 0 ? "" : "|").append(((TextView) column.getViewAt(i)).getText().toString().trim());
		}
		return sb.toString();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void typingGroupsDigitsAndReplacesALoneZero() {
		// The lone leading 0 is replaced, not extended.
		tap(R.id.btn0, R.id.btn7);
		assertEquals("7", cells(0));
		tap(R.id.btn1, R.id.btn2, R.id.btn3);
		assertEquals("7,123", cells(0));
		// The triple-zero key adds three zeros, and a second dot in the same number is ignored.
		tap(R.id.btntriple0, R.id.btnDot, R.id.btn5, R.id.btnDot);
		assertEquals("7,123,000.5", cells(0));
	}

	@Test
	public void arithmeticReplacesOperatorsClosesBracketsAndRounds() {
		// Operators typed in a row replace each other, so only ÷ stays. 1÷3 is rounded to the
		// default 10 places.
		tap(R.id.btn1, R.id.btnAdd, R.id.btnSub, R.id.btnDiv, R.id.btn3, R.id.btnEqual);
		assertEquals("1|÷|3|=|0.3333333333", cells(0));
		// The missing close bracket is added. 50% acts as 0.5 here: 2 + 3 × 0.5 = 3.5.
		tap(R.id.btnLeft, R.id.btn2, R.id.btnAdd, R.id.btn3, R.id.btnMul, R.id.btn5, R.id.btn0, R.id.btnPercent,
				R.id.btnEqual);
		assertEquals("(|2|+|3|×|50|%|)|=|3.5", cells(1));
		tap(R.id.btn5, R.id.btnDiv, R.id.btn0, R.id.btnEqual);
		// A division by zero still finishes its column, with Error as the result cell.
		assertEquals("5|÷|0|=|Error", cells(2));
	}

	@Test
	public void scientificPageFunctionsSecondAndDegrees() {
		// The eight terms are 6, 4, 4, 3, 2, 1, 8 and π, giving 28 - π = 24.8584073464 at ten
		// places.
		tap(R.id.btn3, R.id.btnFactorial, R.id.btnAdd, R.id.btnCube, R.id.btn1, R.id.btn6, R.id.btnRight,
				R.id.btnAdd, R.id.btn2, R.id.btnPow2, R.id.btnAdd, R.id.btnCube3, R.id.btn2, R.id.btn7, R.id.btnRight,
				R.id.btnAdd, R.id.btnLog, R.id.btn1, R.id.btn0, R.id.btn0, R.id.btnRight, R.id.btnAdd, R.id.btnLn,
				R.id.btnE, R.id.btnRight, R.id.btnAdd, R.id.btn2, R.id.btnPowN, R.id.btn3, R.id.btnSub, R.id.btnPi,
				R.id.btnEqual);
		// 3! + √16 + 2² + ∛27 + log 100 + ln e + 2^3 - π
		assertTrue(cells(0).endsWith("|=|24.8584073464"));

		// Page 1 of the pager holds the scientific keys.
		activity.pager.setCurrentItem(1);
		// 2nd relabels keys in place and leaves the pager on its page.
		tap(R.id.btn2nd);
		assertEquals("asin", text(R.id.btnSin));
		assertEquals("atanh", text(R.id.btnTanh));
		tap(R.id.btn2nd);
		assertEquals("sin", text(R.id.btnSin));
		assertEquals(1, activity.pager.getCurrentItem());

		// "1" selects degrees, and it is read when the key is used, with no restart needed.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("trigonometric", "1").commit();
		tap(R.id.btnSin, R.id.btn3, R.id.btn0, R.id.btnEqual);
		// Finishing with = brings the pager back to the number page.
		assertEquals(0, activity.pager.getCurrentItem());
		assertEquals("sin(|30|)|=|0.5", cells(1));

		// Recreated, as on a rotation, 2nd relabels the page the pager shows.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().recreate();
		activity = controller.get();
		tap(R.id.btn2nd);
		assertEquals("asin", text(R.id.btnSin));
	}

	/** Issue 12: in degree mode only sin, cos and tan take degrees, asin gives them, and a restart keeps it so. */
	@Test
	public void degreeModeConvertsOnlyAnglesAndSurvivesARestart() {
		// Set before this activity is built, so it starts in degree mode.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("trigonometric", "1").commit();
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		activity = first.get();
		activity.pager.setCurrentItem(1);
		tap(R.id.btn2nd, R.id.btnSin, R.id.btn1, R.id.btnEqual);
		assertEquals("asin(|1|)|=|90", cells(0));
		activity.pager.setCurrentItem(1);
		tap(R.id.btnSinh, R.id.btn1, R.id.btnEqual);
		// Hyperbolic functions take no degree conversion: sinh 1 = 1.1752011936.
		assertEquals("sinh(|1|)|=|1.1752011936", cells(1));
		activity.pager.setCurrentItem(1);
		tap(R.id.btnSin, R.id.btn3, R.id.btn0, R.id.btnRight, R.id.btnAdd, R.id.btn1, R.id.btnEqual);
		assertEquals("sin(|30|)|+|1|=|1.5", cells(2));
		tap(R.id.btn9, R.id.btn0, R.id.btnDiv);
		activity.pager.setCurrentItem(1);
		tap(R.id.btn2nd, R.id.btnSin, R.id.btn1, R.id.btnEqual);
		// 90 ÷ 90 = 1, so asin's degrees also hold inside a longer expression.
		assertEquals("90|÷|asin(|1|)|=|1", cells(3));
		activity.pager.setCurrentItem(1);
		tap(R.id.btnSin, R.id.btn3, R.id.btn0, R.id.btnEqual);
		// The fifth column, sin(30), is left unfinished when the activity is destroyed.
		first.pause().stop().destroy();

		start();
		// Selecting its argument 30, deleting both digits and typing 60 recomputes sin 60° =
		// 0.8660254038, which shows degree mode and the column survived the restart.
		column(4).getViewAt(1).performClick();
		tap(R.id.btnDelete, R.id.btnDelete, R.id.btn6, R.id.btn0);
		assertEquals("sin(|60|)|=|0.8660254038", cells(4));
	}

	@Test
	public void emptyConstantKeyOpensDialogThenInsertsItsValue() {
		// An unset constant key opens the edit dialog rather than inserting a value.
		tap(R.id.btnCons1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = dialog.findViewById(R.id.etextName);
		EditText value = dialog.findViewById(R.id.etextValue);
		name.setText("g");
		// With a name but no value, OK leaves the dialog open.
		dialog.findViewById(R.id.btnContentDialogOk).performClick();
		assertTrue(dialog.isShowing());
		value.setText("-1000");
		// The value field groups digits as they are typed.
		assertEquals("-1,000", value.getText().toString());
		value.setText("9.81");
		dialog.findViewById(R.id.btnContentDialogOk).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("g", text(R.id.btnCons1));

		// The key now inserts its value: 2 × 9.81 = 19.62.
		tap(R.id.btn2, R.id.btnMul, R.id.btnCons1, R.id.btnEqual);
		assertEquals("2|×|9.81|=|19.62", cells(0));
	}

	@Test
	public void clearDeleteAndSelectingACell() {
		// Digits typed after = start column 1; × is then deleted, leaving "4".
		tap(R.id.btn1, R.id.btn2, R.id.btnAdd, R.id.btn3, R.id.btnEqual, R.id.btn4, R.id.btnMul);
		tap(R.id.btnDelete);
		assertEquals("4", cells(1));
		tap(R.id.btnDelete);
		// Deleting the last digit leaves 0 rather than an empty cell.
		assertEquals("0", cells(1));

		// Selecting 12 and typing 5 edits that number in place, and the result follows: 125 + 3 =
		// 128.
		column(0).getViewAt(0).performClick();
		tap(R.id.btn5);
		assertEquals("125|+|3|=|128", cells(0));
		tap(R.id.btnDelete);
		assertEquals("12|+|3|=|15", cells(0));

		// A long press on delete clears the tape down to one column showing 0.
		activity.findViewById(R.id.btnDelete).performLongClick();
		assertEquals(1, activity.scrollViewRow.getCountView());
		assertEquals("0", cells(0));
		// C on that lone 0 removes the column as well.
		tap(R.id.btnC);
		assertEquals(0, activity.scrollViewRow.getCountView());

		tap(R.id.btn7, R.id.btnEqual, R.id.btn8, R.id.btnEqual);
		assertEquals(2, activity.scrollViewRow.getCountView());
		// A long press on C clears every column at once.
		activity.findViewById(R.id.btnC).performLongClick();
		assertEquals(0, activity.scrollViewRow.getCountView());
	}

	@Test
	public void operatorAfterResultCarriesALinkedCopyThatFollowsEdits() {
		// + right after = starts a column with a linked copy of the result 5.
		tap(R.id.btn2, R.id.btnAdd, R.id.btn3, R.id.btnEqual, R.id.btnAdd, R.id.btn4, R.id.btnEqual);
		assertEquals("5|+|4|=|9", cells(1));
		assertTrue(((TextResult) column(1).getViewAt(0)).isLinked());

		// Editing 2 into 21 changes the result to 24, and the linked copy follows: 24 + 4 = 28.
		column(0).getViewAt(0).performClick();
		tap(R.id.btn1);
		assertEquals("21|+|3|=|24", cells(0));
		assertEquals("24|+|4|=|28", cells(1));

		// A negative carried copy keeps its sign when an edit reformats it.
		start();
		tap(R.id.btn2, R.id.btnSub, R.id.btn7, R.id.btnEqual, R.id.btnAdd, R.id.btn1, R.id.btnEqual);
		// Cell 2 is the 7. Typing 9 gives 2 - 79 = -77, and the copy keeps its sign: -77 + 1 =
		// -76.
		column(0).getViewAt(2).performClick();
		tap(R.id.btn9);
		assertEquals("-77|+|1|=|-76", cells(1));
	}
}
