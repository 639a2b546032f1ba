/*
 * Fragment holding the basic keypad: digits, operators, parentheses, clear, delete and a drag
 * arrow. Each key is wired to one click listener and one long-click listener that are supplied
 * through newInstance and stored statically. After the first layout pass, the arrow's measured
 * height becomes the height of the host activity's sliding panel, and the arrow becomes its drag
 * handle. The host can turn the arrow through setArrowRotation once the view exists.
 */
package qualeren.mobi.calcflat;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import qualeren.mobi.calculator.view.ButtonCalc;

import java.util.ArrayList;

import mobi.qualeren.calculator.plus.R;

import app.util.NumberFormatHelper;

public class FragmentCalcOne extends Fragment {
    private ButtonCalc zeroButton;
    private ButtonCalc tripleZeroButton;
    private ButtonCalc digitButton1;
    private ButtonCalc digitButton2;
    private ButtonCalc digitButton3;
    private ButtonCalc digitButton4;
    private ButtonCalc digitButton5;
    private ButtonCalc digitButton6;
    private ButtonCalc digitButton7;
    private ButtonCalc digitButton8;
    private ButtonCalc digitButton9;
    private ButtonCalc addButton;
    private ButtonCalc subtractButton;
    private ButtonCalc multiplyButton;
    private ButtonCalc divideButton;
    private ButtonCalc equalButton;
    private ButtonCalc dotButton;
    private ButtonCalc percentButton;
    private ButtonCalc leftButton;
    private ButtonCalc rightButton;
    private ImageButton clearButton;
    private ImageButton deleteButton;
    private FrameLayout arrowLayout;
    private ImageView arrowImage;

    /**
     * Both listeners are static, so every instance shares them. Each newInstance call replaces
     * them for all instances, and a fragment recreated through the empty constructor uses whatever
     * was set last.
     */
    private static View.OnClickListener buttonClickListener;
    private static View.OnLongClickListener buttonLongClickListener;
    /**
     * Holds only ButtonCalc views; the cast in the wiring loop depends on that.
     */
    private ArrayList buttons = new ArrayList();

