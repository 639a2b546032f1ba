/*
 * Builds the main keypad of a calculator from a circle-button layout and wires every key to
 * listeners supplied by the host. `newInstance` stores the listeners and `onCreateView` reads the
 * text style; `onViewCreated` then looks up the keys, tints the icons with a theme color and
 * applies the listeners and text style to each key. After the first layout pass, the arrow
 * container's measured height is handed to the host activity's `layoutHelper`. `setArrowRotation`
 * lets the host turn the arrow image later.
 */
package qualeren.mobi.calcflat;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qualeren.mobi.calcflat.util.CalcLocale;
import qualeren.mobi.calcflat.util.CalcStyle;

import at.markushi.ui.CircleButton;
import at.markushi.ui.CircleButtonImage;

import java.util.ArrayList;

import mobi.qualeren.calculator.plus.R;

public class FragmentCalcOneCircle extends Fragment {
	/**
	 * Static fields, so every instance shares whichever listeners the most recent `newInstance`
	 * call passed; they outlive the fragment and any recreated view.
	 */
	private static View.OnClickListener clickListener;
	private static View.OnLongClickListener longClickListener;
	/**
	 * Filled in `onCreateView` and applied in `onViewCreated`, which runs after it, so the keys
	 * get the style current when the view was built.
	 */
	private Typeface typeface;
	private int textStyle;
	private float textSize;

	/**
	 * Holds the 20 text keys that share the click listener and text style; the clear and delete
	 * image keys are handled apart.
	 */
	private ArrayList<CircleButton> buttons = new ArrayList<>();

	private CircleButton zeroButton, tripleZeroButton, oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton,
			addButton, subtractButton, multiplyButton, divideButton, equalButton, dotButton, percentButton, leftButton, rightButton;

	private CircleButtonImage clearButton, deleteButton;

	/**
	 * Package-private and read again inside the layout callback to measure it and attach it to the
	 * host's `layoutHelper`.
	 */
	FrameLayout arrowContainer;
	private ImageView arrowImage;


	public static FragmentCalcOneCircle newInstance(View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		FragmentCalcOneCircle fragment = new FragmentCalcOneCircle();
		FragmentCalcOneCircle.clickListener = clickListener;
		FragmentCalcOneCircle.longClickListener = longClickListener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		// The retained instance keeps its fields across activity recreation, while the view and
		// `onViewCreated` are built again.
		setRetainInstance(true);

		View rootView = inflater.inflate(R.layout.fragment_one_circle, null);

		typeface = CalcStyle.getTypeface(getActivity());
		textStyle = CalcStyle.getTextStyle(getActivity());
		textSize = CalcStyle.getTextSize(getActivity());

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		zeroButton = view.findViewById(R.id.btn0);
		tripleZeroButton = view.findViewById(R.id.btntriple0);
		oneButton = view.findViewById(R.id.btn1);
		twoButton = view.findViewById(R.id.btn2);
		threeButton = view.findViewById(R.id.btn3);
		fourButton = view.findViewById(R.id.btn4);
		fiveButton = view.findViewById(R.id.btn5);
		sixButton = view.findViewById(R.id.btn6);
		sevenButton = view.findViewById(R.id.btn7);
		eightButton = view.findViewById(R.id.btn8);
		nineButton = view.findViewById(R.id.btn9);
		addButton = view.findViewById(R.id.btnAdd);
		subtractButton = view.findViewById(R.id.btnSub);
		multiplyButton = view.findViewById(R.id.btnMul);
		divideButton = view.findViewById(R.id.btnDiv);
		equalButton  = view.findViewById(R.id.btnEqual);
		clearButton = view.findViewById(R.id.btnC);
		percentButton = view.findViewById(R.id.btnPercent);
		dotButton = view.findViewById(R.id.btnDot);
		leftButton = view.findViewById(R.id.btnLeft);
		rightButton = view.findViewById(R.id.btnRight);
		deleteButton = view.findViewById(R.id.btnDelete);
		arrowContainer = view.findViewById(R.id.btnArrow);
		arrowImage = view.findViewById(R.id.imgArrow);
		// Starts the arrow at 180 degrees; `setArrowRotation` replaces this value later.
		arrowImage.setRotation(180);
		// Uses the decimal separator that `CalcLocale` gives for the activity's locale, so the key
		// shows the separator in use.
		dotButton.setText(CalcLocale.getDecimalSeparator(getActivity()));


		TypedValue typedValue = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.icon_color_filter_arrow, typedValue, true);
		// `data` from the resolved theme attribute is used directly as the ARGB tint for the three
		// icons.
		final int color = typedValue.data;
		arrowImage.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
		deleteButton.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN) ;
		clearButton.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN) ;


		// The retained instance keeps this list, so without clearing, a second `onViewCreated`
		// would append 20 more stale keys.
		buttons.clear();
		buttons.add(zeroButton);
		buttons.add(tripleZeroButton);
		buttons.add(oneButton);
		buttons.add(twoButton);
		buttons.add(threeButton);
		buttons.add(fourButton);
		buttons.add(fiveButton);
		buttons.add(sixButton);
		buttons.add(sevenButton);
		buttons.add(eightButton);
		buttons.add(nineButton);
		buttons.add(addButton);
		buttons.add(subtractButton);
		buttons.add(multiplyButton);
		buttons.add(divideButton);
		buttons.add(equalButton);
		buttons.add(percentButton);
		buttons.add(dotButton);
		buttons.add(leftButton);
		buttons.add(rightButton);


		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setOnClickListener(clickListener != null ? clickListener : null);
			buttons.get(i).setTypeface(typeface, textStyle);
			// The unit is raw pixels, so the size from `CalcStyle` is applied as is, with no
			// density or font scaling.
			buttons.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		// Delete and clear take both a tap and a long press, unlike the text keys, which only get
		// the click listener.
		deleteButton.setOnClickListener(clickListener != null ? clickListener : null);
		deleteButton.setOnLongClickListener(longClickListener != null ? longClickListener : null);
		clearButton.setOnClickListener(clickListener != null ? clickListener : null);
		clearButton.setOnLongClickListener(longClickListener != null ? longClickListener : null);

		// The arrow area reacts only to a long press; taps on it are not wired here.
		arrowContainer.setOnLongClickListener(longClickListener != null ? longClickListener : null);

		// The measured height is 0 until layout has run, so it is read in a global-layout callback
		// instead of directly here.
		arrowContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressWarnings("deprecation")
			public final void onGlobalLayout() {
				try {
					// Removed before the cast so the callback handles just the first layout pass,
					// even when the cast fails and the fallback runs.
					arrowContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					final int height = arrowContainer.getMeasuredHeight();
					((MainActivity) getActivity()).layoutHelper.setHeight(height);
					((MainActivity) getActivity()).layoutHelper.attachTo(arrowContainer);
				} catch (Exception ex) {
					// Not hosted by MainActivity: fall back to the theme preview screen
					try {
						// Same steps for a host of the other activity type; any failure here is
						// swallowed, so the arrow is then left unattached.
						arrowContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						final int height = arrowContainer.getMeasuredHeight();
						((ThemeViewActivity) getActivity()).layoutHelper.setHeight(height);
						((ThemeViewActivity) getActivity()).layoutHelper.attachTo(arrowContainer);
					} catch (Exception ignored) {
					}
				}
			}
		});

		super.onViewCreated(view, savedInstanceState);
	}

	public final void setArrowRotation(float degrees) {
		// Guards calls made before `onViewCreated` has assigned the image; such calls are dropped
		// rather than stored.
		if(arrowImage != null) {
			arrowImage.setRotation(degrees);
		}
	}
}
