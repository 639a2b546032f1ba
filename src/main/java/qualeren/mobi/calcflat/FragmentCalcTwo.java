/*
 * Fragment holding the scientific keypad: trigonometric and hyperbolic functions, logarithms,
 * powers, factorial, roots, constants, a "2nd" key and a share button. As in the basic keypad, all
 * keys share one statically stored click listener, and only the five constant keys get the
 * long-click listener. Both listeners are supplied through newInstance. setForwardLabels and
 * setInverseLabels swap the six trig keys between forward and inverse forms, changing text and
 * value together.
 */
package qualeren.mobi.calcflat;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import qualeren.mobi.calculator.view.ButtonCalcTwo;

import java.util.ArrayList;

import mobi.qualeren.calculator.plus.R;

import prefs.StringPrefs;

public class FragmentCalcTwo extends Fragment {
    private ButtonCalcTwo sinhButton;
    private ButtonCalcTwo coshButton;
    private ButtonCalcTwo tanhButton;
    private ButtonCalcTwo sinButton;
    private ButtonCalcTwo cosButton;
    private ButtonCalcTwo tanButton;

    private ButtonCalcTwo piButton;

    private ButtonCalcTwo eulerButton;

    private ButtonCalcTwo lnButton;

    private ButtonCalcTwo logButton;
    private ButtonCalcTwo log2Button;
    private ButtonCalcTwo pow2Button;
    private ButtonCalcTwo pow3Button;
    private ButtonCalcTwo powNButton;
    private ButtonCalcTwo factorialButton;
    private ButtonCalcTwo cubeButton;
    private ButtonCalcTwo cubeRootButton;
    /**
     * The five constant keys are public, so code outside this fragment can reach them directly
     * after initViews has assigned them.
     */
    public  ButtonCalcTwo constant1Button;
    public  ButtonCalcTwo constant2Button;
    public  ButtonCalcTwo constant3Button;
    public  ButtonCalcTwo constant4Button;
    public  ButtonCalcTwo constant5Button;
    private ButtonCalcTwo secondButton;

    private ImageView cameraImage;
    /**
     * Static, so the listeners are shared by every instance and replaced for all of them on each
     * newInstance call.
     */
    private static View.OnClickListener buttonClickListener;
    static private View.OnLongClickListener buttonLongClickListener;
    private ArrayList buttons = new ArrayList();
    private FrameLayout shareLayout;

