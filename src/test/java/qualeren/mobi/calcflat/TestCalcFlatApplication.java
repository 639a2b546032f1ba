package qualeren.mobi.calcflat;

import android.content.Context;

import app.util.LocaleHelper;
import app.util.PreferenceHelper;

/**
 * Robolectric starts this in place of CalcFlatApplication (the Test prefix) for every test. On a
 * device each start is a new process; here the app's static helpers would keep the previous test's
 * store and locale, so they are forgotten before the application attaches.
 */
public class TestCalcFlatApplication extends CalcFlatApplication {
	@Override
	protected void attachBaseContext(Context base) {
		PreferenceHelper.instance = null;
		if (LocaleHelper.getInstance() != null) {
			LocaleHelper.getInstance().reset();
		}
		super.attachBaseContext(base);
	}
}
