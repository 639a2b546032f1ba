/*
 * Previews a calculator theme on a full working calculator screen and lets the user keep it or
 * leave it. onCreate reads the theme parcel from the launching intent and applies it along with a
 * status bar color. It then puts the two keypad fragments into a pager and sizes the expression
 * row above the sliding panel. Key presses reach onClick, which edits a row of columns holding
 * number, operation, equals and result views. The fields currentColumn, currentNumber,
 * currentOperation and currentResult carry the insertion point from one click to the next, and a
 * touch on the row resets them. OK stores the theme index and returns RESULT_OK, Back returns
 * RESULT_CANCELED, and the constant keys keep user constants under numbered preference keys.
 */
package qualeren.mobi.calcflat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import qualeren.mobi.calculator.view.ScrollViewColumn;
import qualeren.mobi.calculator.view.ScrollViewRow;
import qualeren.mobi.calculator.view.SlidingUpPanelLayout;
import qualeren.mobi.calculator.view.TextEqual;
import qualeren.mobi.calculator.view.TextNumber;
import qualeren.mobi.calculator.view.TextOperation;
import qualeren.mobi.calculator.view.TextResult;

import dialog.ContentDialog;
import dialog.ShareDialog;
import mobi.qualeren.calculator.plus.R;
import app.model.MenuItem;
import app.model.SavedItem;
import prefs.BoolPrefsHelper;
import prefs.IntPrefs;
import prefs.StringPrefs;
import app.util.NumberFormatter;
import app.util.StringPair;
import app.util.ThemeApplier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for key clicks, long presses, touches on the expression row and
 * panel slides, so every edit of the row goes through the handlers below and the shared
 * current-view fields.
 */