    private void initViews(View rootView) {
        sinhButton = rootView.findViewById(R.id.btnSinh);
        coshButton = rootView.findViewById(R.id.btnCosh);
        tanhButton = rootView.findViewById(R.id.btnTanh);
        sinButton = rootView.findViewById(R.id.btnSin);
        cosButton = rootView.findViewById(R.id.btnCos);
        tanButton = rootView.findViewById(R.id.btnTan);
        piButton = rootView.findViewById(R.id.btnPi);
        eulerButton = rootView.findViewById(R.id.btnE);
        lnButton = rootView.findViewById(R.id.btnLn);
        logButton = rootView.findViewById(R.id.btnLog);
        log2Button = rootView.findViewById(R.id.btnLog2);
        pow2Button = rootView.findViewById(R.id.btnPow2);
        pow3Button = rootView.findViewById(R.id.btnPow3);
        powNButton = rootView.findViewById(R.id.btnPowN);
        factorialButton = rootView.findViewById(R.id.btnFactorial);
        cubeButton = rootView.findViewById(R.id.btnCube);
        cubeRootButton = rootView.findViewById(R.id.btnCube3);
        secondButton = rootView.findViewById(R.id.btn2nd);
        constant1Button = rootView.findViewById(R.id.btnCons1);
        constant2Button = rootView.findViewById(R.id.btnCons2);
        constant3Button = rootView.findViewById(R.id.btnCons3);
        constant4Button = rootView.findViewById(R.id.btnCons4);
        constant5Button = rootView.findViewById(R.id.btnCons5);
        cameraImage = rootView.findViewById(R.id.imageCamera);
        shareLayout = rootView.findViewById(R.id.btnShare);
        final TypedValue typedValue = new TypedValue();
        // The camera icon uses the icon_color_filter_arrow theme attribute, unlike the basic
        // keypad's icon_color_filter, and is tinted with SRC_IN.
        getActivity().getTheme().resolveAttribute(R.attr.icon_color_filter_arrow, typedValue, true);
        final int color = typedValue.data;
        cameraImage.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Labels are read through StringPrefs under keys const1 to const5, with "+" passed
        // as the third argument.
        constant1Button.setText(StringPrefs.getString(getActivity(), "const1", "+"));
        constant2Button.setText(StringPrefs.getString(getActivity(), "const2", "+"));
        constant3Button.setText(StringPrefs.getString(getActivity(), "const3", "+"));
        constant4Button.setText(StringPrefs.getString(getActivity(), "const4", "+"));
        constant5Button.setText(StringPrefs.getString(getActivity(), "const5", "+"));
        // Clearing keeps the list to the 23 keys of the current view when initViews runs again.
        buttons.clear();
        buttons.add(sinhButton);
        buttons.add(coshButton);
        buttons.add(tanhButton);
        buttons.add(sinButton);
        buttons.add(cosButton);
        buttons.add(tanButton);
        buttons.add(piButton);
        buttons.add(eulerButton);
        buttons.add(lnButton);
        buttons.add(logButton);
        buttons.add(log2Button);
        buttons.add(pow2Button);
        buttons.add(pow3Button);
        buttons.add(powNButton);
        buttons.add(factorialButton);
        buttons.add(cubeButton);
        buttons.add(cubeRootButton);
        buttons.add(secondButton);
        buttons.add(constant1Button);
        buttons.add(constant2Button);
        buttons.add(constant3Button);
        buttons.add(constant4Button);
        buttons.add(constant5Button);

        // Every key in the list, including the "2nd" key and the constants, gets the same click
        // listener. The listener has to tell them apart by the clicked view.
        for (int i = 0; i < buttons.size(); i++) {
            ButtonCalcTwo button = (ButtonCalcTwo) buttons.get(i);
            button.setOnClickListener(buttonClickListener);
        }

        // Only the constant keys respond to long clicks; the other keys ignore them.
        constant1Button.setOnLongClickListener(buttonLongClickListener);
        constant2Button.setOnLongClickListener(buttonLongClickListener);
        constant3Button.setOnLongClickListener(buttonLongClickListener);
        constant4Button.setOnLongClickListener(buttonLongClickListener);
        constant5Button.setOnLongClickListener(buttonLongClickListener);
        // The share layout is not in the button list, since it is not a ButtonCalcTwo, so it is
        // wired on its own.
        shareLayout.setOnClickListener(buttonClickListener);

    }

    /**
     * Listeners are stored statically, not in fragment arguments, so a recreated fragment relies
     * on the last values set here.
     */
    public static FragmentCalcTwo newInstance(View.OnClickListener listener, View.OnLongClickListener longClickListener) {
        FragmentCalcTwo f = new FragmentCalcTwo();
        buttonClickListener = listener;
        buttonLongClickListener = longClickListener;
        return f;
    }

    /**
     * Restores the plain function names as both the visible label and the value each key carries.
     */
    public void setForwardLabels() {
        // sinButton stands in for all six keys, because initViews assigns them together. A null
        // means the view does not exist yet and the call is ignored.
        if (sinButton != null) {
            sinButton.setText("sin");
            sinButton.setValue("sin");
            cosButton.setText("cos");
            cosButton.setValue("cos");
            tanButton.setText("tan");
            tanButton.setValue("tan");
            sinhButton.setText("sinh");
            sinhButton.setValue("sinh");
            coshButton.setText("cosh");
            coshButton.setValue("cosh");
            tanhButton.setText("tanh");
            tanhButton.setValue("tanh");
        }
    }

    /**
     * Inverse counterpart of setForwardLabels, with the same pairing of text and value and the
     * same no-op before the view exists.
     */
    public void setInverseLabels() {
        if (sinButton != null) {
            sinButton.setText("asin");
            sinButton.setValue("asin");

            cosButton.setText("acos");
            cosButton.setValue("acos");

            tanButton.setText("atan");
            tanButton.setValue("atan");

            sinhButton.setText("asinh");
            sinhButton.setValue("asinh");

            coshButton.setText("acosh");
            coshButton.setValue("acosh");

            tanhButton.setText("atanh");
            tanhButton.setValue("atanh");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the container's layout parameters are not
        // applied to its root.
        return inflater.inflate(R.layout.fragment_two, null);
    }
}
