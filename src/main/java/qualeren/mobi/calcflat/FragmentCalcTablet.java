/*
 * Inflates the tablet keypad layout, looks up the twenty calculator keys plus the delete key, and
 * wires them to the class-wide click and long-click listeners. After the first layout pass it
 * hands the arrow handle's measured height and the handle view to the hosting MainActivity's G, as
 * the panel height and drag view. The static listeners are read inside bindViews, so they must be
 * assigned before onCreateView runs, and a later reassignment does not reach buttons that are
 * already bound.
 */
package qualeren.mobi.calcflat;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import qualeren.mobi.calculator.view.ButtonCalc;

import java.util.ArrayList;

import mobi.qualeren.calculator.plus.R;

public class FragmentCalcTablet extends Fragment {
	private ButtonCalc digit0Button, digit1Button, digit2Button,
			digit3Button, digit4Button, digit5Button, digit6Button,
			digit7Button, digit8Button, digit9Button, addButton, subButton,
			mulButton, divButton, equalButton, clearButton, dotButton,
			percentButton, leftButton, rightButton;

	private FrameLayout arrowButton;
	private ImageButton deleteButton;
	private ImageView arrowImage;
	/**
	 * Holds the twenty ButtonCalc keys in a fixed order: digits 0 to 9, then the operators, equal,
	 * clear, percent, dot and the two bracket keys. It is cleared on every bind, because the
	 * retained instance outlives its views.
	 */
	private ArrayList<ButtonCalc> buttons = new ArrayList<ButtonCalc>();

	/**
	 * Static, so every instance shares the same listeners; a null value at bind time leaves the
	 * buttons without a handler.
	 */
	private static View.OnClickListener clickListener;
	private static View.OnLongClickListener longClickListener;

	private void bindViews(View v) {
		digit0Button = (ButtonCalc) v.findViewById(R.id.btn0);
		digit1Button = (ButtonCalc) v.findViewById(R.id.btn1);
		digit2Button = (ButtonCalc) v.findViewById(R.id.btn2);
		digit3Button = (ButtonCalc) v.findViewById(R.id.btn3);
		digit4Button = (ButtonCalc) v.findViewById(R.id.btn4);
		digit5Button = (ButtonCalc) v.findViewById(R.id.btn5);
		digit6Button = (ButtonCalc) v.findViewById(R.id.btn6);
		digit7Button = (ButtonCalc) v.findViewById(R.id.btn7);
		digit8Button = (ButtonCalc) v.findViewById(R.id.btn8);
		digit9Button = (ButtonCalc) v.findViewById(R.id.btn9);
		addButton = (ButtonCalc) v.findViewById(R.id.btnAdd);
		subButton = (ButtonCalc) v.findViewById(R.id.btnSub);
		mulButton = (ButtonCalc) v.findViewById(R.id.btnMul);
		divButton = (ButtonCalc) v.findViewById(R.id.btnDiv);
		equalButton = (ButtonCalc) v.findViewById(R.id.btnEqual);
		clearButton = (ButtonCalc) v.findViewById(R.id.btnC);
		percentButton = (ButtonCalc) v.findViewById(R.id.btnPercent);
		dotButton = (ButtonCalc) v.findViewById(R.id.btnDot);
		leftButton = (ButtonCalc) v.findViewById(R.id.btnLeft);
		rightButton = (ButtonCalc) v.findViewById(R.id.btnRight);

		deleteButton = (ImageButton) v.findViewById(R.id.btnDelete);

		arrowButton = (FrameLayout) v.findViewById(R.id.btnArrow);
		arrowImage = (ImageView) v.findViewById(R.id.imgArrow);
		arrowImage.setRotation(180);
		// Collecting buttons into buttons list
		buttons.clear();
		buttons.add(digit0Button);
		buttons.add(digit1Button);
		buttons.add(digit2Button);
		buttons.add(digit3Button);
		buttons.add(digit4Button);
		buttons.add(digit5Button);
		buttons.add(digit6Button);
		buttons.add(digit7Button);
		buttons.add(digit8Button);
		buttons.add(digit9Button);
		buttons.add(addButton);
		buttons.add(subButton);
		buttons.add(mulButton);
		buttons.add(divButton);
		buttons.add(equalButton);
		buttons.add(clearButton);
		buttons.add(percentButton);
		buttons.add(dotButton);
		buttons.add(leftButton);
		buttons.add(rightButton);

		// One loop gives every ButtonCalc key the same listener, which must then tell the keys
		// apart by the view it receives.
		for (int i = 0; i < buttons.size(); i++) {
			buttons.get(i).setOnClickListener(clickListener);
		}
		// The delete key is an ImageButton and not in the list, so it is wired separately.
		deleteButton.setOnClickListener(clickListener);

		// Only delete and clear react to long presses.
		deleteButton.setOnLongClickListener(longClickListener);
		clearButton.setOnLongClickListener(longClickListener);

		// The measured height is still zero until layout has run, so the panel setup waits for the
		// first global layout.
		arrowButton.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removing the listener first makes this run once; if getActivity()
						// returns null or is not a MainActivity, the exception is swallowed and
						// the panel stays unset.
						try {
							arrowButton.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							int height = arrowButton.getMeasuredHeight();
							((MainActivity) getActivity()).G
									.setPanelHeight(height);
							((MainActivity) getActivity()).G
									.setDragView(arrowButton);
						} catch (Exception ex) {
						}

					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The retained fragment survives configuration changes, but onCreateView still runs for
		// each new view, so bindViews rebinds everything and rebuilds the list.
		setRetainInstance(true);
		View v = inflater.inflate(R.layout.fragment_calcu_tablet, null);
		bindViews(v);
		return v;
	}
}
