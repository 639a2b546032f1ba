/*
 * Fills the about screen's name and version texts, and adds MyApplicationFragment into
 * layoutMyApplication once.
 */
package qualeren.mobi.calcflat;

import android.os.Bundle;
import android.widget.TextView;

import mobi.qualeren.calculator.plus.R;

/**
 * Shows the app's name and version above MyApplicationFragment.
 */
public class AboutActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views exist here because BaseActivity.onCreate has already set the layout from
		// getLayoutId.
		TextView appNameText = findViewById(R.id.textAppName);
		TextView versionText = findViewById(R.id.textVersion);
		appNameText.setText(R.string.app_name);
		// The version name fills the about_version format string.
		versionText.setText(getString(R.string.about_version, ActivityException.getVersionName(getPackageName(), this)));
		// A recreated activity gets the fragment back from the saved state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.layoutMyApplication, new MyApplicationFragment()).commit();
		}
	}
}
