/*
 * Supplies activity_settings as its layout and adds no behaviour of its own; the settings work
 * lives in its fragments.
 */
package qualeren.mobi.calcflat;

import mobi.qualeren.calculator.plus.R;

/**
 * Holds SettingFragment and SettingDisplayFramgnet. The fragments set RESULT_OK when a setting
 * changed, and that result goes back to MainActivity (request 101), which then restarts.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_settings;
	}
}
