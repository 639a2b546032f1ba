/*
 * Builds the scientific-function keypad of a circle-button layout. It wires each key to listeners
 * that the host passes to `newInstance`. `onCreateView` reads the text style; `onViewCreated`
 * looks up 23 keys plus a share area, tints the camera icon from the theme and labels the five
 * constant keys from saved preferences. It then applies one click listener and text style to all
 * 23 keys. `showInverseFunctions` and `showStandardFunctions` swap the six trigonometric and
 * hyperbolic keys between their plain and inverse labels.
 */
package qualeren.mobi.calcflat;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import qualeren.mobi.util.AppPrefs;
import qualeren.mobi.calcflat.util.CalcStyle;

import at.markushi.ui.CircleButtonTwo;

import java.util.ArrayList;

import mobi.qualeren.calculator.plus.R;

public class FragmentCalcTwoCircle extends Fragment {
	/**
	 * Static, so all instances share the listeners from the latest `newInstance` call, and they
	 * stay after the fragment is destroyed.
	 */
	private static View.OnClickListener clickListener;
	private static View.OnLongClickListener longClickListener;
	private Typeface typeface;
	private int textStyle;
	private float textSize;

	/**
	 * Collects the 23 text keys so one loop can give them the click listener, typeface and pixel
	 * text size.
	 */
	private ArrayList<CircleButtonTwo> buttons = new ArrayList<>();

	private CircleButtonTwo
			sinhButton, coshButton, tanhButton, sinButton, cosButton, tanButton,
			piButton, eButton, lnButton, logButton, log2Button, pow2Button, pow3Button,
			powNButton, factorialButton, cubeButton, cube3Button, secondButton;

	/**
	 * Public so other classes can reach the constant keys directly, such as to relabel them once a
	 * value changes.
	 */
	public CircleButtonTwo const1Button, const2Button, const3Button, const4Button, const5Button;

	private ImageView cameraImage;

	private FrameLayout shareContainer;


	public static FragmentCalcTwoCircle newInstance(View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		FragmentCalcTwoCircle fragment = new FragmentCalcTwoCircle();
		FragmentCalcTwoCircle.clickListener = clickListener;
		FragmentCalcTwoCircle.longClickListener = longClickListener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Fields such as `buttons` survive recreation of the activity, but the view and its keys
		// are looked up again in `onViewCreated`.
		setRetainInstance(true);

		View rootView = inflater.inflate(R.layout.fragment_two_circle, null);

		// Read here because `onViewCreated`, which applies them, always runs after `onCreateView`.
		typeface = CalcStyle.getTypeface(getActivity());
		textStyle = CalcStyle.getTextStyle(getActivity());
		textSize = CalcStyle.getTextSize(getActivity());

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {


		sinhButton = view.findViewById(R.id.btnSinh);
		coshButton = view.findViewById(R.id.btnCosh);
		tanhButton = view.findViewById(R.id.btnTanh);
		sinButton = view.findViewById(R.id.btnSin);
		cosButton = view.findViewById(R.id.btnCos);
		tanButton = view.findViewById(R.id.btnTan);
		piButton = view.findViewById(R.id.btnPi);
		eButton = view.findViewById(R.id.btnE);
		lnButton = view.findViewById(R.id.btnLn);
		logButton = view.findViewById(R.id.btnLog);
		log2Button = view.findViewById(R.id.btnLog2);
		pow2Button = view.findViewById(R.id.btnPow2);
		pow3Button = view.findViewById(R.id.btnPow3);
		powNButton = view.findViewById(R.id.btnPowN);
		factorialButton = view.findViewById(R.id.btnFactorial);
		cubeButton = view.findViewById(R.id.btnCube);
		cube3Button = view.findViewById(R.id.btnCube3);
		secondButton = view.findViewById(R.id.btn2nd);
		const1Button = view.findViewById(R.id.btnCons1);
		const2Button = view.findViewById(R.id.btnCons2);
		const3Button = view.findViewById(R.id.btnCons3);
		const4Button = view.findViewById(R.id.btnCons4);
		const5Button = view.findViewById(R.id.btnCons5);
		cameraImage = view.findViewById(R.id.imageCamera);
		shareContainer = view.findViewById(R.id.btnShare);



		TypedValue typedValue = new TypedValue();
		getActivity().getTheme().resolveAttribute(R.attr.icon_color_filter_arrow, typedValue, true);
		// The resolved attribute's `data` is taken as the ARGB color; `SRC_IN` paints the icon's
		// visible pixels in it.
		final int color = typedValue.data;
		cameraImage.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);



		// Each constant key shows its stored preference string, or `"+"` when nothing is stored
		// under that key.
		const1Button.setText(AppPrefs.getString(getActivity(), "const1", "+"));
		const2Button.setText(AppPrefs.getString(getActivity(), "const2", "+"));
		const3Button.setText(AppPrefs.getString(getActivity(), "const3", "+"));
		const4Button.setText(AppPrefs.getString(getActivity(), "const4", "+"));
		const5Button.setText(AppPrefs.getString(getActivity(), "const5", "+"));


		// Needed because the retained instance keeps this list; a rebuilt view would otherwise add
		// a second set of 23 entries.
		buttons.clear();
		buttons.add(sinhButton);
		buttons.add(coshButton);
		buttons.add(tanhButton);
		buttons.add(sinButton);
		buttons.add(cosButton);
		buttons.add(tanButton);
		buttons.add(piButton);
		buttons.add(eButton);
		buttons.add(lnButton);
		buttons.add(logButton);
		buttons.add(log2Button);
		buttons.add(pow2Button);
		buttons.add(pow3Button);
		buttons.add(powNButton);
		buttons.add(factorialButton);
		buttons.add(cubeButton);
		buttons.add(cube3Button);
		buttons.add(secondButton);
		buttons.add(const1Button);
		buttons.add(const2Button);
		buttons.add(const3Button);
		buttons.add(const4Button);
		buttons.add(const5Button);

		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setOnClickListener(clickListener != null ? clickListener : null);
			buttons.get(i).setTypeface(typeface, textStyle);
			// Pixel units mean the `CalcStyle` value is used unscaled.
			buttons.get(i).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		}

