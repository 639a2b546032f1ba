package qualeren.mobi.calcflat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.model.SavedItem;
import app.util.ThemeApplier;

/**
 * Starts the app the way Android does, with Robolectric as the host: the manifest's application,
 * then one activity through its whole start. Not part of the test run; the README's start command
 * selects it with -Dtest=StartApp.
 * Properties: activity (a class name of the manifest, default MainActivity), extras (key=value,...
 * as string extras), theme (ThemeViewActivity's theme number), taps (view id names, tapped in
 * order). Prints every TextView's text in layout order and the started intents, and renders the
 * window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "MainActivity");
		Class<? extends Activity> type = Class.forName(name.contains(".") ? name : "qualeren.mobi.calcflat." + name)
				.asSubclass(Activity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		for (String pair : System.getProperty("extras", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String theme = System.getProperty("theme", "");
		for (SavedItem item : ThemeApplier.getThemes(RuntimeEnvironment.getApplication())) {
			if (String.valueOf(item.getIndex()).equals(theme)) {
				intent.putExtra("extra_theme", item);
			}
		}
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		for (String id : System.getProperty("taps", "").split(",")) {
			if (id.isEmpty()) {
				continue;
			}
			View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
			System.out.println("tap " + id + (view == null ? ": no such view" : ""));
			if (view != null) {
				view.performClick();
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		View decor = activity.getWindow().getDecorView();
		System.out.println("--- screen of " + type.getSimpleName());
		print(decor);
		System.out.println("--- started intents");
		Intent started;
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println(started + " " + started.getExtras());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target", "start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("--- rendered " + png.getAbsolutePath());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
			System.out.println(id + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
