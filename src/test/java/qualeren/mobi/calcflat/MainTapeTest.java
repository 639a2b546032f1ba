/*
 * Robolectric tests of the main screen's tape and the things around it. Each test builds
 * MainActivity through start, taps keys with the looper run after each, and reads the cells of
 * scrollViewRow's columns. They cover long-press popups on cells and on the empty tape, saving the
 * tape on pause and restoring it at the next start, and sharing it as a JPEG through a content
 * provider. They also cover the drawer screens and their request codes, resizing against the
 * keypad, and the rate prompt's launch count. Synthetic touch sequences check that the sliding
 * panel settles at the nearer end, and FlowLayout's measured height for wrapped rows is checked
 * directly.
 */
package qualeren.mobi.calcflat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import com.vorlonsoft.android.rate.AppRate;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import mobi.qualeren.calculator.plus.R;
import qualeren.mobi.calculator.view.FlowLayout;
import qualeren.mobi.calculator.view.ScrollViewColumn;
import qualeren.mobi.calculator.view.TextResult;

/**
 * Issue 4, jobs 7-11 on the real main screen: cell popups, the tape kept across starts, share, the
 * slide menu, screen size and the rate prompt; then the sliding panel and the tape's paste popup.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTapeTest {
	private MainActivity activity;

	/**
	 * A null intent starts the screen normally. The idle runs work that setup posted.
	 */
	private ActivityController<MainActivity> start(Intent intent) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		idle(0);
		return controller;
	}

	private static void idle(int millis) {
		// idleFor moves the looper clock ahead, so posts delayed by up to millis also run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void tap(int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
			idle(0);
		}
	}

	private ScrollViewColumn column(int index) {
		return (ScrollViewColumn) activity.scrollViewRow.getViewAt(index);
	}

	/** The column's cells as shown, joined by "|". */
	private String cells(int index) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < column(index).getCountView(); i++) {
			sb.append(i == 0 ? "" : "|").append(((TextView) column(index).getViewAt(i)).getText().toString().trim());
		}
		return sb.toString();
	}

	/** Long-presses the cell and taps the item at index of the popup that opens. */
	private void popupItem(View cell, int index) {
		// A long press opens the popup, and its items are the content view's children in order.
		cell.performLongClick();
		idle(0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((ViewGroup) popup.getContentView()).getChildAt(index).performClick();
		idle(0);
		assertFalse(popup.isShowing());
	}

	private ClipboardManager clipboard() {
		return (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	@Test
	public void cellPopupsCopyPasteAndEdit() {
		start(null);
		// Column 0 becomes 12 + 3 = 15, and column 1 holds 7 ×.
		tap(R.id.btn1, R.id.btn2, R.id.btnAdd, R.id.btn3, R.id.btnEqual, R.id.btn7, R.id.btnMul);
		// First opened while the clipboard is empty, the number's popup offers paste later all the same.
		column(1).getViewAt(0).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		popupItem(column(0).getTextResultLast(), 0); // copy, the result's only item
		assertEquals("15", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
		popupItem(column(1).getViewAt(1), 0); // paste, the operator's only item
		assertEquals("7|×|15", cells(1));
		// Items on a number are edit, copy and paste. Paste replaces 7 with the copied 15.
		popupItem(column(1).getViewAt(0), 2); // edit, copy, paste
		assertEquals("15|×|15", cells(1));
		// Edit opens a dialog holding the cell's number.
		popupItem(column(1).getViewAt(0), 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText edit = dialog.findViewById(R.id.editText);
		assertEquals("15", edit.getText().toString());
		edit.setText("-4");
		// The positive button writes the new number back into the cell.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals("-4|×|15", cells(1));
		// The operator's paste inserts what the clipboard holds now.
		popupItem(column(1).getViewAt(0), 1);
		popupItem(column(1).getViewAt(1), 0);
		// Copy puts -4 on the clipboard. Paste on × inserts it as a new cell right after the
		// operator, before 15.
		assertEquals("-4|×|-4|15", cells(1));
	}

	@Test
	public void tapeIsSavedOnPauseAndRestoredAtTheNextStart() {
		ActivityController<MainActivity> first = start(null);
		// 10 ÷ 4 = 2.5, then + carries 2.5 into a linked column: 2.5 + 1 = 3.5
		tap(R.id.btn1, R.id.btn0, R.id.btnDiv, R.id.btn4, R.id.btnEqual, R.id.btnAdd, R.id.btn1, R.id.btnEqual);
		// Pausing saves the tape, and the next activity restores it from that save.
		first.pause().stop().destroy();
		start(null);
		assertEquals(2, activity.scrollViewRow.getCountView());
		assertEquals("10|÷|4|=|2.5", cells(0));
		assertEquals("2.5|+|1|=|3.5", cells(1));
		TextResult carried = (TextResult) column(1).getViewAt(0);
		assertTrue(carried.isLinked());
		// The raw values survive the restore exactly, not only their shown text.
		assertEquals(2.5, Double.parseDouble(carried.getRawValue()), 0);
		assertEquals(3.5, Double.parseDouble(column(1).getTextResultLast().getRawValue()), 0);
		// The source column keeps the id of the column that carries its result.
		assertEquals(Arrays.asList(column(1).getId()), column(0).getArrIdColumnLinked());
	}

	@Test
	public void shareWritesTheTapeAsJpegAndStartsAChooser() {
		start(null);
		// An empty tape only shows a toast and starts nothing.
		tap(R.id.btnShare);
		assertEquals(activity.getString(R.string.please_calculations), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		tap(R.id.btn1, R.id.btnAdd, R.id.btn2, R.id.btnEqual, R.id.btnShare);
		// The image is written under the cache directory and shared through the provider's content
		// URI for the same path.
		assertTrue(new File(activity.getCacheDir(), "Calc/calc.jpg").length() > 0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://mobi.qualeren.calculator.plus.share.provider/Calc/calc.jpg", uri.toString());
	}

	@Test
	public void slideMenuStartsItsScreensAndAResultRestartsTheMainScreen() {
		// Without alwaysSave the Customize row saves the tape itself, and a restart still restores it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("alwaysSave", false).commit();
		ActivityController<MainActivity> controller = start(null);
		tap(R.id.btn1, R.id.btnAdd, R.id.btn2, R.id.btnEqual, R.id.menuMain);
		// The drawer slides in from computeScroll, which runs only when the window is drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Thirty draws 20 ms apart give the drawer about 600 ms to open.
		for (int i = 0; i < 30; i++) {
			activity.getWindow().getDecorView().draw(canvas);
			idle(20);
		}
		assertTrue(((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START));
		ListView list = activity.findViewById(R.id.listViewDrawer);
		String[] titles = {"Settings", "Customize", "About"};
		Class<?>[] screens = {SettingsActivity.class, ThemeActivity.class, AboutActivity.class};
		// -1 is the request code a plain startActivity records.
		int[] requests = {101, 100, -1};
		IntentForResult[] started = new IntentForResult[3];
		assertEquals(3, list.getCount());
		for (int i = 0; i < 3; i++) {
			View row = list.getChildAt(i);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.textMenuTitle)).getText().toString());
			// Each row starts its screen; reading the started activity also takes it off the
			// queue.
			list.performItemClick(row, i, i);
			started[i] = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started[i].intent.getComponent().getClassName());
			assertEquals(requests[i], started[i].requestCode);
		}
		// A cancelled result from settings leaves the main screen running.
		shadowOf(activity).receiveResult(started[0].intent, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());
		// Result 3 from the theme screen finishes the main screen and starts a new one.
		shadowOf(activity).receiveResult(started[1].intent, 3, null);
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		controller.pause().stop().destroy();

		start(restart);
		// The restarted screen fills its tape only after a delay, so it is empty at first and full
		// after 500 ms.
		assertEquals(0, activity.scrollViewRow.getCountView());
		idle(500);
		assertEquals("1|+|2|=|3", cells(0));
	}

	@Test
	public void screenSizeChangeResizesTheTapeAndTheRatePromptIsSetUp() throws Exception {
		// AppRate keeps the context it was first given; an earlier test's would count this start.
		Field rate = AppRate.class.getDeclaredField("singleton");
		rate.setAccessible(true);
		rate.set(null, null);
		start(null);
		// One counted launch means only this start was counted, and no prompt is shown yet.
		assertEquals(1, activity.getSharedPreferences("androidrate_pref_file", 0).getInt("androidrate_launch_times", 0));
		assertNull(ShadowDialog.getLatestDialog());
		View panel = activity.findViewById(R.id.sliding_layout);
		int keyboard = activity.getResources().getDimensionPixelSize(R.dimen.height_keyboard);
		// The tape is as tall as the panel layout minus the keyboard.
		assertEquals(panel.getHeight() - keyboard, activity.scrollViewRow.getLayoutParams().height);

		RuntimeEnvironment.setQualifiers("w400dp-h900dp");
		((ShadowViewRootImpl) Shadow.extract(panel.getViewRootImpl())).callDispatchResized();
		idle(0);
		assertTrue(activity.scrollViewRow.getLayoutParams().height != panel.getHeight() - keyboard);
		activity.getApplication().onConfigurationChanged(activity.getResources().getConfiguration());
		idle(0);
		assertEquals(panel.getHeight() - keyboard, activity.scrollViewRow.getLayoutParams().height);
	}

	/** The keypad panel: dragging its arrow moves it, a release settles at the nearer end. */
	@Test
	public void draggingTheArrowSettlesThePanelAtTheNearerEnd() {
		start(null);
		ViewGroup sliding = activity.findViewById(R.id.sliding_layout);
		View pager = activity.findViewById(R.id.pager);
		View arrowImage = activity.findViewById(R.id.imgArrow);
		// The pager's top follows the panel, so at start it gives the expanded position.
		int expanded = pager.getTop();
		// Collapsed, only the arrow button's height is left in view.
		int collapsed = sliding.getHeight() - activity.findViewById(R.id.btnArrow).getHeight();
		assertTrue(expanded < collapsed);

		// Pressing just below the expanded top hits the drag view; the panel must end collapsed,
		// with the arrow turned and the tape stretched to the collapsed top.
		drag(sliding, expanded + 16, 200);
		assertEquals(collapsed, pager.getTop());
		assertEquals(180f, arrowImage.getRotation(), 0);
		assertEquals(collapsed, activity.scrollViewRow.getLayoutParams().height);

		// A third of the way up leaves slideOffset near 1/3, below 0.5, so the panel settles back
		// collapsed.
		drag(sliding, collapsed + 16, -(collapsed - expanded) / 3);
		assertEquals(collapsed, pager.getTop());

		// Two thirds of the way up passes 0.5, so the panel settles expanded.
		drag(sliding, collapsed + 16, -(collapsed - expanded) * 2 / 3);
		assertEquals(expanded, pager.getTop());
		assertEquals(0f, arrowImage.getRotation(), 0);
		assertEquals(expanded, activity.scrollViewRow.getLayoutParams().height);
	}

	/** A finger on the panel at y moves dy in 20 steps and lifts; then the panel settles. */
	private static void drag(ViewGroup view, int y, int dy) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 20; i++) {
			// Step i sits dy × i / 20 from the start (integer division), so the last move reaches
			// y + dy.
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 100, y + dy * i / 20, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 210, MotionEvent.ACTION_UP, 100, y + dy, 0));
		// A full second lets the posted settle steps run to the end.
		idle(1000);
	}

	/** A long press on the tape offers paste in a new column; closed unused, the column goes. */
	@Test
	public void longPressOnTheTapeOffersPasteInANewColumn() {
		start(null);
		clipboard().setPrimaryClip(ClipData.newPlainText(null, "42"));
		// The long press adds a temporary column to hold the paste.
		pressTape();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(1, activity.scrollViewRow.getCountView());
		popup.dismiss();
		idle(0);
		// Dismissing the popup without pasting removes that column again.
		assertEquals(0, activity.scrollViewRow.getCountView());

		pressTape();
		((ViewGroup) popup.getContentView()).getChildAt(0).performClick();
		idle(0);
		assertEquals("42", cells(0));
	}

	/** A row wrapped under a taller one is measured at its own height, as onLayout places it. */
	@Test
	public void wrappedRowIsMeasuredAtItsOwnHeight() {
		FlowLayout row = new FlowLayout(RuntimeEnvironment.getApplication());
		// Two 60-wide children cannot share the 100-wide line, so the second wraps and the height
		// is 50 + 20 = 70.
		row.addView(new View(RuntimeEnvironment.getApplication()), new FlowLayout.FlowLayoutParams(60, 50));
		row.addView(new View(RuntimeEnvironment.getApplication()), new FlowLayout.FlowLayoutParams(60, 20));
		row.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertEquals(70, row.getMeasuredHeight());
	}

	private void pressTape() {
		long time = SystemClock.uptimeMillis();
		activity.scrollViewRow.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 50, 0));
		// Holding for a second passes the long-press timeout before the finger lifts.
		idle(1000);
		activity.scrollViewRow.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 50, 50, 0));
		idle(0);
	}
}