		// Only the five constant keys also take a long press; the other keys respond to taps
		// alone.
		const1Button.setOnLongClickListener(longClickListener != null ? longClickListener : null);
		const2Button.setOnLongClickListener(longClickListener != null ? longClickListener : null);
		const3Button.setOnLongClickListener(longClickListener != null ? longClickListener : null);
		const4Button.setOnLongClickListener(longClickListener != null ? longClickListener : null);
		const5Button.setOnLongClickListener(longClickListener != null ? longClickListener : null);


		// The share area gets the same click listener as the keys, but not the typeface or size,
		// since it is not in the list.
		shareContainer.setOnClickListener(clickListener != null ? clickListener : null);


		super.onViewCreated(view, savedInstanceState);
	}


	/**
	 * Checks only `sinButton` for null, because all six keys are assigned together in
	 * `onViewCreated`. Calls made before that are ignored.
	 */
	public final void showInverseFunctions() {
		if (sinButton != null) {
			sinButton.setText("asin");
			// Each key gets the same string both as its label and through `a`, so the two stay in
			// step.
			sinButton.a("asin");
			cosButton.setText("acos");
			cosButton.a("acos");
			tanButton.setText("atan");
			tanButton.a("atan");

			sinhButton.setText("asinh");
			sinhButton.a("asinh");
			coshButton.setText("acosh");
			coshButton.a("acosh");
			tanhButton.setText("atanh");
			tanhButton.a("atanh");
		}
	}

	/**
	 * Restores the plain names in the same pattern, so a call after `showInverseFunctions` undoes
	 * it key by key.
	 */
	public final void showStandardFunctions() {
		if (sinButton != null) {
			sinButton.setText("sin");
			sinButton.a("sin");
			cosButton.setText("cos");
			cosButton.a("cos");
			tanButton.setText("tan");
			tanButton.a("tan");

			sinhButton.setText("sinh");
			sinhButton.a("sinh");
			coshButton.setText("cosh");
			coshButton.a("cosh");
			tanhButton.setText("tanh");
			tanhButton.a("tanh");
		}
	}
}