    private void initViews(View root) {
        zeroButton = root.findViewById(R.id.btn0);
        tripleZeroButton = root.findViewById(R.id.btntriple0);
        digitButton1 = root.findViewById(R.id.btn1);
        digitButton2 = root.findViewById(R.id.btn2);
        digitButton3 = root.findViewById(R.id.btn3);
        digitButton4 = root.findViewById(R.id.btn4);
        digitButton5 = root.findViewById(R.id.btn5);
        digitButton6 = root.findViewById(R.id.btn6);
        digitButton7 = root.findViewById(R.id.btn7);
        digitButton8 = root.findViewById(R.id.btn8);
        digitButton9 = root.findViewById(R.id.btn9);
        addButton = root.findViewById(R.id.btnAdd);
        subtractButton = root.findViewById(R.id.btnSub);
        multiplyButton = root.findViewById(R.id.btnMul);
        divideButton = root.findViewById(R.id.btnDiv);
        equalButton = root.findViewById(R.id.btnEqual);
        clearButton = root.findViewById(R.id.btnC);
        percentButton = root.findViewById(R.id.btnPercent);
        dotButton = root.findViewById(R.id.btnDot);
        leftButton = root.findViewById(R.id.btnLeft);
        rightButton = root.findViewById(R.id.btnRight);
        deleteButton = root.findViewById(R.id.btnDelete);
        arrowLayout = root.findViewById(R.id.btnArrow);
        arrowImage = root.findViewById(R.id.imgArrow);
        // The arrow starts turned 180 degrees. setArrowRotation changes it later.
        arrowImage.setRotation(180);
        // The dot key shows the decimal separator currently configured for number formatting,
        // rather than a fixed ".".
        dotButton.setText(NumberFormatHelper.getDecimalSeparator(getActivity()));
        final TypedValue typedValue = new TypedValue();
        // The theme attribute resolves to a colour in typedValue.data. SRC_IN then tints the three
        // icons with that colour while keeping their shapes.
        getActivity().getTheme().resolveAttribute(R.attr.icon_color_filter, typedValue, true);
        final int color = typedValue.data;
        arrowImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        deleteButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        clearButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Clearing first means a second initViews on a new view does not add keys twice or keep
        // keys from the old view.
        buttons.clear();
        buttons.add(zeroButton);
        buttons.add(tripleZeroButton);
        buttons.add(digitButton1);
        buttons.add(digitButton2);
        buttons.add(digitButton3);
        buttons.add(digitButton4);
        buttons.add(digitButton5);
        buttons.add(digitButton6);
        buttons.add(digitButton7);
        buttons.add(digitButton8);
        buttons.add(digitButton9);
        buttons.add(addButton);
        buttons.add(subtractButton);
        buttons.add(multiplyButton);
        buttons.add(divideButton);
        buttons.add(equalButton);
        buttons.add(percentButton);
        buttons.add(dotButton);

        buttons.add(leftButton);
        buttons.add(rightButton);


        // The 20 ButtonCalc keys get only the click listener. The delete and clear ImageButtons,
        // which are not ButtonCalc, are wired separately below.
        for (int i = 0; i < buttons.size(); i++) {
            ButtonCalc button = (ButtonCalc) buttons.get(i);
            button.setOnClickListener(buttonClickListener);
        }

        deleteButton.setOnClickListener(buttonClickListener);
        deleteButton.setOnLongClickListener(buttonLongClickListener);
        clearButton.setOnClickListener(buttonClickListener);
        clearButton.setOnLongClickListener(buttonLongClickListener);
        // The arrow gets only a long-click listener here. Its drag behaviour comes from becoming
        // the panel's drag view in the layout callback below.
        arrowLayout.setOnLongClickListener(buttonLongClickListener);
        arrowLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The first attempt treats the host as MainActivity. A ClassCastException
                        // or any other failure falls through to the ThemeViewActivity branch.
                        try {
                            // gets called after layout has been done but before display
                            // we can now get view dimensions
                            arrowLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            // The measured height is only valid after layout, which is why this
                            // runs in the global layout callback and not directly in initViews.
                            int height = arrowLayout.getMeasuredHeight();
                            ((MainActivity) getActivity()).slidingPanel
                                    .setPanelHeight(height);
                            ((MainActivity) getActivity()).slidingPanel
                                    .setDragView(arrowLayout);
                        } catch (Exception ex) {
                            // This is the second host type. If it fails too, the panel keeps its
                            // previous height and drag view.
                            try {
                                arrowLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                int height = arrowLayout
                                        .getMeasuredHeight();
                                ((ThemeViewActivity) getActivity()).slidingLayout
                                        .setPanelHeight(height);
                                ((ThemeViewActivity) getActivity()).slidingLayout
                                        .setDragView(arrowLayout);
                            } catch (Exception e) {

                            }

                        }

                    }
                });
    }

    /**
     * The fragment framework recreates fragments through this public no-argument constructor, so
     * it must stay.
     */
    public FragmentCalcOne() {
    }

    /**
     * The listeners go into static fields, not into arguments, so they are not saved with the
     * fragment state.
     */
    public static FragmentCalcOne newInstance(View.OnClickListener listener, View.OnLongClickListener longClickListener) {
        FragmentCalcOne f = new FragmentCalcOne();
        buttonClickListener = listener;
        buttonLongClickListener = longClickListener;
        return f;
    }

    /**
     * Does nothing until initViews has run, so calls made before the view exists are dropped.
     */
    public void setArrowRotation(float arrowRotation) {
        if (arrowImage != null) {
            arrowImage.setRotation(arrowRotation);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Views are wired before the superclass call, so everything is ready when it returns.
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_one, null);
    }
}
