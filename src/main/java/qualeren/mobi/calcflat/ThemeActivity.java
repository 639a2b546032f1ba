/*
 * Gives BaseActivity the theme layout to show; everything else about this screen comes from that
 * layout and the base class.
 */
package qualeren.mobi.calcflat;

import mobi.qualeren.calculator.plus.R;

/**
 * Holds ThemeFragment. The fragment closes this screen with result 3 when a theme was chosen, and
 * that result goes to whoever started it (MainActivity, request 100).
 */
public class ThemeActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_theme;
	}
}
