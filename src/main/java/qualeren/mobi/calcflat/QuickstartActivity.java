/*
 * Shows a one-time quickstart panel that slides up when it opens and closes when OK is tapped.
 * Every close goes through the overridden finish(), so it always fades out.
 */
package qualeren.mobi.calcflat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import mobi.qualeren.calculator.plus.R;

public class QuickstartActivity extends Activity {
    private Button okButton;
    private View quickStartView;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_install);
        quickStartView = findViewById(R.id.viewQuickStart);
        // The slide-up animation is attached before the view is first drawn, so it plays when the
        // panel appears.
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_slow);
        quickStartView.setAnimation(anim);
        
        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {
                finish();
            }
        });
    }
    
    @Override
    public void finish(){
        // Putting the transition here gives every call to finish() the same fade, whether it comes
        // from the OK button or elsewhere.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_in);
        super.finish();
    }
}