public class ThemeViewActivity extends BaseActivity implements View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Parcel taken from the "extra_theme" intent extra; its index drives ThemeApplier and
     * applyThemeColor, and the OK key saves it.
     */
    private SavedItem            savedTheme;
    /**
     * Strip holding the Back and OK keys, made visible in onCreate for the preview.
     */
    private LinearLayout         themeButtonLayout;
    private Button               backButton;
    private Button               okButton;
    
    public ThemePagerAdapter     pagerAdapter;
    public ViewPager             pager;
    /**
     * Page 0 is FragmentCalcOne and page 1 is FragmentCalcTwo, in the order onCreate adds them;
     * ThemePagerAdapter serves pages from this list.
     */
    public ArrayList<Fragment>   fragments        = new ArrayList<>();
    /**
     * Toggled by the 2nd key to swap the labels on page two, and cleared when a value key sends
     * the pager back to page 0.
     */
    public boolean               secondMode       = false;
    
    public SlidingUpPanelLayout slidingLayout;
    
    public FragmentCalcOne       calcOneFragment;
    public FragmentCalcTwo       calcTwoFragment;
    
    /**
     * Display size in pixels read in onCreate, used only to derive panelTop.
     */
    public int                   screenHeight;
    public int                   screenWidth;
    
    /**
     * Parsed from the "trigonometric" preference string, default "0"; the value 1 makes sin, cos
     * and tan emit a "d(" token for evaluation.
     */
    public int                   trigonometricMode;
    /**
     * Starting pixel height of the expression row, computed in onCreate from the screen height.
     */
    public int                   panelTop;
    
    /**
     * Row of ScrollViewColumn children; getPositionSelected() returns -1 when no column is
     * selected, and the key handlers then work on the last column.
     */
    public ScrollViewRow          mainRow;
    
    /**
     * Insertion state kept across clicks: the column being edited and its latest number, operator
     * and result views. Each key case sets or clears these, and onTouch clears all four.
     */
    ScrollViewColumn             currentColumn    = null;
    TextNumber                   currentNumber    = null;
    TextOperation                currentOperation = null;
    TextResult                   currentResult    = null;
    
    /**
     * Writes a JPEG of the given view into a folder named after the app_name string under external
     * storage, then offers it through shareImage. The drawing cache is turned on only for the
     * capture. Any exception ends the method without a message, so shareImage runs only after the
     * file has been written and closed.
     */
    private void saveScreenshot(View view) {
        File folder = new File(Environment.getExternalStorageDirectory(), 
                this.getString(com.vorlonsoft.android.rate.R.string.app_name));

        if (!folder.exists()) {
            // The folder is created on the first share and reused later.
            folder.mkdirs();
        }

        // The timestamp uses dots between hour, minute and second, and the name gets a ".jpg"
        // suffix.
        String fileName = NumberFormatter.formatDate(System.currentTimeMillis(),"MM-dd-yyyy HH.mm.ss" );
        File imageFile = new File(folder, fileName + ".jpg");

        // create bitmap screen capture
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);

        OutputStream fout = null;

        try {
            fout = new FileOutputStream(imageFile);
            // Quality 90 on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);

            fout.flush();
            fout.close();
            shareImage(imageFile);
        } catch (Exception e) {
        }
    }
    
    /**
     * Scratch copies of the constant being edited, loaded from preferences by showConstantDialog
     * and overwritten when the dialog saves.
     */
    private String constantName = null;
    private String constantValue = null;
    
    /**
     * Picks the status bar color from the theme index. Index 6 gets transparent; 7, 8 and 11 get
     * black; 16, 12 and 10 each get a color resource. Any other index, such as 9, falls to the
     * default branch, which takes the background_calc attribute from the current theme.
     */
    private void applyThemeColor(int index) {
        switch (index) {
            case 6:
                NumberFormatter.setStatusBarColor(this, getResources().getColor(android.R.color.transparent));
                break;
            case 7:
            case 8:
                NumberFormatter.setStatusBarColor(this, getResources().getColor(android.R.color.black));
                break;
            case 16:
                NumberFormatter.setStatusBarColor(this, getResources().getColor(R.color.simple_color_text));
                break;
            case 12:
                NumberFormatter.setStatusBarColor(this, getResources().getColor(R.color.classic_color_button_operation));
                break;
            case 10:
                NumberFormatter.setStatusBarColor(this, getResources().getColor(R.color.lightcyan_color_button_equal));
                break;
            case 11:
                NumberFormatter.setStatusBarColor(this, getResources().getColor(android.R.color.black));
                break;
            default:
                TypedValue typedValue = new TypedValue();
                // resolveAttribute with true follows references, so typedValue.data holds the
                // final color.
                getTheme().resolveAttribute(R.attr.background_calc, typedValue, true);
                NumberFormatter.setStatusBarColor(this, typedValue.data);
                break;
        }
    }
    
    private void shareImage(final File imageFile) {
        final Uri uri = Uri.fromFile(imageFile);

        // create the share intent
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        final PackageManager packageManager = getPackageManager();
        // The query uses the same action and type as the intent fired later, so the listed
        // activities match the ones that can receive the image.
        final List<ResolveInfo> list = packageManager.queryIntentActivities(shareIntent, 0);

        final List<MenuItem> items = new ArrayList<>();
        for (ResolveInfo ri : list) {

            final MenuItem menuItem = new MenuItem();

            final String name = ri.activityInfo.applicationInfo.loadLabel(packageManager).toString();
            final Drawable icon = ri.activityInfo.applicationInfo.loadIcon(packageManager);
            final String packageName = ri.activityInfo.applicationInfo.packageName;
            final String className = ri.activityInfo.name;

            menuItem.setTitle(name);
            menuItem.setIcon(icon);
            // The package name rides in the subtitle and the activity class in the description;
            // the item click listener reads them back to address the explicit intent.
            menuItem.setSubtitle(packageName);
            menuItem.setDescription(className);
            items.add(menuItem);
        }

        final ShareDialog dialog = new ShareDialog(ThemeViewActivity.this, R.style.Theme_My_Dialog);
        dialog.setItems(items);
        dialog.show();
        dialog.setupView();
        dialog.setTitle(getString(R.string.share_result));
        dialog.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();

                // items was filled in the same order as the query results and handed to the
                // dialog, so the clicked position indexes into it directly.
                final MenuItem menuItem = items.get(position);
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setClassName(menuItem.getSubtitle(), menuItem.getDescription());
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // onActivityResult only passes code 102 to super, so the share outcome is not
                // acted upon.
                startActivityForResult(intent, 102);
            }
        });

    }

    /**
     * Loads the stored name and value for constant slot 1 to 6 from keys "constN" and
     * "constValueN", with the name defaulting to "+" and the value to "". It then shows a dialog
     * to edit them. An index outside 1 to 6 keeps whatever the scratch fields held before.
     */
    private void showConstantDialog(final int index) {
        if (index == 1) {
            constantName = StringPrefs.getString(getApplicationContext(), "const1", "+");
            constantValue = StringPrefs.getString(getApplicationContext(), "constValue1", "");
        } else if (index == 2) {
            constantName = StringPrefs.getString(getApplicationContext(), "const2", "+");
            constantValue = StringPrefs.getString(getApplicationContext(), "constValue2", "");
        } else if (index == 3) {
            constantName = StringPrefs.getString(getApplicationContext(), "const3", "+");
            constantValue = StringPrefs.getString(getApplicationContext(), "constValue3", "");
        } else if (index == 4) {
            constantName = StringPrefs.getString(getApplicationContext(), "const4", "+");
            constantValue = StringPrefs.getString(getApplicationContext(), "constValue4", "");
        } else if (index == 5) {
            constantName = StringPrefs.getString(getApplicationContext(), "const5", "+");
            constantValue = StringPrefs.getString(getApplicationContext(), "constValue5", "");
        }else if (index == 6) {
            constantName = StringPrefs.getString(getApplicationContext(), "const6", "+");
            constantValue = StringPrefs.getString(getApplicationContext(), "constValue6", "");
        }

        // Inflated with no parent, so the ContentDialog decides its layout params.
        final View dialogEnterLabelView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.content_dialog_enter_const, null);
        final EditText nameEditText = dialogEnterLabelView.findViewById(R.id.etextName);
        final EditText valueEditText = dialogEnterLabelView.findViewById(R.id.etextValue);
        
        // groups the digits of whole numbers with thousands separators while typing
        valueEditText.addTextChangedListener(new TextWatcher() {
            // Set while afterTextChanged rewrites the text, because s.replace fires
            // afterTextChanged again and would otherwise recurse.
            boolean isFormatting;
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input containing "." is left as typed, so decimals are never regrouped.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().indexOf(".") == -1
                        && !isFormatting) {
                    isFormatting = true;
                    // Existing separators are stripped before reparsing, so "12,3456" becomes
                    // "123456" and is shown as "123,456"; a leading minus is put back.
                    String text = s.toString().replaceAll("[^\\d]", "");
                    if(!TextUtils.isEmpty(text)) { 
                        try {
                            double  n   = Double.parseDouble(text);
                            // Locale.US fixes the grouping separator as a comma whatever the
                            // device locale, and the pattern groups digits by three.
                            DecimalFormat df = (DecimalFormat)NumberFormat.getInstance(Locale.US);
                            df.applyPattern("###,###.###");
                            s.replace(0, s.length(), (s.toString().startsWith("-") ? "-" : "") + df.format(n));
                        } catch (Exception e) {
                        }
                    }
                    isFormatting = false;
                }
            }
        });

        // "+" is the default name and stands for an unset slot, so the name field stays empty
        // instead of showing it.
        if (!"+".equals(constantName)) {
            nameEditText.setText(constantName);
        }

        if (!TextUtils.isEmpty(constantValue)) {
            valueEditText.setText(constantValue);
        }

        final ContentDialog dialog = new ContentDialog(this, R.style.Theme_My_Dialog);
        dialog.setCustomView(dialogEnterLabelView);
        dialog.show();
        dialog.setTitle(getString(R.string.setup_constant));
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs both fields filled; otherwise the click does nothing and the dialog
                // stays open.
                if (!TextUtils.isEmpty(nameEditText.getText().toString())
                        && !TextUtils.isEmpty(valueEditText.getText().toString())) {
                    constantName = nameEditText.getText().toString();
                    // The value is stored as shown in the field, grouping commas included, e.g.
                    // "1,234".
                    constantValue = valueEditText.getText().toString();
                    if (index == 1) {
                        StringPrefs.putString(getApplicationContext(),
                                "const1",
                                constantName);
                        StringPrefs.putString(getApplicationContext(),
                                "constValue1",
                                constantValue);
                        // The button is null while the second page has not built its view; the
                        // preference is saved either way and the label catches up when the page
                        // builds.
                        if (calcTwoFragment.constant1Button != null) {
                            calcTwoFragment.constant1Button.setText(constantName);
                        }
                    } else if (index == 2) {
                        StringPrefs.putString(getApplicationContext(),
                                "const2",
                                constantName);
                        StringPrefs.putString(getApplicationContext(),
                                "constValue2",
                                constantValue);
                        if (calcTwoFragment.constant2Button != null) {
                            calcTwoFragment.constant2Button.setText(constantName);
                        }
                    } else if (index == 3) {
                        StringPrefs.putString(getApplicationContext(),
                                "const3",
                                constantName);
                        StringPrefs.putString(getApplicationContext(),
                                "constValue3",
                                constantValue);
                        if (calcTwoFragment.constant3Button != null) {
                            calcTwoFragment.constant3Button.setText(constantName);
                        }
                    } else if (index == 4) {
                        StringPrefs.putString(getApplicationContext(),
                                "const4",
                                constantName);
                        StringPrefs.putString(getApplicationContext(),
                                "constValue4",
                                constantValue);
                        if (calcTwoFragment.constant4Button != null) {
                            calcTwoFragment.constant4Button.setText(constantName);
                        }
                    } else if (index == 5) {
                        StringPrefs.putString(getApplicationContext(),
                                "const5",
                                constantName);
                        StringPrefs.putString(getApplicationContext(),
                                "constValue5",
                                constantValue);
                        if (calcTwoFragment.constant5Button != null) {
                            calcTwoFragment.constant5Button.setText(constantName);
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves the preferences unchanged, but constantName and constantValue
                // still hold the values loaded on open.
                dialog.dismiss();
            }
        });
    }
    
    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if(calcOneFragment!=null)
            calcOneFragment.setArrowRotation(180-(slideOffset*180));
        
        // The panel's top edge in pixels becomes the row height, so the row fills exactly the area
        // the panel leaves.
        setPanelHeight(panel.getTop());
        
        int currentPosition = mainRow.getPositionSelected();

        if(currentPosition!=-1){
            ScrollViewColumn scrollViewChild = (ScrollViewColumn)mainRow.getViewAt(currentPosition);
            if(mainRow!=null)
                mainRow.smoothScrollTo(scrollViewChild.getLeft(),scrollViewChild.getTop());
        } else {
            mainRow.pageScroll(View.FOCUS_DOWN);
        }    
    }

    @Override
    public void onPanelAnchored(View panel) {
        
    }

    @Override
    public void onPanelCollapsed(View panel) {
    }

    @Override
    public void onPanelExpanded(View panel) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gives the row the given pixel height at full width through the panel's own layout params.
     * setOverlayed(false) is set on every call, before the params change.
     */
    public void setPanelHeight(int height) {
        slidingLayout.setOverlayed(false);
        SlidingUpPanelLayout.PanelLayoutParams params = new SlidingUpPanelLayout.PanelLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        mainRow.setLayoutParams(params);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {

        boolean vibratorOn = BoolPrefsHelper.getBoolean(getApplicationContext(), "haptic", false);
        if (vibratorOn) {
            // With both ignore flags, feedback plays whenever the "haptic" preference is on,
            // regardless of view or system settings.
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        int selectedPosition = mainRow.getPositionSelected();

        String value = "";
        switch (view.getId()) {
            case R.id.btn0:
            case R.id.btn1:
            case R.id.btn2:
            case R.id.btn3:
            case R.id.btn4:
            case R.id.btn5:
            case R.id.btn6:
            case R.id.btn7:
            case R.id.btn8:
            case R.id.btn9:
            case R.id.btnDot:
            case R.id.btnPi:
            case R.id.btnE:
                // The key's label is the inserted text, so the pi and e keys insert whatever their
                // labels show.
                value = ((Button) view).getText().toString();

                int positionSelectedChild = -1;
                // With no selected column, editing goes to the last child of the last column, and
                // selectedPosition is moved to that last column so a new column lands right after
                // it.
                if (selectedPosition == -1) {
                    currentColumn = (ScrollViewColumn) mainRow.getViewAt(mainRow.getCountView() - 1);
                    if (currentColumn != null) {
                        positionSelectedChild = currentColumn.getCountView() - 1;
                    }
                    selectedPosition = mainRow.getCountView() - 1;
                } else {
                    currentColumn = mainRow.getScrollViewColumnSelected();
                    if (currentColumn != null) {
                        positionSelectedChild = currentColumn.getPositionSelected();
                    }
                }

                if (currentColumn != null) {
                    View childView = currentColumn.getViewAt(positionSelectedChild);
                    if(childView instanceof TextOperation)
                        childView.setSelected(false);
                    
                    if (childView instanceof TextNumber) {
                        currentNumber = (TextNumber) childView;

                        // A lone "0" is replaced unless the key is ".": "0" then "5" gives "5",
                        // while "0" then "." gives "0.".
                        if("0".equals(currentNumber.getText().toString()) && currentNumber.getText().toString().length() == 1 && !".".equals(value)){
                            currentNumber.setText(value);
                        } else {
                            currentNumber.appendText(value);
                        }
                    } else if (childView instanceof TextResult) {
                        currentResult = (TextResult) childView;
                        // A type 1 result, made by "=", is not edited. A new column is inserted
                        // right after the current one and the digit starts a fresh number there.
                        if (currentResult.getTypeResult() == 1) {
                            currentResult.setSelected(false);
                            mainRow.addColumnAt(new ScrollViewColumn(this), selectedPosition+1);
                            currentColumn = (ScrollViewColumn) mainRow.getViewAt(selectedPosition+1);
                            if (currentNumber == null || currentNumber.length() == 0) {
                                currentNumber = new TextNumber(this);
                                currentColumn.appendView(currentNumber);
                                currentNumber.setText(value);
                            } else {
                                currentNumber.appendText(value);
                            }
                        } else {
                            // A type 2 result, the copy that opens a chained column, is edited in
                            // place and its linked flag is cleared.
                            if (currentResult.isLinked()) {
                                currentResult.setLinked(false);
                            }
                            if("0".equals(currentResult.getText().toString()) && currentResult.getText().toString().length() == 1 && !".".equals(value)){
                                currentResult.setText(value);
                            } else {
                                currentResult.appendText(value);
                            }
                        }
                    } else if (childView instanceof TextOperation) {
                        // After an operator, the digit starts a new number placed right after the
                        // column's selected position.
                        currentNumber = new TextNumber(this);
                        currentColumn.insertView(currentNumber,
                                currentColumn.getPositionSelected() + 1);
                        currentNumber.setText(value);
                    }
                } else if (currentColumn == null || currentColumn.getCountView() == 0) {
                    // With no usable column the row gets a new column at its end to hold the first
                    // number.
                    currentColumn = new ScrollViewColumn(this);
                    mainRow.addColumn(currentColumn);
                    if (currentNumber == null || currentNumber.length() == 0) {
                        currentNumber = new TextNumber(this);
                        currentColumn.appendView(currentNumber);
                        currentNumber.setText(value);
                    } else {
                        if("0".equals(currentNumber.getText().toString()) && currentNumber.getText().toString().length() == 1 && !".".equals(value)){
                            currentNumber.setText(value);
                        } else {
                            currentNumber.appendText(value);
                        }
                    }
                }

                // Dropping a type 1 result here means the next operator does not copy it into a
                // new column.
                if (currentResult != null
                        && currentResult.getTypeResult() == 1) {
                    currentResult.setSelected(false);
                    currentResult = null;
                }

                // Any digit ends the operator run, so the next operator is appended instead of
                // replacing one.
                if (currentOperation != null) {
                    currentOperation.setSelected(false);
                }
                currentOperation = null;
                break;

            case R.id.btnAdd:
            case R.id.btnSub:
            case R.id.btnDiv:
            case R.id.btnMul:
            case R.id.btnLeft:
            case R.id.btnRight:
            case R.id.btnPowN:
            case R.id.btnPow2:
            case R.id.btnPow3:
            case R.id.btnFactorial:
            case R.id.btnSin:
            case R.id.btnCos:
            case R.id.btnTan:
            case R.id.btnSinh:
            case R.id.btnCosh:
            case R.id.btnTanh:
            case R.id.btnLn:
            case R.id.btnLog:
            case R.id.btnLog2:
            case R.id.btnCube:
            case R.id.btnCube3:
            case R.id.btnPercent:
            case R.id.btnCons1:
            case R.id.btnCons2:
            case R.id.btnCons3:
            case R.id.btnCons4:
            case R.id.btnCons5:
                // value is the text shown in the operation view and valueOperator is the token set
                // as its value; valueOperator stays null for keys not given one here.
                String valueOperator = null;
                if(view.getId() == R.id.btnPow2) {
                    // Squares show a superscript two and are evaluated as "^2"; cubes work the
                    // same way with "^3".
                    value = "²";
                    valueOperator = "^2";
                } else if(view.getId() == R.id.btnPow3) {
                    value = "³";
                    valueOperator = "^3";
                } else if(view.getId() == R.id.btnPowN) {
                    value = "^";
                    valueOperator = "^";
                } 
                else if(view.getId() == R.id.btnFactorial) {
                    value = "!";
                    valueOperator = "!";
                } 
                else if (view.getId() == R.id.btnCube3) {
                    // The cube-root key shows a root sign with an opening bracket and is evaluated
                    // as "cbrt(".
                    value = "³√(";
                    valueOperator = "cbrt(";
                }

                else if (view.getId() == R.id.btnSin
                        || view.getId() == R.id.btnCos
                        || view.getId() == R.id.btnTan
                        || view.getId() == R.id.btnSinh
                        || view.getId() == R.id.btnCosh
                        || view.getId() == R.id.btnTanh) {
                    // In mode 1 the button still shows only "sin(", while the evaluated token is
                    // "sind(": sin, cos and tan take degrees, asin, acos and atan give degrees,
                    // and the hyperbolic functions convert nothing. In other modes valueOperator
                    // stays null for these buttons.
                    String name = ((Button) view).getText().toString();
                    if (trigonometricMode == 1 && !name.endsWith("h")) {
                        valueOperator = name + "d(";
                    }
                    value = name + "(";
                    
                }
                else if (view.getId() == R.id.btnLn
                        || view.getId() == R.id.btnLog
                        || view.getId() == R.id.btnLog2
                        || view.getId() == R.id.btnCube) {
                    // These keys insert their label followed by an opening bracket, so a key
                    // labelled "ln" inserts "ln(".
                    value = ((Button) view).getText().toString()+"(";
                }
                else if(view.getId() == R.id.btnCons1){
                    // A constant key inserts its stored value as an operation view. If the slot is
                    // empty, the dialog opens instead and the break leaves the switch with value
                    // "", so the pager check below does not flip the page.
                    value = StringPrefs.getString(getApplicationContext(),
                            "constValue1",
                            "");
                    if (TextUtils.isEmpty(value)) {
                        showConstantDialog(1);
                        break;
                    }
                }
                else if(view.getId() == R.id.btnCons2){
                    value = StringPrefs.getString(getApplicationContext(),
                            "constValue2",
                            "");
                    if (TextUtils.isEmpty(value)) {
                        showConstantDialog(2);
                        break;
                    }
                }
                else if(view.getId() == R.id.btnCons3){
                    value = StringPrefs.getString(getApplicationContext(),
                            "constValue3",
                            "");
                    if (TextUtils.isEmpty(value)) {
                        showConstantDialog(3);
                        break;
                    }
                }
                else if(view.getId() == R.id.btnCons4){
                    value = StringPrefs.getString(getApplicationContext(),
                            "constValue4",
                            "");
                    if (TextUtils.isEmpty(value)) {
                        showConstantDialog(4);
                        break;
                    }
                }
                else if(view.getId() == R.id.btnCons5){
                    value = StringPrefs.getString(getApplicationContext(),
                            "constValue5",
                            "");
                    if (TextUtils.isEmpty(value)) {
                        showConstantDialog(5);
                        break;
                    }
                }
                else {
                    // The basic operators, brackets and percent insert their label unchanged.
                    value = ((Button) view).getText().toString();
                } 

                selectedPosition = mainRow.getPositionSelected();
                // No column selected: the new operator goes at the end of the row.
                if (selectedPosition == -1) {
                    ScrollViewColumn lastColumn = (ScrollViewColumn) mainRow.getViewAt(mainRow.getCountView() - 1);
                    if (lastColumn != null) {
                        // The last view of the last column loses its highlight before anything is
                        // appended.
                        View lastView = lastColumn.getViewAt(lastColumn.getCountView() - 1);
                        if(lastView != null)
                            lastView.setSelected(false);
                    }
                    // the column a new result column is linked to, if one gets created
                    ScrollViewColumn linkedColumn;
                    // A column that already has views keeps receiving operators. Otherwise a new
                    // column is opened and the previous last column is remembered: after "=",
                    // currentColumn is null, so the next "+" opens a column linked to the one that
                    // holds the result.
                    if(currentColumn!=null && currentColumn.getCountView()!=0) {
                        linkedColumn = null;
                    } else {
                        linkedColumn = (ScrollViewColumn) mainRow.getLastColumnView();
                        currentColumn = new ScrollViewColumn(this);
                        mainRow.addColumn(currentColumn);
                    }
                    
                    // Only +, -, × and ÷ chain a result. For "2+3=5" followed by "×", the new
                    // column starts with a type 2 copy "5", both results are flagged linked, and
                    // the two columns record each other's ids.
                    if(currentResult!=null && (view.getId() ==  R.id.btnAdd || view.getId() ==  R.id.btnSub || view.getId() ==  R.id.btnDiv || view.getId() ==  R.id.btnMul)){
                        TextResult textResult = new TextResult(this);
                        currentColumn.appendView(textResult);
                        textResult.setText(currentResult.getText().toString());
                        textResult.setLinked(true);
                        currentResult.setLinked(true);
                        textResult.setTypeResult(2);
                        if (linkedColumn != null) {
                            linkedColumn.addLinkedId(currentColumn.getId());
                            currentColumn.setIdLinked(linkedColumn.getId());
                        }
                        textResult.setSelected(false);

                        if (currentResult != null) {
                            currentResult.setSelected(false);
                        }
                        currentResult = null;
                    }
                    // Two basic operators in a row replace each other, so "+" then "×" leaves "×"
                    // highlighted. Any other pair, such as "(" after "+" or "+" after "sin(",
                    // appends a new operation view.
                    if (currentOperation != null) {
                        final String oldOperator = currentOperation.getText().toString();
                        if((!oldOperator.equals("+") && !oldOperator.equals("-") && !oldOperator.equals("×") && !oldOperator.equals("÷")) 
                            || (!value.equals("+") && !value.equals("-") && !value.equals("×") && !value.equals("÷"))){
                            currentOperation.setSelected(false);
                            currentOperation = new TextOperation(this);
                            currentColumn.appendView(currentOperation);
                            currentOperation.setText(value);
                            currentOperation.setValue(valueOperator);
                            
                        } else{
                            currentOperation.setText(value);
                            currentOperation.setValue(valueOperator);
                            currentOperation.setSelected(true);
                        }
                    } else {
                        currentOperation = new TextOperation(this);
                        currentColumn.appendView(currentOperation);
                        currentOperation.setText(value);
                        currentOperation.setValue(valueOperator);
                    }

                } else {
                    // A column is selected: the operator is placed relative to that column's
                    // selected child.
                    currentColumn = (ScrollViewColumn) mainRow.getViewAt(selectedPosition);
                    View childView = currentColumn.getViewAt(currentColumn.getPositionSelected());
                    if (childView != null) {
                        childView.setSelected(false);
                    }
                    if (childView instanceof TextResult) {
                        // A result that is not the column's first child ends that column, so a new
                        // column is inserted after it. A result at position 0, the copy that opens
                        // a chained column, takes the operator in the same column.
                        if(currentColumn.getPositionSelected()!=0) {
                            ScrollViewColumn currentColumnOld = (ScrollViewColumn) mainRow.getViewAt(selectedPosition);
                            
                            mainRow.addColumnAt(new ScrollViewColumn(this),mainRow.getPositionSelected()+1);
                            
                            // The new column is taken from the row's selection as it stands after
                            // addColumnAt, so that call's effect on the selection decides which
                            // column receives the operator.
                            selectedPosition = mainRow.getPositionSelected();
                            currentColumn = (ScrollViewColumn) mainRow.getViewAt(selectedPosition);
                            currentResult = (TextResult) childView;
                            if(view.getId() ==  R.id.btnAdd || view.getId() ==  R.id.btnSub || view.getId() ==  R.id.btnDiv || view.getId() ==  R.id.btnMul){
                                TextResult textResult = new TextResult(this);
                                currentColumn.appendView(textResult);
                                textResult.setText(currentResult.getText().toString());
                                textResult.setLinked(true);
                                currentResult.setLinked(true);
                                textResult.setTypeResult(2);
                                if (currentColumnOld != null) {
                                    currentColumnOld.addLinkedId(currentColumn.getId());
                                    currentColumn.setIdLinked(currentColumnOld.getId());
                                }
                                textResult.setSelected(false);

                                if (currentResult != null) {
                                    currentResult.setSelected(false);
                                }
                                currentResult = null;
                            }
                            currentOperation = new TextOperation(this);
                            currentColumn.appendView(currentOperation);
                            currentOperation.setText(value);
                            currentOperation.setValue(valueOperator);
                        } else {
                            currentResult = (TextResult) childView;
                            currentResult.setSelected(false);

                            currentOperation = new TextOperation(this);
                            currentColumn.insertView(currentOperation,
                                    currentColumn.getPositionSelected() + 1);
                            currentOperation.setText(value);
                            currentOperation.setValue(valueOperator);
                        }
                    } else if (childView instanceof TextOperation) {
                        currentOperation = (TextOperation) childView;
                        final String oldOperator = currentOperation.getText().toString();
                        // Same replacement rule as above, except that a new operator is inserted
                        // right after the selected one instead of at the column's end.
                        if((!oldOperator.equals("+") && !oldOperator.equals("-") && !oldOperator.equals("×") && !oldOperator.equals("÷")) 
                            || (!value.equals("+") && !value.equals("-") && !value.equals("×") && !value.equals("÷"))){
                            currentOperation.setSelected(false);
                            currentOperation = new TextOperation(this);
                            currentColumn.insertView(currentOperation,
                                    currentColumn.getPositionSelected() + 1);
                            currentOperation.setText(value);
                            currentOperation.setValue(valueOperator);
                        } else{
                            currentOperation.setText(value);
                            currentOperation.setValue(valueOperator);
                            currentOperation.setSelected(true);
                        }
                    } else if (childView instanceof TextNumber) {
                        currentNumber = (TextNumber) childView;
                        currentNumber.setSelected(false);

                        // An operator after a number is inserted right after it within the column.
                        currentOperation = new TextOperation(this);
                        currentColumn.insertView(currentOperation,
                                currentColumn.getPositionSelected() + 1);
                        currentOperation.setText(value);
                        currentOperation.setValue(valueOperator);
                    }
                }

                // An operator ends both the number and the chained result, so the next digit
                // starts a new number.
                if (currentNumber != null) {
                    currentNumber.setSelected(false);
                }
                currentNumber = null;

                if (currentResult != null) {
                    currentResult.setSelected(false);
                }
                currentResult = null;
                break;

            case R.id.btnEqual:
                ScrollViewColumn selectedColumn;
                int childPosition;
                // Finds the target column and child the same way the digit keys do, only to clear
                // the child's highlight.
                if (selectedPosition == -1) {
                    selectedColumn = (ScrollViewColumn) mainRow.getViewAt(mainRow.getCountView() - 1);
                    if (selectedColumn != null) {
                        childPosition = selectedColumn.getCountView() - 1;
                    } else {
                        childPosition = -1;
                    }
                    selectedPosition = mainRow.getCountView() - 1;
                } else {
                    selectedColumn = mainRow.getScrollViewColumnSelected();
                    if (selectedColumn != null) {
                        childPosition = selectedColumn.getPositionSelected();
                    } else {
                        childPosition = -1;
                    }
                }
                if (selectedColumn != null) {
                    final View selectedView = selectedColumn.getViewAt(childPosition);
                    if(selectedView != null)
                        selectedView.setSelected(false);
                }
                
                // selectedPosition was set to the last column's index above, so this branch runs
                // only when the row has no columns; every other case goes to the else branch.
                if (selectedPosition == -1) {
                    if (currentResult == null &&
                            currentColumn != null) {
                        String expr = currentColumn.getStringAllChildView();
                        String exprDisplay = currentColumn.getStringAllChildDisplay();
                        if(!TextUtils.isEmpty(exprDisplay)) {
                            // Open brackets are closed before "=": "sin(30" counts one "(" and no
                            // ")", so one ")" is appended. Extra ")" are left as they are.
                            int countOpen = NumberFormatter.countOccurrences(exprDisplay, "(");
                            int countClosed = NumberFormatter.countOccurrences(exprDisplay, ")");
    
                            int remainder = countOpen - countClosed;
                            if(countOpen>countClosed) {
                                for (int i = 0; i < remainder; i++) {
                                    TextOperation closeBracket = new TextOperation(this);
                                    closeBracket.setText(")");
                                    closeBracket.setSelected(false);
                                    currentColumn.appendView(closeBracket);
                                }
                            }
                        }
                        TextEqual textEqual = new TextEqual(this);
                        currentColumn.appendView(textEqual);
    
                        currentResult = new TextResult(this);
                        // The second element of the pair becomes the shown text and the first the
                        // raw value. Type 1 marks a result produced by "=".
                        StringPair eval = NumberFormatter.evaluate(this, expr);
                        currentColumn.appendView(currentResult);
                        currentResult.setText(eval.getSecond());
                        currentResult.setRawValue(eval.getFirst());
                        currentResult.setTypeResult(1);
                    }
                } else {
                    // Evaluates currentColumn, the column left by earlier keys, only if it has no
                    // result yet. The new brackets, "=" and the result are inserted at the
                    // column's end.
                    if(currentColumn!=null && currentColumn.getTextResultLast()==null) {
                        String expr = currentColumn.getStringAllChildView();
                        String exprDisplay = currentColumn.getStringAllChildDisplay();
                        if(!TextUtils.isEmpty(exprDisplay)) {
                            int countOpen = NumberFormatter.countOccurrences(exprDisplay, "(");
                            int countClosed = NumberFormatter.countOccurrences(exprDisplay, ")");
    
                            int remainder = countOpen - countClosed;
                            if(countOpen>countClosed) {
                                for (int i = 0; i < remainder; i++) {
                                    TextOperation closeBracket = new TextOperation(this);
                                    closeBracket.setText(")");
                                    closeBracket.setSelected(false);
                                    currentColumn.insertView(closeBracket,currentColumn.getCountView());
                                }
                            }
                        }
                        TextEqual textEqual = new TextEqual(this);
                        currentColumn.insertView(textEqual,currentColumn.getCountView());
    
                        currentResult = new TextResult(this);
                        StringPair eval = NumberFormatter.evaluate(this, expr);
                        currentColumn.insertView(currentResult,currentColumn.getCountView());
                        currentResult.setText(eval.getSecond());
                        currentResult.setRawValue(eval.getFirst());
                        currentResult.setTypeResult(1);
                    } else {
                        // A column that already has a result is not evaluated again; its last
                        // result is highlighted and becomes the column's selected child.
                        currentColumn = (ScrollViewColumn) mainRow.getViewAt(selectedPosition);
                        if(currentColumn!=null && currentColumn.getTextResultLast()!=null) {
                            currentColumn.getTextResultLast().setSelected(true);
                            currentColumn.setPositionSelected(currentColumn.getCountView()-1);
                        }
                    }
                }
                
                if (currentNumber != null) {
                    currentNumber.setSelected(false);
                }
                currentNumber = null;

                // With no current column after "=", the next operator opens a new column linked to
                // this one.
                currentColumn = null;

                if (currentOperation != null) {
                    currentOperation.setSelected(false);
                }
                currentOperation = null;

                break;

            case R.id.btnDelete:
                // Here selectedPosition is reused as the index of a child inside the target
                // column, not of a column.
                selectedPosition = -1;
                if (mainRow.getPositionSelected() == -1) {
                    currentColumn = (ScrollViewColumn) mainRow.getViewAt(mainRow.getCountView() - 1);
                    if (currentColumn != null) {
                        selectedPosition = currentColumn.getCountView() - 1;
                    }
                } else {
                    currentColumn = mainRow.getScrollViewColumnSelected();
                    if (currentColumn != null) {
                        selectedPosition = currentColumn.getPositionSelected();
                    }
                }
                if (selectedPosition != -1) {
                    View childView = currentColumn.getViewAt(selectedPosition);
                    // A number loses its last digit and an operator removes itself. A result loses
                    // its last character, and for a type 1 result a TextEqual at the column's
                    // selected position is removed too.
                    if (childView instanceof TextNumber) {
                        currentNumber = (TextNumber) childView;
                        currentNumber.deleteLastDigit();
                    } else if (childView instanceof TextOperation) {
                        currentOperation = (TextOperation) childView;
                        currentOperation.deleteView();
                    } else if (childView instanceof TextResult) {
                        currentResult = (TextResult) childView;
                        currentResult.deleteLastChar();
                        if (currentResult.getTypeResult() == 1) {
                            int resultPosition = currentColumn.getPositionSelected();
                            View viewAt = currentColumn.getViewAt(resultPosition);
                            if(viewAt instanceof TextEqual)
                                ((TextEqual)viewAt).deleteView();
                        }
                    }
                } else {
                    // No child to edit: an empty column is removed and the row selection cleared.
                    // A column holding only "=" and its result is removed, and the selection moves
                    // one column to the left with that column's last child highlighted.
                    if(currentColumn !=null) {
                        if(currentColumn.getCountView()==0){
                            mainRow.removeColumn(currentColumn);
                            currentColumn = null;
                            currentNumber = null;
                            currentOperation = null;
                            currentResult = null;
                            mainRow.setPositionSelected(-1);
                        } else if(currentColumn.getCountView()==2){
                            View viewAt0 = currentColumn.getViewAt(0);
                            View viewAt1 = currentColumn.getViewAt(1);
                            // a column holding only "=" and its result is removed as a whole
                            if(viewAt0!=null && viewAt1!=null
                                    && viewAt0 instanceof TextEqual && viewAt1 instanceof TextResult) {
                                mainRow.removeColumn(currentColumn);
                                currentColumn = null;
                                currentNumber = null;
                                currentOperation = null;
                                currentResult = null;
                                
                                // If the removal emptied the row, the selection is set to 0 rather
                                // than -1.
                                if(mainRow.getCountView()==0){
                                    mainRow.setPositionSelected(0);
                                }else if(mainRow.getCountView()>0){
                                    mainRow.setPositionSelected(mainRow.getPositionSelected()-1);
                                    currentColumn = (ScrollViewColumn) mainRow.getViewAt(mainRow.getPositionSelected());
                                    if(currentColumn!=null){
                                        currentColumn.setPositionSelected(currentColumn.getCountView()-1);
                                        currentColumn.getViewSelected().setSelected(true);
                                    }
                                }
                            }
                        }
                    }
                }

                if (currentResult != null
                        && currentResult.getTypeResult() == 1) {
                    currentResult.setSelected(false);
                }
                // All current-view fields are cleared, so the next key works out its target again
                // from the row's selection.
                currentNumber = null;
                currentResult = null;
                currentOperation = null;
                break;

            case R.id.btnC:
                // C removes a whole column: the selected one, or the last one when none is
                // selected. A long press clears the whole row.
                if (selectedPosition == -1) {
                    mainRow.removeLastColumn();
                } else {
                    mainRow.removeColumnAt(selectedPosition);
                }
                currentColumn = null;
                currentNumber = null;
                currentOperation = null;
                currentResult = null;
                break;

            case R.id.btn2nd:
                // Swaps page two between its inverse and forward labels; the fragment may be
                // absent, and the flag still toggles.
                if (!secondMode) {
                    secondMode = true;
                    if (calcTwoFragment != null) {
                        calcTwoFragment.setInverseLabels();
                    }
                } else {
                    secondMode = false;
                    if (calcTwoFragment != null) {
                        calcTwoFragment.setForwardLabels();
                    }
                }
                break;

            case R.id.btnBack:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.btnOK:
                // Saves the previewed theme index under "key_theme_selected"; indices 5, 6 and 7
                // also set the "font" preference to "1".
                IntPrefs.put(this, "key_theme_selected", savedTheme.getIndex());
                if (savedTheme.getIndex() == 6
                        || savedTheme.getIndex() == 7
                        || savedTheme.getIndex() == 5) {
                    StringPrefs.putString(getApplicationContext(),
                                        "font",
                                            "1");
                }
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btnShare:
                if(mainRow!=null) {
                    // The row's first child is the container of its columns; with no columns a
                    // toast is shown and nothing is captured.
                    LinearLayout columnContainer = (LinearLayout)mainRow.getChildAt(0);
                    if(columnContainer==null || columnContainer.getChildCount()<=0){
                        Toast.makeText(getApplicationContext(), getString(R.string.please_calculations), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    saveScreenshot(mainRow);
                }
                
                break;

            default:
                break;
        }
        
        // After a key that inserted text, the pager returns to page 0 and page two goes back to
        // forward labels. Delete, the brackets and 2nd are excluded, so pressing "sin" on page two
        // inserts "sin(" and flips back, while "(" stays on page two.
        if(pager.getCurrentItem()!=0 && view.getId()!=R.id.btnDelete && view.getId()!=R.id.btnLeft && view.getId()!=R.id.btnRight && view.getId()!=R.id.btn2nd && !TextUtils.isEmpty(value)){
            pager.setCurrentItem(0);
            if(calcTwoFragment!=null)
                calcTwoFragment.setForwardLabels();
            secondMode = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // applyThemeColor and the OK key call savedTheme.getIndex(), so the activity requires the
        // "extra_theme" extra.
        if(intent.hasExtra("extra_theme")){
            savedTheme = intent.getExtras().getParcelable("extra_theme");
            ThemeApplier.applyTheme(this, savedTheme.getIndex());
            final ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.hide();
            }
        }
        // This runs after ThemeApplier.applyTheme, because the default branch of applyThemeColor
        // resolves background_calc from the theme that is now current.
        applyThemeColor(savedTheme.getIndex());
        super.onCreate(savedInstanceState);
        
        themeButtonLayout = findViewById(R.id.linearButtonTheme);
        themeButtonLayout.setVisibility(View.VISIBLE);
        backButton = findViewById(R.id.btnBack);
        okButton = findViewById(R.id.btnOK);
        final TypedValue buttonTheme = new TypedValue();
        // button_theme resolves to a drawable resource, and Back and OK both get it so they match
        // the previewed keys.
        getTheme().resolveAttribute(R.attr.button_theme, buttonTheme, true);
        backButton.setBackgroundResource(buttonTheme.resourceId);
        okButton.setBackgroundResource(buttonTheme.resourceId);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        
        // The preference is stored as a string and parsed once here; the trig keys read the field
        // on every press.
        trigonometricMode = Integer.parseInt(StringPrefs.getString(getApplicationContext(),
                "trigonometric",
                "0"));
        
        mainRow = findViewById(R.id.scrollViewMain);
        slidingLayout = findViewById(R.id.sliding_layout);
        
        pager = findViewById(R.id.pager);
        
        // The touch listener clears the row selection on each ACTION_DOWN before the row handles
        // the event.
        mainRow.setOnTouchListener(this);
        mainRow.setOnClickListener(this);
        // Raw display pixels; only screenHeight takes part in the panel size below.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenHeight   = display.getHeight();
        screenWidth    = display.getWidth();

        // The order of adds must match the pager pages, because instantiateItem casts page 0 to
        // FragmentCalcOne and any other page to FragmentCalcTwo.
        calcOneFragment = FragmentCalcOne.newInstance(this, this);
        fragments.add(calcOneFragment);
        calcTwoFragment = FragmentCalcTwo.newInstance(this, this);
        fragments.add(calcTwoFragment);
        
        pagerAdapter = new ThemePagerAdapter(getSupportFragmentManager());
        // A limit above the page count keeps both keypad pages alive, so page two's buttons stay
        // built while page 0 is shown.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(pagerAdapter);
        
        slidingLayout.setPanelSlideListener(this);

        // Screen height minus the keypad height, the scroll padding, one button height and 20
        // pixels, all in pixels: 1920 - (1000 + 40) - 120 - 20 gives 740.
        panelTop = screenHeight - (getResources().getDimensionPixelSize(R.dimen.height_keyboard) + getResources().getDimensionPixelSize(R.dimen.padding_scrollview)) - getResources().getDimensionPixelSize(R.dimen.button_height) - 20;

        setPanelHeight(panelTop);
        // Half a second after creation the panel expands, which fires onPanelSlide and resizes the
        // row to follow it.
        slidingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                slidingLayout.expandPanel();
            }
        }, 500);
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.btnC:
                // A long press on C empties the whole row and clears the insertion state.
                mainRow.clearColumns();
                
                currentColumn = null;
                currentNumber = null;
                currentOperation = null;
                currentResult = null;
                
                break;
            case R.id.btnDelete:
                // A long press on Delete removes a whole column, the selected one or else the last
                // one, as a short press on C does.
                int currentPosition = mainRow.getPositionSelected();
                if (currentPosition == -1) {
                    mainRow.removeLastColumn();
                } else {
                    mainRow.removeColumnAt(currentPosition);
                }
                currentColumn = null;
                currentNumber = null;
                currentOperation = null;
                currentResult = null;
                
                break;
            // A long press on a constant key always opens its editor, even when the slot already
            // holds a value.
            case R.id.btnCons1:
                showConstantDialog(1);
                break;
            case R.id.btnCons2:
                showConstantDialog(2);
                break;
            case R.id.btnCons3:
                showConstantDialog(3);
                break;
            case R.id.btnCons4:
                showConstantDialog(4);
                break;
            case R.id.btnCons5:
                showConstantDialog(5);
                break;
        }
        return true;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // clear the current selection
            case MotionEvent.ACTION_DOWN:
                // The highlighted child of the selected column is cleared and both the row and
                // column selections are reset to -1.
                if(mainRow!=null && mainRow.getPositionSelected()!=-1) {
                    currentColumn = (ScrollViewColumn)mainRow.getViewAt(mainRow.getPositionSelected());
                    if(currentColumn!=null){
                        View childViewPosition = currentColumn.getViewAt(currentColumn.getPositionSelected());
                        if(childViewPosition!=null)
                            childViewPosition.setSelected(false);
                    }
                    mainRow.setPositionSelected(-1);
                    if(currentColumn!=null)
                        currentColumn.setPositionSelected(-1);
                } else {
                    // With no column selected, only the row's last text view can be highlighted,
                    // so only that one is cleared.
                    View textViewLast = mainRow.getLastTextView();
                    if(textViewLast!=null){
                        textViewLast.setSelected(false);
                        mainRow.setPositionSelected(-1);
                    }
                }
                currentColumn = null;
                currentResult = null;
                currentNumber = null;
                currentOperation = null;
        }
        return false;
    }
    
    
    /**
     * Serves the two keypad pages from the fragments list filled in onCreate.
     */
    public class ThemePagerAdapter extends FragmentPagerAdapter {
        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * After a recreation the pager shows the fragments the system restored, not the ones
         * getItem gives, so the two fields are pointed at the pages shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                calcOneFragment = (FragmentCalcOne) fragment;
            } else {
                calcTwoFragment = (FragmentCalcTwo) fragment;
            }
            return fragment;
        }
    }
    
}
