/*
 * Plays a slide-up animation on an image and two welcome texts, and closes itself when the next
 * button is tapped. It reuses the help layout, so that layout must contain btnNext, textWelcome,
 * textWelcomeSum and the image view looked up here.
 */
package qualeren.mobi.calcflat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.qualeren.calculator.plus.R;

public class WelcomeActivity extends Activity implements View.OnClickListener {
	private Button nextButton;
	private TextView welcomeText;
	private TextView welcomeSumText;
	private ImageView image;


	@Override
	public void onClick(View view) {
		// btnNext is the only view given this listener, so the default branch does nothing.
		switch (view.getId()) {

			case R.id.btnNext:
				finish();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		nextButton = findViewById(R.id.btnNext);
		nextButton.setOnClickListener(this);
		image = findViewById(com.vorlonsoft.android.rate.R.id.image);
		welcomeText = findViewById(R.id.textWelcome);
		welcomeSumText = findViewById(R.id.textWelcomeSum);
		// setAnimation does not change visibility, so the texts are shown explicitly before their
		// animations are attached.
		welcomeText.setVisibility(View.VISIBLE);
		welcomeSumText.setVisibility(View.VISIBLE);
		// loadAnimation is called for each view, so each one gets its own Animation instance
		// instead of sharing one.
		image.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_slow));
		welcomeText.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_slow));
		welcomeSumText.setAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_slow));
	}


}
