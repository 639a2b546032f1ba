/*
 * Walks the app's secondary screens under Robolectric: About, History, Help, Welcome, Quickstart,
 * Purchase and the crash report. Each test builds an activity with setup(), presses its views,
 * then checks the started intent, the shown text or a stored preference. History tests fill the
 * saved columns in one of two ways: by typing on MainActivity and pausing it, or by writing JSON
 * directly under "key_pref_content". Purchase tests register this object on the default EventBus
 * to count price and premium events. In finally they always unregister and reset the paid flag, so
 * later tests start unpaid.
 */
package qualeren.mobi.calcflat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.util.PreferenceHelper;
import billing.StoreBillingStandIn;
import event.PremiumChangedEvent;
import event.PriceChangedEvent;
import mobi.qualeren.calculator.plus.R;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * Event counters; JUnit makes a new instance for each test, so both start at zero.
	 */
	int premium, price;

	@Subscribe public void on(PremiumChangedEvent e) { premium++; }
	@Subscribe public void on(PriceChangedEvent e) { price++; }

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads a TextView's text as a plain String for equality checks.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Adapter history() {
		// Builds a fresh HistoryActivity on every call, so it loads whatever has been saved up to
		// that moment.
		Activity h = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		return ((ListView) h.findViewById(R.id.listHistory)).getAdapter();
	}

	@Test public void aboutShowsNameVersionAndOpensEachMarketListing() {
		Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("Calculator Plus", text(a, R.id.textAppName));
		assertEquals("Version 1.0", text(a, R.id.textVersion));
		// ids and apps are parallel arrays: the button at index i must open the market listing of
		// the package at the same index.
		int[] ids = {R.id.btnGetIt, R.id.btnGetItLockdown, R.id.btnGetItTodayWeather};
		String[] apps = {"qualeren.mobi.gallery", "qualeren.mobi.lockdownpro", "mobi.lockdown.weather"};
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			// Each click starts one activity, and getNextStartedActivity removes it from the
			// queue, so the next round sees the next button's intent.
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("market://details?id=" + apps[i], view.getDataString());
		}
	}

	@Test public void historyListsTheColumnsTheMainScreenSaved() {
		assertEquals(0, history().getCount());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Presses 1, 2, 0, 0, +, 3, =, so the column is 1200 + 3 = 1203, shown with grouping as
		// "1,200 + 3 = 1,203".
		for (int id : new int[] {R.id.btn1, R.id.btn2, R.id.btn0, R.id.btn0, R.id.btnAdd, R.id.btn3, R.id.btnEqual}) {
			main.get().findViewById(id).performClick();
			idle();
		}
		// The columns are read back only after pause, the point at which the main screen is
		// expected to have written them.
		main.pause();
		Adapter rows = history();
		assertEquals(1, rows.getCount());
		assertEquals("1,200 + 3 = 1,203", rows.getItem(0));
	}

	@Test public void historyKeepsTheRowsReadBeforeABrokenColumn() {
		// Stores three entries: a valid column of number, operator and number; an entry with only
		// key_id_column and no child array; and a second valid column. Only the first row is
		// listed, so reading stops at the broken entry but keeps what it already read. 1234.5
		// comes back grouped as 1,234.5.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("key_pref_content",
				"[{\"key_arr_json_child\":[{\"type\":0,\"key_text\":\"1234.5\"},{\"type\":1,\"key_text\":\"×\"},"
				+ "{\"type\":0,\"key_text\":\"π\"}]},{\"key_id_column\":2},"
				+ "{\"key_arr_json_child\":[{\"type\":0,\"key_text\":\"7\"}]}]").commit();
		Adapter rows = history();
		assertEquals(1, rows.getCount());
		assertEquals("1,234.5 × π", rows.getItem(0));
	}

	@Test public void helpWelcomeAndQuickstartShowTheirLayoutsAndClose() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		assertNotNull(help.findViewById(R.id.btnNext));
		ActionBar bar = help.getSupportActionBar();
		// Masks out DISPLAY_HOME_AS_UP, so any other display options set on the bar do not affect
		// the check.
		assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.textWelcome).getVisibility());
		assertEquals("Welcome", text(welcome, R.id.textWelcome));
		welcome.findViewById(R.id.btnNext).performClick();
		// isFinishing turns true once the activity has called finish(), so the next button must
		// close Welcome.
		assertTrue(welcome.isFinishing());

		QuickstartActivity quick = Robolectric.buildActivity(QuickstartActivity.class).setup().get();
		assertTrue(text(quick, R.id.viewQuickStart).startsWith("Type a calculation"));
		quick.findViewById(R.id.btnOk).performClick();
		assertTrue(quick.isFinishing());
	}

	@Test public void purchaseUnlocksOnlyWhenTheStoreAnswersPaid() {
		EventBus.getDefault().register(this);
		try {
			PurchaseActivity p = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
			// Opening the screen posts exactly one PriceChangedEvent.
			assertEquals(1, price);
			View button = p.findViewById(R.id.btnPurchase);
			// First tap while the store answers unpaid: the button stays visible, the screen stays
			// open, no premium event is posted and no toast is shown.
			button.performClick();
			idle();
			assertEquals(View.VISIBLE, button.getVisibility());
			assertFalse(p.isFinishing());
			assertEquals(0, premium);
			assertNull(ShadowToast.getLatestToast());

			// Once the store answers paid, a second tap hides the button, shows the success toast
			// and posts one premium event. It also stores the "premium" flag and finishes the
			// activity.
			StoreBillingStandIn.setPaidForTest(true);
			button.performClick();
			idle();
			assertEquals(View.GONE, button.getVisibility());
			assertEquals(p.getString(R.string.unlock_success), ShadowToast.getTextOfLatestToast());
			assertEquals(1, premium);
			assertTrue(PreferenceHelper.getInstance().getBoolean("premium", false));
			assertTrue(p.isFinishing());
		} finally {
			// Resetting in finally keeps the paid flag from reaching other tests even when an
			// assertion above fails.
			StoreBillingStandIn.setPaidForTest(false);
			EventBus.getDefault().unregister(this);
		}
	}

	@Test public void purchaseIgnoresAnOkAnswerForAnotherProductOrAnUnfinishedPurchase() {
		EventBus.getDefault().register(this);
		try {
			PurchaseActivity p = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
			p.findViewById(R.id.btnPurchase).performClick();
			idle();
			// An OK response in the purchased state but for a different product id must not unlock
			// anything.
			Intent other = new Intent().putExtra(StoreBillingStandIn.EXTRA_RESPONSE_CODE, StoreBillingStandIn.RESPONSE_OK)
					.putExtra(StoreBillingStandIn.EXTRA_PRODUCT_ID, "mobi.qualeren.calculator.plus.other")
					.putExtra(StoreBillingStandIn.EXTRA_PURCHASE_STATE, StoreBillingStandIn.PURCHASE_STATE_PURCHASED);
			// Calls onActivityResult directly with request code 1001 and RESULT_OK, as if the
			// store had replied.
			p.onActivityResult(1001, Activity.RESULT_OK, other);
			// Copies the extras, then sets the full product id with purchase state 2 instead of
			// PURCHASE_STATE_PURCHASED; this must not unlock either.
			Intent pending = new Intent(other).putExtra(StoreBillingStandIn.EXTRA_PRODUCT_ID, "mobi.qualeren.calculator.plus.full")
					.putExtra(StoreBillingStandIn.EXTRA_PURCHASE_STATE, 2);
			p.onActivityResult(1001, Activity.RESULT_OK, pending);
			// After both replies, no premium event has been posted and no flag has been stored.
			assertEquals(0, premium);
			assertFalse(PreferenceHelper.getInstance().getBoolean("premium", false));
		} finally {
			EventBus.getDefault().unregister(this);
		}
	}

	@Test public void crashReportMailsMessageAndStackTraceAndCloses() {
		// The exception message and stack trace reach the screen as the "EXCEPTION" and
		// "STACKTRACE" extras.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ActivityException.class)
				.putExtra("EXCEPTION", "Boom").putExtra("STACKTRACE", "at x.y(Z.java:1)");
		ActivityException a = Robolectric.buildActivity(ActivityException.class, in).setup().get();
		a.findViewById(R.id.btnReport).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The subject is built from the app name, the version and the message, and the body ends
		// with the stack trace under the "EXCEPTION DETAILS:" heading.
		assertEquals("[Calculator Plus 1.0] Exception report - Boom", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("EXCEPTION DETAILS:\nat x.y(Z.java:1)"));
		// Sending the report also closes the screen.
		assertTrue(a.isFinishing());
	}
}
