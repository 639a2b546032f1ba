/*
 * Shows the help layout and enables the action bar's up arrow; getSupportActionBar needs a theme
 * that supplies an action bar.
 */
package qualeren.mobi.calcflat;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import mobi.qualeren.calculator.plus.R;

public class HelpActivity extends AppCompatActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}


}
