/*
 * Adds no behaviour of its own: both constructors pass the context, attributes and default style
 * straight to CheckBoxPreference.
 */
package qualeren.mobi.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class MRadioPreference extends CheckBoxPreference {

	public MRadioPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MRadioPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
