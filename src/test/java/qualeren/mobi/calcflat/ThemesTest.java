package qualeren.mobi.calcflat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.model.SavedItem;
import app.util.ThemeApplier;
import dialog.ShareDialog;
import mobi.qualeren.calculator.plus.R;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(Activity a, int... ids) {
		for (int id : ids) {
			a.findViewById(id).performClick();
			idle();
		}
	}

	/** The tape's cells, space separated. */
	private static String tape(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		StringBuilder text = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text.append(tape(((ViewGroup) view).getChildAt(i)));
			}
		}
		return text.toString();
	}

	private static String tape(Activity a) {
		return tape(a.findViewById(R.id.scrollViewMain)).replaceAll("\\s+", " ").trim();
	}

	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getColor(id);
	}

	private static ThemeViewActivity preview(int index) {
		for (SavedItem item : ThemeApplier.getThemes(RuntimeEnvironment.getApplication())) {
			if (item.getIndex() == index) {
				Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeViewActivity.class);
				return Robolectric.buildActivity(ThemeViewActivity.class, intent.putExtra("extra_theme", item)).setup().get();
			}
		}
		throw new AssertionError("no theme " + index);
	}

	/** Taps the grid cell of the theme with that number and returns the intent it started. */
	private static Intent tapTheme(Activity themes, int index) {
		GridView grid = themes.findViewById(R.id.gridThemes);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((SavedItem) grid.getItemAtPosition(i)).getIndex() == index) {
				grid.performItemClick(grid.getChildAt(i - grid.getFirstVisiblePosition()), i, i);
			}
		}
		return shadowOf(themes).getNextStartedActivity();
	}

	@Test
	@Config(qualifiers = "h900dp")
	public void listShowsEveryThemeAndOpensItsPreview() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		idle();
		GridView grid = themes.findViewById(R.id.gridThemes);
		int[] previews = {R.drawable.theme_1, R.drawable.theme_2, R.drawable.theme_5, R.drawable.theme_6,
				R.drawable.theme_7, R.drawable.theme_8, R.drawable.theme_10, R.drawable.theme_11, R.drawable.theme_12,
				R.drawable.theme_16};
		assertEquals(10, grid.getChildCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			assertEquals(((SavedItem) grid.getItemAtPosition(i)).getName(),
					((TextView) cell.findViewById(R.id.textTheme)).getText().toString());
			BitmapDrawable image = (BitmapDrawable) ((ImageView) cell.findViewById(R.id.imageTheme)).getDrawable();
			assertEquals(previews[i], shadowOf(image.getBitmap()).getCreatedFromResId());
		}
		assertEquals("Dark", ((TextView) grid.getChildAt(1).findViewById(R.id.textTheme)).getText().toString());

		Intent intent = tapTheme(themes, 12);
		assertEquals(ThemeViewActivity.class.getName(), intent.getComponent().getClassName());
		SavedItem item = intent.getParcelableExtra("extra_theme");
		assertEquals(12, item.getIndex());
		assertEquals(R.drawable.theme_12, item.getDrawableId());
	}

	@Test
	public void previewShowsTheThemeAndCalculates() {
		prefs.edit().putString("trigonometric", "1").commit();
		ThemeViewActivity a = preview(2);
		assertEquals(color(R.color.background_calc_2), a.getWindow().getStatusBarColor());
		assertEquals(color(R.color.accent_2), ((TextView) a.findViewById(R.id.btnAdd)).getCurrentTextColor());
		assertEquals(color(R.color.text_dark_theme), ((TextView) a.findViewById(R.id.btn1)).getCurrentTextColor());
		assertEquals(color(R.color.accent_2), ((ColorDrawable) a.findViewById(R.id.btnEqual).getBackground()).getColor());

		tap(a, R.id.btn1, R.id.btn2, R.id.btnAdd, R.id.btn3, R.id.btnDelete, R.id.btn4, R.id.btnEqual);
		assertEquals("12 + 4 = 16", tape(a));
		tap(a, R.id.btnC);
		assertEquals("", tape(a));

		prefs.edit().putString("constValue1", "2").commit();
		tap(a, R.id.btn3, R.id.btnMul, R.id.btnCons1, R.id.btnEqual);
		assertEquals("3 × 2 = 6", tape(a));
		tap(a, R.id.btn2nd);
		assertEquals("asin", ((TextView) a.findViewById(R.id.btnSin)).getText().toString());
		tap(a, R.id.btnC, R.id.btnSin, R.id.btn1, R.id.btnEqual);
		assertEquals("asin( 1 ) = 90", tape(a));
		tap(a, R.id.btnC, R.id.btn2nd, R.id.btnSin, R.id.btn3, R.id.btn0, R.id.btnRight, R.id.btnAdd, R.id.btn1, R.id.btnEqual);
		assertEquals("sin( 30 ) + 1 = 1.5", tape(a));

		// Recreated, as on a rotation, 2nd relabels the page the pager shows.
		a = Robolectric.buildActivity(ThemeViewActivity.class, a.getIntent()).setup().recreate().get();
		tap(a, R.id.btn2nd);
		assertEquals("asin", ((TextView) a.findViewById(R.id.btnSin)).getText().toString());
	}

	@Test
	public void okStoresTheThemeAndMainRestartsInIt() {
		ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainController.get();
		tap(main, R.id.btn1, R.id.btn2, R.id.btnAdd, R.id.btn3, R.id.btnEqual);
		tap(main, R.id.menuMain);
		ListView menu = main.findViewById(R.id.listViewDrawer);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		Intent themeIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		mainController.pause().stop();

		Activity themes = Robolectric.buildActivity(ThemeActivity.class, themeIntent).setup().get();
		Intent previewIntent = tapTheme(themes, 6);
		ThemeViewActivity preview = Robolectric.buildActivity(ThemeViewActivity.class, previewIntent).setup().get();
		tap(preview, R.id.btnOK);
		assertTrue(preview.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		assertEquals(6, prefs.getInt("key_theme_selected", 1));
		assertEquals("1", prefs.getString("font", null));

		shadowOf(themes).receiveResult(previewIntent, Activity.RESULT_OK, null);
		assertTrue(themes.isFinishing());
		assertEquals(3, shadowOf(themes).getResultCode());

		shadowOf(main).receiveResult(themeIntent, 3, null);
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("12 + 3 = 15", tape(again));
		TypedValue background = new TypedValue();
		again.getTheme().resolveAttribute(R.attr.background_calc, background, true);
		assertEquals(color(R.color.background_calc_6), background.data);
	}

	@Test
	public void shareWritesTheTapeAndSendsItToTheChosenApp() {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.name = "fake.gallery.Send";
		app.activityInfo.packageName = "fake.gallery";
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = "fake.gallery";
		app.activityInfo.applicationInfo.nonLocalizedLabel = "Fake Gallery";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), app);

		ThemeViewActivity a = preview(1);
		tap(a, R.id.btnShare);
		assertEquals(a.getString(R.string.please_calculations), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		tap(a, R.id.btn7, R.id.btnShare);
		File[] files = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name)).listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);
		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.findViewById(R.id.listShare);
		idle();
		assertEquals("Fake Gallery", ((TextView) list.getChildAt(0).findViewById(R.id.textShareApp)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent send = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(new ComponentName("fake.gallery", "fake.gallery.Send"), send.getComponent());
		assertEquals(Uri.fromFile(files[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void unknownThemeFallsBackToThemeOneAndBackChangesNothing() {
		SavedItem unknown = new SavedItem();
		unknown.setIndex(99);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeViewActivity.class).putExtra("extra_theme", unknown);
		ThemeViewActivity a = Robolectric.buildActivity(ThemeViewActivity.class, intent).setup().get();
		assertEquals(color(R.color.background_calc_1), a.getWindow().getStatusBarColor());
		assertEquals(color(R.color.default_color_button_operation), ((TextView) a.findViewById(R.id.btnAdd)).getCurrentTextColor());

		tap(a, R.id.btnBack);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(!prefs.contains("key_theme_selected") && !prefs.contains("font"));

		prefs.edit().putInt("key_theme_selected", 99).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(color(R.color.background_calc_1), main.getWindow().getStatusBarColor());
	}
}
