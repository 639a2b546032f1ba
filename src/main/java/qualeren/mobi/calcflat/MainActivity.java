/*
 * Runs a calculator whose history is a horizontal strip (ScrollViewRow) of columns
 * (ScrollViewColumn), each holding number, operation, equals and result views in order. Keypad
 * presses reach onClick, which picks the target column (the selected one, or the last one when
 * nothing is selected) and inserts, edits or evaluates views there; equals hands the column's text
 * to NumberFormatter.evaluate. The four selected* fields carry state from one press or gesture to
 * the next and are reset by clearSelection and the individual key branches. The strip is written
 * to preferences as JSON in onPause by saveContent and rebuilt in onCreate by restoreSavedContent,
 * which must read the same keys and type codes. The activity also sizes the strip against the
 * sliding keypad panel, switches between two keypad pages, opens a drawer menu, edits user
 * constants and shares the strip as an image.
 */
package qualeren.mobi.calcflat;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import qualeren.mobi.calculator.view.FlowLayout;
import qualeren.mobi.calculator.view.ScrollViewColumn;
import qualeren.mobi.calculator.view.ScrollViewRow;
import qualeren.mobi.calculator.view.SlidingUpPanelLayout;
import qualeren.mobi.calculator.view.TextEqual;
import qualeren.mobi.calculator.view.TextNumber;
import qualeren.mobi.calculator.view.TextOperation;
import qualeren.mobi.calculator.view.TextResult;

import app.util.ClipboardHelper;
import app.util.NumberFormatHelper;
import app.util.NumberFormatter;
import app.util.PermissionHelper;
import app.util.StringPair;
import app.util.ThemeApplier;

import com.vorlonsoft.android.rate.AppRate;
import com.vorlonsoft.android.rate.OnClickButtonListener;
import com.vorlonsoft.android.rate.StoreType;

import dialog.ContentDialog;

import event.PremiumChangedEvent;
import event.PriceChangedEvent;
import event.ScreenSizeEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import mobi.qualeren.calculator.plus.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import popup.ActionItem;
import popup.ActionPopup;

import prefs.BoolPrefsHelper;
import prefs.IntPrefs;
import prefs.LongPrefs;
import prefs.StringPrefs;

/**
 * The activity is itself the click, long-click and touch listener and the panel-slide listener;
 * onCreate attaches it to the strip for touches, to the sliding panel for slides and passes it to
 * both keypad fragments.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener, View.OnLongClickListener, View.OnTouchListener {

	/**
	 * Request codes handled in onActivityResult: a GO_TO_MAIN result of RESULT_OK or 3 restarts
	 * with "extra_restart", while a REQUEST_SETTINGS result of RESULT_OK restarts without it.
	 */
	private static final int GO_TO_MAIN = 100;
	private static final int REQUEST_SETTINGS = 101;
	public ViewPager pager;
	public FragmentCalcOne calcOneFragment;
	public FragmentCalcTwo calcTwoFragment;
	public MainPagerAdapter pagerAdapter;
	/**
	 * Index 0 holds the first keypad page and index 1 the second; MainPagerAdapter reads its count
	 * and pages from this list, so the order must match the casts in instantiateItem.
	 */
	public ArrayList<Fragment> fragments = new ArrayList<>();
	/**
	 * Toggled by the 2nd key, and reset to false whenever a labelled key sends the pager back to
	 * page 0.
	 */
	public boolean secondActive = false;
	public ScrollViewRow scrollViewRow;
	private final AtomicBoolean loading = new AtomicBoolean(false);
	private final AtomicBoolean saving = new AtomicBoolean(false);
	/**
	 * Shared selection state for the key handlers; a handler sets these from the strip, uses them,
	 * and usually clears most of them before returning. selectedResult survives the equals key and
	 * selectedOperation survives operator keys, and later presses read them.
	 */
	ScrollViewColumn selectedColumn = null;
	TextNumber selectedNumber = null;
	TextOperation selectedOperation = null;
	TextResult selectedResult = null;
	private ActionPopup popupMenu;
	private Resources resources;
	SlidingUpPanelLayout slidingPanel;
	/**
	 * Scratch values for showConstantDialog; they hold the slot last loaded or saved, and "+" as a
	 * name means the slot has never been named.
	 */
	private String constantName = null;
	private String constantValue = null;
	/**
	 * onDown clears the selection at the start of every touch on the strip, so by the time
	 * onLongPress fires selectedColumn is already null and showPastePopup builds a fresh column
	 * for the paste.
	 */
	final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent event) {
			MainActivity.this.clearSelection();
			return super.onDown(event);
		}

		@Override
		public void onLongPress(MotionEvent event) {
			MainActivity.this.showPastePopup();
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return super.onSingleTapConfirmed(event);
		}
	});
	private ImageView menuButton;
	private DrawerLayout drawerLayout;
	private FragmentSlideMenu slideMenuFragment;
	private FrameLayout navView;

	/**
	 * Undoes the placeholder that showPastePopup creates: the number view is taken out of its
	 * column, then the whole selected column is removed from the strip, then every selection field
	 * is cleared.
	 */
	private void removePlaceholder() {
		if (selectedColumn != null && selectedNumber != null) {
			selectedColumn.removeChildView(selectedNumber);
		}
		if (scrollViewRow != null && selectedColumn != null) {
			scrollViewRow.removeColumn(selectedColumn);
		}
		this.clearSelection();
	}

	/**
	 * Paints the view with the theme's calculator background so the JPEG is not transparent,
	 * captures it through the drawing cache, writes cache/Calc/calc.jpg at quality 90 and hands it
	 * to shareFile. Any failure is swallowed and nothing is shown to the user.
	 */
	private void shareViewAsImage(View view) {
		try {
			TypedValue typedValue = new TypedValue();
			this.getTheme().resolveAttribute(R.attr.background_calc, typedValue, true);
			try {
				int color = typedValue.data;
				view.setBackgroundColor(resources.getColor(color));
			} catch (Exception e) {
				try {
					// If typedValue.data is not a colour resource id, getColor throws and the
					// attribute's resource id is used as the background instead.
					view.setBackgroundResource(typedValue.resourceId);
				} catch (Exception e2) {
				}
			}
			File cachePath = new File(getCacheDir(), "Calc");
			if (!cachePath.exists()) {
				cachePath.mkdirs(); // don't forget to make the directory
			}

			File file = new File(cachePath, "calc.jpg");
			file.deleteOnExit();
			view.setDrawingCacheEnabled(true);
			// The bitmap is taken while the cache is enabled; disabling the cache on the next line
			// releases it.
			Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
			view.setDrawingCacheEnabled(false);
			try {
				OutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
				shareFile(file);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs whether or not the write succeeded, so the strip always goes back to a
			// transparent background after a share attempt.
			view.setBackgroundColor(resources.getColor(android.R.color.transparent));
		} catch (Exception ignored) {
		}
	}

	/**
	 * The one-second delay gives newly added columns time to be laid out before the strip scrolls,
	 * so the scroll reaches the real end.
	 */
	private void scrollToEnd() {
		scrollViewRow.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollViewRow.fullScroll(View.FOCUS_DOWN);
			}
		}, 1000);
	}

	/**
	 * Tints the menu icon and colours the status bar and drawer background for the theme number
	 * read from "key_theme_selected". Themes 2 and 6 and the default use the light icon tint and
	 * the rest use menuMain. The default case takes the status bar colour from the background_calc
	 * attribute of the applied theme. Must run after menuButton and navView are found.
	 */
	private void applyThemeColors(int theme) {
		int menuMainLight = getResources().getColor(R.color.menuMainLight);
		int menuMain = getResources().getColor(R.color.menuMain);
		switch (theme) {
			case 2:
				menuButton.setColorFilter(menuMainLight, android.graphics.PorterDuff.Mode.SRC_IN);
				NumberFormatter.setStatusBarColor(this, ContextCompat.getColor(this, android.R.color.black));
				navView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
				break;
			case 16:
				menuButton.setColorFilter(menuMain, android.graphics.PorterDuff.Mode.SRC_IN);
				NumberFormatter.setStatusBarColor(this, getResources().getColor(R.color.simple_color_text));
				navView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
				break;
			case 6:
				NumberFormatter.setStatusBarColor(this, getResources().getColor(android.R.color.transparent));
				menuButton.setColorFilter(menuMainLight, android.graphics.PorterDuff.Mode.SRC_IN);
				navView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_item_slide));
				break;
			case 7:
				NumberFormatter.setStatusBarColor(this, getResources().getColor(android.R.color.black));
				menuButton.setColorFilter(menuMain, android.graphics.PorterDuff.Mode.SRC_IN);
				navView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
				break;
			case 8:
				menuButton.setColorFilter(menuMain, android.graphics.PorterDuff.Mode.SRC_IN);
				NumberFormatter.setStatusBarColor(this, getResources().getColor(android.R.color.black));
				navView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
				break;
			case 10:
				menuButton.setColorFilter(menuMain, android.graphics.PorterDuff.Mode.SRC_IN);
				NumberFormatter.setStatusBarColor(this, getResources().getColor(R.color.lightcyan_color_button_equal));
				navView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
				break;
			case 11:
				menuButton.setColorFilter(menuMain, android.graphics.PorterDuff.Mode.SRC_IN);
				NumberFormatter.setStatusBarColor(this, getResources().getColor(android.R.color.black));
				navView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
				break;
			case 12:
				menuButton.setColorFilter(menuMain, android.graphics.PorterDuff.Mode.SRC_IN);
				NumberFormatter.setStatusBarColor(this, getResources().getColor(R.color.classic_color_button_operation));
				navView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black));
				break;
			default:
				menuButton.setColorFilter(menuMainLight, android.graphics.PorterDuff.Mode.SRC_IN);
				TypedValue typedValue = new TypedValue();
				getTheme().resolveAttribute(R.attr.background_calc, typedValue, true);
				int color = typedValue.data;
				NumberFormatter.setStatusBarColor(this, color);
				navView.setBackgroundColor(ContextCompat.getColor(this, R.color.color_item_slide));
				break;
		}
	}

	/**
	 * The authority is the package name plus ".share.provider" and has to match the FileProvider
	 * declared for the app. Read permission is granted on the Uri so the receiving app can open
	 * the cached file. onActivityResult has no case for request code 9999, so returning from the
	 * chooser changes nothing here.
	 */
	private void shareFile(File file) {
		Uri uri = FileProvider.getUriForFile(context,
				context.getPackageName() + ".share.provider", file);

		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		sharingIntent.setDataAndType(uri, context.getContentResolver().getType(uri));
		sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivityForResult(Intent.createChooser(sharingIntent, getString(R.string.share)), 9999);
	}

	/**
	 * Loads the stored name and value for slot index into constantName and constantValue, then
	 * shows an editor dialog prefilled with them. An index with no matching branch leaves the
	 * values from the previous call in place. Saving needs both fields non-empty, writes "constN"
	 * and "constValueN" and relabels the matching constant button on the second page.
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

		} else if (index == 6) {
			constantName = StringPrefs.getString(getApplicationContext(), "const6", "+");
			constantValue = StringPrefs.getString(getApplicationContext(), "constValue6", "");
		}

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		View layout = inflater.inflate(R.layout.content_dialog_enter_const, null);

		final EditText nameEdit = layout.findViewById(R.id.etextName);
		final EditText valueEdit = layout.findViewById(R.id.etextValue);
		// Regroups the typed value as whole digits while it is edited; once the text contains the
		// locale decimal separator no regrouping is done, so a fractional part can be typed
		// freely.
		valueEdit.addTextChangedListener(new TextWatcher() {
			boolean editing;

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (!TextUtils.isEmpty(editable.toString())) {
					if (editable.toString().indexOf(NumberFormatHelper.getDecimalSeparator(getApplicationContext())) == -1) {

						// editable.replace below fires afterTextChanged again on the same watcher;
						// the editing flag makes that inner call return without reformatting,
						// which would otherwise recurse.
						if (!this.editing) {
							this.editing = true;

							// Every character other than 0-9 is dropped, which removes grouping
							// marks left by the previous format. For example "1,2345" becomes
							// "12345" and is formatted again from 12345; a leading minus is put back.
							String digits = editable.toString().replaceAll("[^\\d]", "");
							if (!TextUtils.isEmpty(digits)) {
								try {
									double d = Double.parseDouble(digits);

									// The text is replaced in place rather than through setText,
									// so the watcher stays attached and the cursor stays in the
									// field.
									editable.replace(0, editable.length(), (editable.toString().startsWith("-") ? "-" : "") + NumberFormatter.formatNumber(getApplicationContext(), d));
								} catch (Exception ignored) {

								}
							}
							this.editing = false;
						}
					}
				}
			}
		});
		// "+" is the stored default for an unnamed slot, so it is not shown as a name.
		if (!"+".equals(constantName)) {
			nameEdit.setText(constantName);
		}
		if (!TextUtils.isEmpty(constantValue)) {
			valueEdit.setText(constantValue);
		}

		final ContentDialog dialog = new ContentDialog(this, R.style.Theme_My_Dialog);
		dialog.setCustomView(layout);
		dialog.show();
		dialog.setTitle(this.getString(R.string.setup_constant));
		dialog.setPositiveButton(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// When either field is empty nothing is saved and the dialog stays open.
				if (!TextUtils.isEmpty(nameEdit.getText().toString()) && !TextUtils.isEmpty(valueEdit.getText().toString())) {
					constantName = nameEdit.getText().toString();
					constantValue = valueEdit.getText().toString();

					if (index == 1) {
						StringPrefs.putString(getApplicationContext(), "const1", constantName);
						StringPrefs.putString(getApplicationContext(), "constValue1", constantValue);
						// The button is checked for null because the second keypad page may not
						// have created its views yet; the saved preference is used either way.
						if (calcTwoFragment.constant1Button != null) {
							calcTwoFragment.constant1Button.setText(constantName);
						}
					} else if (index == 2) {
						StringPrefs.putString(getApplicationContext(), "const2", constantName);
						StringPrefs.putString(getApplicationContext(), "constValue2", constantValue);
						if (calcTwoFragment.constant2Button != null) {
							calcTwoFragment.constant2Button.setText(constantName);
						}
					} else if (index == 3) {
						StringPrefs.putString(getApplicationContext(), "const3", constantName);
						StringPrefs.putString(getApplicationContext(), "constValue3", constantValue);
						if (calcTwoFragment.constant3Button != null) {
							calcTwoFragment.constant3Button.setText(constantName);
						}
					} else if (index == 4) {
						StringPrefs.putString(getApplicationContext(), "const4", constantName);
						StringPrefs.putString(getApplicationContext(), "constValue4", constantValue);
						if (calcTwoFragment.constant4Button != null) {
							calcTwoFragment.constant4Button.setText(constantName);
						}
					} else if (index == 5) {
						StringPrefs.putString(getApplicationContext(), "const5", constantName);
						StringPrefs.putString(getApplicationContext(), "constValue5", constantValue);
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
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Offers a paste action only when the clipboard holds text. The popup is built once and
	 * reused, and its listeners read selectedNumber when they run, not when they were made.
	 * Without a usable column a new column is added holding a number whose text is four spaces,
	 * which gives the popup a view to anchor to; if the popup closes with that text still in
	 * place, the dismiss listener removes the placeholder again.
	 */
	private void showPastePopup() {
		if (!TextUtils.isEmpty(ClipboardHelper.getInstance(getApplicationContext()).getText())) {
			if (popupMenu == null) {
				final ActionItem paste = new ActionItem(1, R.drawable.ic_paste);
				popupMenu = new ActionPopup(this, 0);
				popupMenu.addActionItem(paste);

				popupMenu.setOnItemSelectedListener(new ActionPopup.ContextMenuListener() {
					@Override
					public void onContextMenuItemSelected(final ActionItem item) {

						// Pasting replaces the placeholder spaces with the clipboard text, which
						// also stops the dismiss listener from removing the column.
						if (selectedNumber != null) {
							selectedNumber.setText(ClipboardHelper.getInstance(getApplicationContext()).getText());
						}

					}
				});
				popupMenu.setOnDismissListener(new ActionPopup.OnDismissListener() {
					@Override
					public void onDismiss() {
						if (selectedNumber != null) {
							if (!TextUtils.isEmpty(selectedNumber.getValue())) {

								if ("    ".equals(selectedNumber.getValue())) {
									removePlaceholder();
								}
							}

						}
					}
				});
			}

			if (selectedColumn == null || selectedColumn.getCountView() == 0) {
				selectedColumn = new ScrollViewColumn(this);
				scrollViewRow.addColumn(selectedColumn);
				selectedNumber = new TextNumber(this);
				selectedColumn.appendView(selectedNumber);
				selectedNumber.setText("    ");
			}

			// Posted so the new number view is attached and laid out before the popup is anchored
			// to it; the isFinishing check skips showing on a closing activity.
			selectedNumber.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (!isFinishing() && popupMenu != null) {
							if (selectedNumber != null) {
								popupMenu.show(selectedNumber);
							}
						}
					} catch (Exception ignored) {

					}

				}
			});
		}
	}

	/**
	 * The strip gets the panel height minus the keyboard height, for example 1920 px minus 1200 px
	 * gives a 720 px strip. Posted so the panel has been measured first; before layout getHeight
	 * is 0.
	 */
	private void updatePanelHeight() {
		slidingPanel.post(new Runnable() {
			@Override
			public void run() {
				final int top = slidingPanel.getHeight() - resources.getDimensionPixelSize(R.dimen.height_keyboard);
				setPanelHeight(top);
			}
		});
	}

	/**
	 * Skipped entirely while the "key_rate" preference is false; it defaults to true. The AppRate
	 * settings are applied, monitor() records this launch, and the library decides whether the
	 * prompt is due.
	 */
	private void showRateDialog() {

		if (BoolPrefsHelper.getBoolean(getApplicationContext(), "key_rate", true)) {
			AppRate.with(this)
					.setStoreType(StoreType.GOOGLEPLAY)
					.setTimeToWait(TimeUnit.HOURS.toMillis(24), (short) 0)
					.setLaunchTimes((byte) 3)
					.setRemindTimeToWait(TimeUnit.HOURS.toMillis(24), (short) 2)
					.setRemindLaunchesNumber((byte) 1)
					.setSelectedAppLaunches((byte) 1)
					.setShowLaterButton(true)
					.set365DayPeriodMaxNumberDialogLaunchTimes((short) 3)
					.setVersionCodeCheck(false)
					.setVersionNameCheck(false)
					.setDebug(false)
					.setOnClickButtonListener(new OnClickButtonListener() {

						@Override
						public void onClickButton(final byte which) {
							// Only logs the pressed button code; no preference is changed here.
							Log.d(MainActivity.this.getLocalClassName(), Byte.toString(which));
						}

					})
					.monitor();

			// Show a dialog if meets conditions
			if (AppRate.with(this).getStoreType() == StoreType.GOOGLEPLAY) {
				AppRate.showRateDialogIfMeetsConditions(this);
			} else {
				AppRate.showRateDialogIfMeetsConditions(this);
			}
		}

	}

	/**
	 * Rebuilds the strip from "key_pref_content", the JSON written by saveContent. Child type
	 * codes are 0 number, 1 operation, 3 equals and 2 result. Stored numbers are formatted again
	 * for display, and a result with a parsable raw value is reformatted from it. Any parse error
	 * stops the loop, and columns already added stay on the strip. Saved selection flags are
	 * ignored: every restored view starts unselected.
	 */
	private void restoreSavedContent() {
		String json = StringPrefs.getString(getApplicationContext(), "key_pref_content", "");
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray jArray = new JSONArray(json);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject obj = jArray.getJSONObject(i);
					ScrollViewColumn column = new ScrollViewColumn(this);
					column.setId(obj.getInt("key_id_column"));
					ArrayList<Integer> arIdColumnLinked = new ArrayList<>();
					// The linked ids arrive as ArrayList.toString text; for example "[3, 5]"
					// becomes "3, 5", splits into "3" and " 5", and trims to 3 and 5. "[]" becomes
					// empty and the column keeps its default linked list.
					String linkedIdsText = obj.getString("key_ar_id_column_linked").replace("[", "").replace("]", "");
					if (!TextUtils.isEmpty(linkedIdsText)) {

						String[] idTexts = linkedIdsText.split(",");
						for (String idText : idTexts) {
							int id = Integer.parseInt(idText.trim());
							arIdColumnLinked.add(id);
						}
						column.setArrIdColumnLinked(arIdColumnLinked);
					}
					JSONArray arrayChild = obj.getJSONArray("key_arr_json_child");

					for (int j = 0; j < arrayChild.length(); j++) {
						JSONObject jObjChild = arrayChild.getJSONObject(j);
						if (jObjChild.getInt("type") == 0) {
							TextNumber number = new TextNumber(this);
							String text = jObjChild.getString("key_text");
							try {
								// A number that does not parse as a double, such as a partly typed
								// entry, is shown as it was stored.
								double d = Double.parseDouble(text);
								number.setText(NumberFormatter.formatNumberPlain(getApplicationContext(), d));
							} catch (NumberFormatException ex) {
								ex.printStackTrace();
								number.setText(text);

							}
							number.setSelected(false);
							column.appendView(number);
						} else if (jObjChild.getInt("type") == 1) {
							TextOperation operation = new TextOperation(this);
							operation.setText(jObjChild.getString("key_text"));
							operation.setValue(jObjChild.optString("key_value"));
							operation.setSelected(false);
							column.appendView(operation);
						} else if (jObjChild.getInt("type") == 3) {
							TextEqual equal = new TextEqual(this);
							equal.setText(jObjChild.getString("key_text"));
							equal.setSelected(false);
							column.appendView(equal);
						} else if (jObjChild.getInt("type") == 2) {
							TextResult result = new TextResult(this);
							// Results saved with a raw value are shown formatted from it; older
							// entries without one, or with an unparsable one, fall back to the
							// stored display text.
							if (jObjChild.has("key_raw_value")) {
								String rawValue = jObjChild.getString("key_raw_value");
								Log.e("rawValue", "" + rawValue);
								try {
									double d = Double.parseDouble(rawValue);
									result.setText(NumberFormatter.formatNumber(getApplicationContext(), d));
									result.setRawValue(rawValue);
								} catch (NumberFormatException ex) {
									ex.printStackTrace();
									result.setText(jObjChild.getString("key_text"));
								}
							} else {
								result.setText(jObjChild.getString("key_text"));
							}

							result.setLinked(jObjChild.getBoolean("key_is_linked"));
							result.setSelected(false);
							result.setTypeResult(jObjChild.getInt("key_type_result"));
							column.appendView(result);
						}

					}

					this.scrollViewRow.addColumn(column);
				}
				// Scrolls only after every column has been added, so the view ends on the newest
				// calculation.
				this.scrollToEnd();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * With a selected column it deselects that column's selected child and resets the row
	 * selection to -1; otherwise it deselects the last text view on the strip. In both cases all
	 * four selection fields end up null.
	 */
	private void clearSelection() {
		if (scrollViewRow != null && scrollViewRow.getPositionSelected() != -1) {
			selectedColumn = (ScrollViewColumn) scrollViewRow.getViewAt(scrollViewRow.getPositionSelected());
			if (selectedColumn != null) {
				View view = selectedColumn.getViewAt(selectedColumn.getPositionSelected());
				if (view != null) {
					view.setSelected(false);
				}
			}
			scrollViewRow.setPositionSelected(-1);
		} else {
			View view = scrollViewRow.getLastTextView();
			if (view != null) {
				view.setSelected(false);
				scrollViewRow.setPositionSelected(-1);
			}
		}
		selectedColumn = null;
		selectedResult = null;
		selectedNumber = null;
		selectedOperation = null;
	}

	/**
	 * Mirrors restoreSavedContent: the row's first child is the LinearLayout of columns, and each
	 * column's first child is the FlowLayout of its items. A JSONException inside one item leaves
	 * that item's object partly filled, but it is still added so item positions keep their order.
	 */
	public void saveContent() {
		if (scrollViewRow != null) {
			final LinearLayout linearLayoutByRow = (LinearLayout) scrollViewRow.getChildAt(0);
			JSONArray arrayColumn = new JSONArray();
			for (int i = 0; i < linearLayoutByRow.getChildCount(); i++) {
				ScrollViewColumn sc = (ScrollViewColumn) linearLayoutByRow.getChildAt(i);
				ArrayList<Integer> arId = sc.getArrIdColumnLinked();

				FlowLayout fl = (FlowLayout) sc.getChildAt(0);
				JSONObject jObjColumn = new JSONObject();

				try {
					jObjColumn.put("key_id_column", sc.getId());
					// Stored as ArrayList.toString text such as "[1, 2]", which
					// restoreSavedContent strips and splits.
					jObjColumn.put("key_ar_id_column_linked", arId.toString());

					JSONArray arrayChildCol = new JSONArray();
					for (int j = 0; j < fl.getChildCount(); j++) {
						View view = fl.getChildAt(j);

						JSONObject jObj = new JSONObject();
						try {
							if (view instanceof TextNumber) {
								final TextNumber text = (TextNumber) view;

								String s = text.getText().toString();

								jObj.put("type", 0);
								jObj.put("key_text", s);
								jObj.put("key_is_selected", text.isSelected());

								// the stored number text is kept without formatting
								s = NumberFormatter.unformatNumber(MainActivity.this, s);
								jObj.put("key_text", s);

							} else if (view instanceof TextOperation) {
								final TextOperation text = (TextOperation) view;

								jObj.put("type", 1);
								jObj.put("key_text", text.getText().toString());
								jObj.put("key_value", text.getValue());
								jObj.put("key_is_selected", text.isSelected());

							} else if (view instanceof TextEqual) {
								final TextEqual text = (TextEqual) view;

								jObj.put("type", 3);
								jObj.put("key_text", text.getText().toString());
								jObj.put("key_is_selected", text.isSelected());
							} else if (view instanceof TextResult) {
								final TextResult text = (TextResult) view;

								jObj.put("type", 2);
								String rawValue = text.getRawValue();
								String s = text.getText().toString();
								// Empty raw value or text is left out rather than stored as "".
								if (!TextUtils.isEmpty(rawValue)) {
									jObj.put("key_raw_value", rawValue);
								}
								if (!TextUtils.isEmpty(s)) {
									jObj.put("key_text", s);
								}
								jObj.put("key_is_selected", text.isSelected());
								jObj.put("key_is_linked", text.isLinked());
								jObj.put("key_type_result", text.getTypeResult());
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
						}

						arrayChildCol.put(jObj);
					}
					jObjColumn.put("key_arr_json_child", arrayChildCol);
					arrayColumn.put(jObjColumn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Written even when there are no columns; an empty array restores as an empty strip.
			StringPrefs.putString(getApplicationContext(), "key_pref_content", arrayColumn.toString());
		}
	}

	/**
	 * Sets the strip height to top pixels, the space above the keypad panel.
	 */
	public void setPanelHeight(int top) {
		slidingPanel.setOverlayed(false);
		scrollViewRow.setLayoutParams(new SlidingUpPanelLayout.PanelLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, top));
	}

	public void onSlideMenuHidden() {

	}

	/**
	 * The menu fragment is created and committed only on the first call. The drawer is locked
	 * closed for swipes, but openDrawer still opens it from code.
	 */
	public void openSlideMenu() {
		if (slideMenuFragment == null) {
			slideMenuFragment = new FragmentSlideMenu();
			getSupportFragmentManager().beginTransaction().replace(R.id.navView, slideMenuFragment)
					.commit();
		}
		drawerLayout.openDrawer(GravityCompat.START);
	}

	@Override
	public void onPanelSlide(final View panel, final float slideOffset) {
		if (calcOneFragment != null) {
			// The arrow turns from 180 degrees at offset 0 to 0 degrees at offset 1; at offset 0.5
			// it sits at 90.
			calcOneFragment.setArrowRotation(180 - slideOffset * 180);
		}
		// The strip height follows the panel's top edge during the slide, and the selected column
		// is scrolled into view, or the strip pages down when nothing is selected.
		setPanelHeight(panel.getTop());
		int position = scrollViewRow.getPositionSelected();
		if (position != -1) {
			final ScrollViewColumn column = (ScrollViewColumn) scrollViewRow.getViewAt(position);
			if (scrollViewRow != null && column != null) {
				scrollViewRow.smoothScrollTo(column.getLeft(), column.getTop());
			}
		} else {
			scrollViewRow.pageScroll(View.FOCUS_DOWN);
		}
	}

	@Override
	public void onPanelExpanded(final View panel) {

	}

	@Override
	public void onPanelCollapsed(final View panel) {

	}

	@Override
	public void onPanelAnchored(final View panel) {

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPremiumChangeEvent(final PremiumChangedEvent event) {

	}

	/**
	 * Subscribers run on the main thread and only between onStart and onStop, when this activity
	 * is registered.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventPriceChanged(final PriceChangedEvent event) {
		// The menu fragment exists only after openSlideMenu, so before that the event is ignored.
		if (slideMenuFragment != null) {
			slideMenuFragment.refresh();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventSizeChanged(final ScreenSizeEvent event) {
		// A screen size change recomputes the strip height from the new panel height.
		updatePanelHeight();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_main;
	}

	/**
	 * Both handled results restart this activity without animation: finish, then a CLEAR_TOP
	 * start. Only the GO_TO_MAIN path adds "extra_restart", which makes onCreate restore saved
	 * content after a delay whatever "alwaysSave" says.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case GO_TO_MAIN:
				if (resultCode == RESULT_OK || resultCode == 3) {
					this.finish();
					this.startActivity(new Intent(this, MainActivity.class).putExtra("extra_restart", true).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					this.overridePendingTransition(0, 0);
				}
				break;
			case REQUEST_SETTINGS:
				if (resultCode == RESULT_OK) {
					this.finish();
					this.startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					this.overridePendingTransition(0, 0);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and only leaves the activity when the drawer is closed.
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Applies each keypad press to the strip. position is the selected column index, or -1 to work
	 * on the last column. label stays "" for keys that add no text, and the page check at the end
	 * uses that to decide whether to return to the first keypad page.
	 */
	@Override
	public void onClick(final View view) {
		if (BoolPrefsHelper.getBoolean(getApplicationContext(), "haptic", false)) {
			// The flags make the vibration happen even when haptics are off for the view or the
			// system, as long as the app's "haptic" preference is on.
			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		int position = scrollViewRow.getPositionSelected();
		String label = "";
		switch (view.getId()) {
			// Clear removes the selected column, or the last one when none is selected, and drops
			// every selection field.
			case R.id.btnC:
				if (position == -1) {
					scrollViewRow.removeLastColumn();
				} else {
					scrollViewRow.removeColumnAt(position);
				}
				selectedColumn = null;
				selectedNumber = null;
				selectedOperation = null;
				selectedResult = null;
				break;
			case R.id.menuMain:
				openSlideMenu();
				break;
			// Equals works on the last column, or on the selected one, and deselects that column's
			// current item. posColumn is -1 only when nothing was selected and the strip had no
			// columns.
			case R.id.btnEqual: {
				final ScrollViewColumn column;
				int viewIndex = -1;
				int posColumn;
				if (position == -1) {
					column = (ScrollViewColumn) scrollViewRow.getViewAt(scrollViewRow.getCountView() - 1);
					if (column != null) {
						viewIndex = column.getCountView() - 1;
					}
					posColumn = (scrollViewRow.getCountView() - 1);
				} else {
					column = scrollViewRow.getScrollViewColumnSelected();
					if (column != null) {
						viewIndex = column.getPositionSelected();
					}
					posColumn = position;
				}

				if (column != null) {
					View selectedView = column.getViewAt(viewIndex);
					if (selectedView != null) {
						selectedView.setSelected(false);
					}
				}
				selectedColumn = column;
				// This branch appends through column only when it is non-null, which needs
				// getViewAt(-1) to have returned a column.
				if (posColumn == -1) {

					if (selectedResult == null) {
						if (column != null) {
							String expr = column.getStringAllChildView();
							String exprDisplay = selectedColumn.getStringAllChildDisplay();
							// Unclosed brackets are closed from the display text: for "(2+(3"
							// openCount is 2 and closeCount 0, so two ")" operations are appended.
							// expr was read before these were appended, so the evaluated text does
							// not include them.
							if (!TextUtils.isEmpty(exprDisplay)) {
								int openCount = NumberFormatter.countOccurrences(exprDisplay, "(");
								int closeCount = NumberFormatter.countOccurrences(exprDisplay, ")");
								if (openCount > closeCount) {
									int diff = openCount - closeCount;
									TextOperation operation;
									for (int j = 0; j < diff; j++) {
										operation = new TextOperation(this);
										operation.setText(")");
										operation.setSelected(false);
										selectedColumn.appendView(operation);
									}
								}

							}
							TextEqual equal = new TextEqual(this);
							selectedColumn.appendView(equal);
							selectedResult = new TextResult(this);
							// evaluate returns the raw value first and the display text second;
							// type 1 marks a finished result, which later digit and delete presses
							// treat differently.
							StringPair result = NumberFormatter.evaluate(this, expr);
							selectedColumn.appendView(selectedResult);
							selectedResult.setText(result.getSecond());
							selectedResult.setRawValue(result.getFirst());
							selectedResult.setTypeResult(1);

						}

					}
				} else if (column != null && column.getTextResultLast() == null) {
					String expr = selectedColumn.getStringAllChildView();
					String exprDisplay = selectedColumn.getStringAllChildDisplay();
					if (!TextUtils.isEmpty(exprDisplay)) {
						int openCount = NumberFormatter.countOccurrences(exprDisplay, "(");
						int closeCount = NumberFormatter.countOccurrences(exprDisplay, ")");
						if (openCount > closeCount) {
							int diff = openCount - closeCount;
							TextOperation operation;
							for (int j = 0; j < diff; j++) {
								operation = new TextOperation(this);
								operation.setText(")");
								operation.setSelected(false);
								selectedColumn.insertView(operation, selectedColumn.getCountView());
							}
						}

					}
					TextEqual equal = new TextEqual(this);
					selectedColumn.insertView(equal, selectedColumn.getCountView());
					selectedResult = new TextResult(this);
					StringPair result = NumberFormatter.evaluate(this, expr);
					selectedColumn.insertView(selectedResult, selectedColumn.getCountView());
					selectedResult.setText(result.getSecond());
					selectedResult.setRawValue(result.getFirst());
					selectedResult.setTypeResult(1);
				} else {
					selectedColumn = (ScrollViewColumn) scrollViewRow.getViewAt(posColumn);
					if (selectedColumn != null) {
						if (selectedColumn.getTextResultLast() != null) {
							selectedColumn.getTextResultLast().setSelected(true);
							selectedColumn.setPositionSelected(selectedColumn.getCountView() - 1);
						}
					}
				}
				if (selectedNumber != null) {
					selectedNumber.setSelected(false);

				}
				// selectedResult is left set on purpose, so an operator pressed right after equals
				// starts a new column seeded with this result.
				selectedNumber = null;
				selectedColumn = null;
				if (selectedOperation != null) {
					selectedOperation.setSelected(false);
				}
				selectedOperation = null;

				break;
			}
			case R.id.btn2nd:
				// Switches the second page between inverse and forward function labels; the
				// fragment may be null before its page exists.
				if (secondActive == false) {

					secondActive = true;
					if (calcTwoFragment != null) {
						calcTwoFragment.setInverseLabels();
					}
				} else {
					secondActive = false;
					if (calcTwoFragment != null) {
						calcTwoFragment.setForwardLabels();
					}
				}

				break;
			// Delete works on the selected item of the selected column, or on the last item of the
			// last column. A number loses its last digit, an operation is removed and a result
			// loses its last character.
			case R.id.btnDelete: {
				int viewPosition = -1;
				if (scrollViewRow.getPositionSelected() != -1) {
					selectedColumn = scrollViewRow.getScrollViewColumnSelected();
					if (selectedColumn != null) {
						viewPosition = selectedColumn.getPositionSelected();
					}
				} else {
					selectedColumn = (ScrollViewColumn) scrollViewRow.getViewAt(scrollViewRow.getCountView() - 1);
					if (selectedColumn != null) {
						viewPosition = selectedColumn.getCountView() - 1;
					}
				}

				if (viewPosition != -1) {
					View selectedView = selectedColumn.getViewAt(viewPosition);
					if (selectedView instanceof TextNumber) {
						selectedNumber = (TextNumber) selectedView;
						selectedNumber.deleteLastDigit();
					} else if (selectedView instanceof TextOperation) {
						selectedOperation = (TextOperation) selectedView;
						selectedOperation.deleteView();
					} else if (selectedView instanceof TextResult) {
						selectedResult = (TextResult) selectedView;
						selectedResult.deleteLastChar();
					}
				} else if (selectedColumn != null) {
					if (selectedColumn.getCountView() == 0) {
						scrollViewRow.removeColumn(selectedColumn);
						selectedColumn = null;
						selectedNumber = null;
						selectedOperation = null;
						selectedResult = null;
						scrollViewRow.setPositionSelected(-1);
					} else if (selectedColumn.getCountView() == 2) {
						View firstView = selectedColumn.getViewAt(0);
						View secondView = selectedColumn.getViewAt(1);
						if (firstView != null && secondView != null) {
							if (firstView instanceof TextEqual) {
								if (secondView instanceof TextResult) {
									scrollViewRow.removeColumn(selectedColumn);
									selectedColumn = null;
									selectedNumber = null;
									selectedOperation = null;
									selectedResult = null;
									// With no columns left the row selection is set to 0;
									// otherwise it steps back by one from its current value.
									if (scrollViewRow.getCountView() == 0) {
										scrollViewRow.setPositionSelected(0);
									} else if (scrollViewRow.getCountView() > 0) {
										scrollViewRow.setPositionSelected(scrollViewRow.getPositionSelected() - 1);
										selectedColumn = (ScrollViewColumn) scrollViewRow.getViewAt(scrollViewRow.getPositionSelected());
										if (selectedColumn != null) {
											selectedColumn.setPositionSelected(selectedColumn.getCountView() - 1);
											selectedColumn.getViewSelected().setSelected(true);
										}
									}
								}
							}
						}
					}
				}

				// After a delete a finished result (type 1) is deselected, and all item fields are
				// then dropped.
				if (selectedResult != null) {
					if (selectedResult.getTypeResult() == 1) {
						selectedResult.setSelected(false);
					}
				}
				selectedNumber = null;
				selectedResult = null;
				selectedOperation = null;
				break;
			}
			case R.id.btnShare:
				if (scrollViewRow != null) {
					final LinearLayout linearLayoutByRow = (LinearLayout) scrollViewRow.getChildAt(0);
					// Only a strip with at least one column is shared; otherwise a toast asks for
					// a calculation first.
					if (linearLayoutByRow != null && linearLayoutByRow.getChildCount() > 0) {
						shareViewAsImage(scrollViewRow);
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.please_calculations), Toast.LENGTH_SHORT).show();
					}
				}

				break;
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
			case R.id.btnE:
			case R.id.btnPi:
			// Digit-like keys insert the button text. The target is the last item of the last
			// column, or the selected item of the selected column; for the last column position is
			// advanced to its index so a new column can be placed right after it.
			case R.id.btntriple0: {
				label = ((Button) view).getText().toString();
				int childPosition = -1;
				if (position == -1) {
					selectedColumn = (ScrollViewColumn) scrollViewRow.getViewAt(scrollViewRow.getCountView() - 1);
					if (selectedColumn != null) {
						childPosition = selectedColumn.getCountView() - 1;
					}
					position = scrollViewRow.getCountView() - 1;
				} else {
					selectedColumn = scrollViewRow.getScrollViewColumnSelected();
					if (selectedColumn != null) {
						childPosition = selectedColumn.getPositionSelected();
					}
				}
				if (selectedColumn != null) {
					View viewItem = selectedColumn.getViewAt(childPosition);
					boolean isOperation = viewItem instanceof TextOperation;
					if (isOperation) {
						viewItem.setSelected(false);
					}
					if (viewItem instanceof TextNumber) {
						selectedNumber = (TextNumber) viewItem;
						// A lone "0" is replaced instead of extended, unless the key is the
						// decimal separator: "0" then "5" gives "5", and "0" then "." gives "0.".
						if ("0".equals(selectedNumber.getText().toString()) && selectedNumber.getText().toString().length() == 1
								&& !NumberFormatHelper.getDecimalSeparator(getApplicationContext()).equals(label)) {
							selectedNumber.setText(label);
						} else {
							selectedNumber.appendText(label);
						}
					} else if (viewItem instanceof TextResult) {
						selectedResult = (TextResult) viewItem;
						// Typing after a finished result (type 1) starts a new column just after
						// it instead of editing the result.
						if (selectedResult.getTypeResult() == 1) {
							// a finished result starts a new column
							selectedResult.setSelected(false);
							int newPosition = position + 1;
							scrollViewRow.addColumnAt(new ScrollViewColumn(this), newPosition);
							selectedColumn = (ScrollViewColumn) scrollViewRow.getViewAt(newPosition);
							// A number still held from an earlier press is extended instead of a
							// new number being placed in the new column.
							if (selectedNumber != null && selectedNumber.length() != 0) {
								selectedNumber.appendText(label);
							} else {
								selectedNumber = new TextNumber(this);
								selectedColumn.appendView(selectedNumber);
								selectedNumber.setText(label);
							}
						} else {
							// Any other result, such as a linked copy (type 2) at the start of a
							// column, is edited in place and stops being linked once its text
							// changes.
							if (selectedResult.isLinked()) {
								selectedResult.setLinked(false);
							}
							if ("0".equals(selectedResult.getText().toString()) && selectedResult.getText().toString().length() == 1
									&& !NumberFormatHelper.getDecimalSeparator(getApplicationContext()).equals(label)) {
								selectedResult.setText(label);
							} else {
								selectedResult.appendText(label);
							}
						}
					} else if (isOperation) {
						// After an operation the digit starts a new number right after the
						// selected position.
						selectedNumber = new TextNumber(this);
						selectedColumn.insertView(selectedNumber, selectedColumn.getPositionSelected() + 1);
						selectedNumber.setText(label);
					}
				} else if (selectedColumn == null || selectedColumn.getCountView() == 0) {
					selectedColumn = new ScrollViewColumn(this);
					scrollViewRow.addColumn(selectedColumn);
					if (selectedNumber != null && selectedNumber.length() != 0) {
						if ("0".equals(selectedNumber.getText().toString()) && selectedNumber.getText().toString().length() == 1
								&& !NumberFormatHelper.getDecimalSeparator(getApplicationContext()).equals(label)) {
							selectedNumber.setText(label);
						} else {
							selectedNumber.appendText(label);
						}
					} else {
						selectedNumber = new TextNumber(this);
						selectedColumn.appendView(selectedNumber);
						selectedNumber.setText(label);
					}
				}
				// A finished result is deselected and dropped, and selectedOperation is cleared,
				// so the next operator key appends instead of replacing.
				if (selectedResult != null && selectedResult.getTypeResult() == 1) {
					selectedResult.setSelected(false);
					selectedResult = null;
				}
				if (selectedOperation != null) {
					selectedOperation.setSelected(false);
				}
				selectedOperation = null;
				break;
			}
			case R.id.btnAdd:
			case R.id.btnSub:
			case R.id.btnMul:
			case R.id.btnDiv:
			case R.id.btnPercent:
			case R.id.btnPow2:
			case R.id.btnPow3:
			case R.id.btnPowN:
			case R.id.btnFactorial:
			case R.id.btnCube:
			case R.id.btnCube3:
			case R.id.btnLeft:
			case R.id.btnRight:
			case R.id.btnSin:
			case R.id.btnCos:
			case R.id.btnTan:
			case R.id.btnSinh:
			case R.id.btnCosh:
			case R.id.btnTanh:
			case R.id.btnLn:
			case R.id.btnLog:
			case R.id.btnLog2:
			case R.id.btnCons1:
			case R.id.btnCons2:
			case R.id.btnCons3:
			case R.id.btnCons4:
			// symbol is the text handed to the evaluator and label the text shown; a null symbol
			// leaves the evaluator to use the shown text. An untouched paste placeholder is
			// removed first so the operator does not land in an empty column.
			case R.id.btnCons5: {
				if (selectedNumber != null) {
					if ("    ".equals(selectedNumber.getValue())) {
						removePlaceholder();
					}
				}
				String symbol = null;
				if (view.getId() == R.id.btnPow2) {
					// Shown as a superscript while the evaluator gets "^2"; "^3" and "cbrt("
					// follow the same split between display and evaluation.
					symbol = "^2";
					label = "\u00B2";
				} else if (view.getId() == R.id.btnPow3) {
					symbol = "^3";
					label = "\u00B3";
				} else if (view.getId() == R.id.btnPowN) {
					symbol = "^";
					label = symbol;
				} else if (view.getId() == R.id.btnFactorial) {
					symbol = "!";
					label = symbol;
				} else if (view.getId() == R.id.btnCube3) {
					symbol = "cbrt(";
					label = "\u00B3√(";
				} else if (view.getId() == R.id.btnSin
						|| view.getId() == R.id.btnCos
						|| view.getId() == R.id.btnTan
						|| view.getId() == R.id.btnSinh
						|| view.getId() == R.id.btnCosh
						|| view.getId() == R.id.btnTanh) {
					// With the trigonometric preference "1", the display keeps "sin(" while the
					// evaluated text is "sind(": sin, cos and tan take degrees, asin, acos and atan
					// give degrees, and the hyperbolic functions convert nothing. In other modes
					// symbol stays null.
					String name = ((Button) view).getText().toString();
					// For example "sin" gives label "sin(" and, with the preference set to "1",
					// symbol "sind("; "sinh" ends in "h" and keeps a null symbol.
					if (Integer.parseInt(StringPrefs.getString(getApplicationContext(), "trigonometric", "0")) == 1 && !name.endsWith("h")) {
						symbol = name + "d(";
					}
					label = name + "(";
				} else if (view.getId() == R.id.btnCube
						|| view.getId() == R.id.btnLn
						|| view.getId() == R.id.btnLog
						|| view.getId() == R.id.btnLog2) {
					label = ((Button) view).getText().toString() + "(";
				} else if (view.getId() == R.id.btnCons1) {
					// A constant key inserts its stored value; when the slot is empty the dialog
					// opens and the break leaves the switch with label still "", so the page check
					// below keeps the second page open.
					label = StringPrefs.getString(getApplicationContext(), "constValue1", "");
					if (TextUtils.isEmpty(label)) {
						showConstantDialog(1);
						break;
					}
				} else if (view.getId() == R.id.btnCons2) {
					label = StringPrefs.getString(getApplicationContext(), "constValue2", "");
					if (TextUtils.isEmpty(label)) {
						showConstantDialog(2);
						break;
					}
				} else if (view.getId() == R.id.btnCons3) {
					label = StringPrefs.getString(getApplicationContext(), "constValue3", "");
					if (TextUtils.isEmpty(label)) {
						showConstantDialog(3);
						break;
					}
				} else if (view.getId() == R.id.btnCons4) {
					label = StringPrefs.getString(getApplicationContext(), "constValue4", "");
					if (TextUtils.isEmpty(label)) {
						showConstantDialog(4);
						break;
					}
				} else if (view.getId() == R.id.btnCons5) {
					label = StringPrefs.getString(getApplicationContext(), "constValue5", "");
					if (TextUtils.isEmpty(label)) {
						showConstantDialog(5);
						break;
					}
				} else {
					label = ((Button) view).getText().toString();
				}
				int columnPosition = scrollViewRow.getPositionSelected();
				// With no selected column the operator goes to the end of the strip, and the last
				// item of the last column is deselected first.
				if (columnPosition == -1) {
					View lastView = null;
					ScrollViewColumn lastColumn = (ScrollViewColumn) scrollViewRow.getViewAt(scrollViewRow.getCountView() - 1);
					if (lastColumn != null) {
						lastView = lastColumn.getViewAt(lastColumn.getCountView() - 1);
						if (lastView != null) {
							lastView.setSelected(false);
						}
					}
					ScrollViewColumn linkedColumn;
					// A non-empty held column takes the operator; otherwise a new column is
					// appended and the previous last column becomes linkedColumn. After equals,
					// selectedColumn is null, so this path always opens a new column.
					if (selectedColumn != null && selectedColumn.getCountView() != 0) {
						linkedColumn = null;
					} else {
						linkedColumn = (ScrollViewColumn) scrollViewRow.getLastColumnView();
						selectedColumn = new ScrollViewColumn(this);
						scrollViewRow.addColumn(selectedColumn);
					}
					// After a result, a basic operator seeds the new column with a linked copy of
					// that result (type 2, same raw value): "2+3=5" then "×" makes a new column
					// starting "5 ×". The two column ids are cross-recorded so the link survives a
					// save and restore.
					if (selectedResult != null && (view.getId() == R.id.btnAdd || view.getId() == R.id.btnSub || view.getId() == R.id.btnDiv || view.getId() == R.id.btnMul)) {
						TextResult result = new TextResult(this);
						selectedColumn.appendView(result);
						result.setText(selectedResult.getText().toString());
						result.setRawValue(selectedResult.getRawValue());
						result.setLinked(true);
						selectedResult.setLinked(true);
						result.setTypeResult(2);
						if (linkedColumn != null) {
							linkedColumn.addLinkedId(selectedColumn.getId());
							selectedColumn.setIdLinked(linkedColumn.getId());
						}
						result.setSelected(false);
						if (selectedResult != null) {
							selectedResult.setSelected(false);
						}
						selectedResult = null;
					}

					// Two basic operators in a row replace each other: "+" then "×" leaves one "×"
					// selected. selectedOperation is kept after operator keys and cleared by digit
					// keys, so replacement only happens for consecutive operator presses.
					if (selectedOperation != null) {

						switch (selectedOperation.getText().toString()) {
							case "+":
							case "-":
							case "÷":
							case "×": {

								switch (label) {
									case "+":
									case "-":
									case "÷":
									case "×":
										selectedOperation.setText(label);
										selectedOperation.setValue(symbol);
										selectedOperation.setSelected(true);
										break;
									default:
										selectedOperation.setSelected(false);
										selectedOperation = new TextOperation(this);
										selectedColumn.appendView(selectedOperation);
										selectedOperation.setText(label);
										selectedOperation.setValue(symbol);
										break;
								}
								break;
							}
							default:
								selectedOperation.setSelected(false);
								selectedOperation = new TextOperation(this);
								selectedColumn.appendView(selectedOperation);
								selectedOperation.setText(label);
								selectedOperation.setValue(symbol);
								break;
						}
					} else {
						selectedOperation = new TextOperation(this);
						selectedColumn.appendView(selectedOperation);
						selectedOperation.setText(label);
						selectedOperation.setValue(symbol);
					}

				} else {
					// With a selected column the operator is placed relative to its selected item,
					// which is deselected first.
					selectedColumn = (ScrollViewColumn) scrollViewRow.getViewAt(columnPosition);
					if (selectedColumn == null) {
						break;
					}
					View viewItem = selectedColumn.getViewAt(selectedColumn.getPositionSelected());
					if (viewItem != null) {
						viewItem.setSelected(false);
					}

					// A result after the first position is a finished result: a new column is
					// added after the selected one and gets the operator, seeded with a linked
					// copy of the result for basic operators just as in the unselected path.
					if (viewItem instanceof TextResult) {
						if (selectedColumn.getPositionSelected() != 0) {
							ScrollViewColumn resultColumn = (ScrollViewColumn) scrollViewRow.getViewAt(columnPosition);
							scrollViewRow.addColumnAt(new ScrollViewColumn(this), scrollViewRow.getPositionSelected() + 1);
							int scrollItemSelected = scrollViewRow.getPositionSelected();
							selectedColumn = (ScrollViewColumn) scrollViewRow.getViewAt(scrollItemSelected);
							selectedResult = (TextResult) viewItem;
							if (view.getId() == R.id.btnAdd || view.getId() == R.id.btnSub || view.getId() == R.id.btnDiv || view.getId() == R.id.btnMul) {
								TextResult result = new TextResult(this);
								selectedColumn.appendView(result);
								result.setText(selectedResult.getText().toString());
								result.setLinked(true);
								result.setRawValue(selectedResult.getRawValue());
								selectedResult.setLinked(true);
								result.setTypeResult(2);
								if (resultColumn != null) {
									resultColumn.addLinkedId(selectedColumn.getId());
									selectedColumn.setIdLinked(resultColumn.getId());
								}
								result.setSelected(false);
								if (selectedResult != null) {
									selectedResult.setSelected(false);
								}
								selectedResult = null;

							}
							selectedOperation = new TextOperation(this);
							selectedColumn.appendView(selectedOperation);

							selectedOperation.setText(label);
							selectedOperation.setValue(symbol);

						} else {
							selectedResult = (TextResult) viewItem;
							selectedResult.setSelected(false);
							selectedOperation = new TextOperation(this);
							selectedColumn.insertView(selectedOperation, selectedColumn.getPositionSelected() + 1);

							selectedOperation.setText(label);
							selectedOperation.setValue(symbol);

						}
					} else if (viewItem instanceof TextOperation) {
						// A selected basic operator is replaced by another basic one; anything
						// else is inserted after it.
						selectedOperation = (TextOperation) viewItem;

						switch (selectedOperation.getText().toString()) {
							case "+":
							case "-":
							case "÷":
							case "×": {

								switch (label) {
									case "+":
									case "-":
									case "÷":
									case "×":

										selectedOperation.setText(label);
										selectedOperation.setValue(symbol);
										selectedOperation.setSelected(true);
										break;
									default:
										selectedOperation.setSelected(false);
										selectedOperation = new TextOperation(this);
										selectedColumn.insertView(selectedOperation, selectedColumn.getPositionSelected() + 1);

										selectedOperation.setText(label);
										selectedOperation.setValue(symbol);
										break;
								}
								break;
							}

							default:
								selectedOperation.setSelected(false);
								selectedOperation = new TextOperation(this);
								selectedColumn.insertView(selectedOperation, selectedColumn.getPositionSelected() + 1);

								selectedOperation.setText(label);
								selectedOperation.setValue(symbol);
								break;
						}

					} else if (viewItem instanceof TextNumber) {
						// After a selected number the operator is inserted right after it.
						selectedNumber = (TextNumber) viewItem;
						selectedNumber.setSelected(false);
						selectedOperation = new TextOperation(this);
						selectedColumn.insertView(selectedOperation, selectedColumn.getPositionSelected() + 1);

						selectedOperation.setText(label);
						selectedOperation.setValue(symbol);
					}
				}
				// Number and result are dropped while selectedOperation is kept, so a following
				// operator key can replace it.
				if (selectedNumber != null) {
					selectedNumber.setSelected(false);
				}
				selectedNumber = null;
				if (selectedResult != null) {
					selectedResult.setSelected(false);
				}
				selectedResult = null;
				break;
			}
			default:
				break;
		}
		// On the second page, any key that produced text returns to the first page and resets the
		// 2nd labels. Delete, both brackets and 2nd keep the page, and keys that leave label
		// empty, such as clear, equals and share, keep it too.
		if (pager.getCurrentItem() != 0) {

			if (view.getId() == R.id.btnDelete || view.getId() == R.id.btnLeft
					|| view.getId() == R.id.btnRight || view.getId() == R.id.btn2nd) {
				// these keys keep the second page open
			} else if (!TextUtils.isEmpty(label)) {
				pager.setCurrentItem(0);
				try {
					if (calcTwoFragment != null) {

						calcTwoFragment.setForwardLabels();
					}
					secondActive = false;
				} catch (Exception ignored) {

				}
			}
		}
	}


	@Override
	public void onCreate(final Bundle savedInstanceState) {

		// The theme is applied before super.onCreate and views are only looked up after it; theme
		// 1 is the default when nothing is stored.
		int theme = IntPrefs.getInt(getApplicationContext(), "key_theme_selected", 1);

		ThemeApplier.applyTheme(this, theme);
		super.onCreate(savedInstanceState);

		menuButton = findViewById(R.id.menuMain);
		drawerLayout = findViewById(R.id.drawerLayout);
		navView = findViewById(R.id.navView);
		menuButton.setVisibility(View.VISIBLE);
		menuButton.setOnClickListener(this);
		// Needs menuButton and navView from the lines above, otherwise the colour calls would hit
		// null views.
		applyThemeColors(theme);

		// Lock the drawer closed; it is opened from the menu button.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View view, float v) {
			}

			@Override
			public void onDrawerOpened(View view) {
			}

			@Override
			public void onDrawerClosed(View view) {
			}

			@Override
			public void onDrawerStateChanged(int i) {
			}
		});

		resources = getResources();
		scrollViewRow = this.findViewById(R.id.scrollViewMain);
		slidingPanel = this.findViewById(R.id.sliding_layout);
		pager = this.findViewById(R.id.pager);

		// Touches on the strip go through gestureDetector, which clears the selection on
		// touch-down and offers paste on long press.
		scrollViewRow.setOnTouchListener(this);

		calcOneFragment = FragmentCalcOne.newInstance(this, this);
		fragments.add(calcOneFragment);

		calcTwoFragment = FragmentCalcTwo.newInstance(this, this);
		fragments.add(calcTwoFragment);

		// Posted work, so the height is set once the panel has been laid out.
		this.updatePanelHeight();

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		slidingPanel.setPanelSlideListener(this);

		// After a restart from onActivityResult the saved content is restored after 500 ms
		// whatever the preference says; otherwise it is restored at once only when "alwaysSave" is
		// true, which is its default.
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("extra_restart")) {
			menuButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					MainActivity.this.restoreSavedContent();
				}
			}, 500);
		} else if (BoolPrefsHelper.getBoolean(getApplicationContext(), "alwaysSave", true)) {
			this.restoreSavedContent();
		}
		// Called on every create; showRateDialog itself checks the preference and the library's
		// conditions.
		showRateDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The detector's result is returned; for a plain touch-down it is false, which leaves the
	 * event to the strip's own touch handling so it can still scroll.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	/**
	 * Long-pressing clear empties the whole strip, long-pressing delete removes the selected or
	 * last column, and long-pressing a constant key opens its editor even when a value is already
	 * stored. The press counts as consumed for every view.
	 */
	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
			case R.id.btnC:
				scrollViewRow.clearColumns();
				selectedColumn = null;
				selectedNumber = null;
				selectedOperation = null;
				selectedResult = null;
				break;
			case R.id.btnDelete:
				int position = scrollViewRow.getPositionSelected();
				if (position == -1) {
					scrollViewRow.removeLastColumn();
				} else {
					scrollViewRow.removeColumnAt(position);
				}
				selectedColumn = null;
				selectedNumber = null;
				selectedOperation = null;
				selectedResult = null;
				break;
			case R.id.btnCons1:
			case R.id.btnCons2:
			case R.id.btnCons3:
			case R.id.btnCons4:
			case R.id.btnCons5:
				int index = 1;
				if (view.getId() == R.id.btnCons1) {
					index = 1;
				} else if (view.getId() == R.id.btnCons2) {
					index = 2;
				} else if (view.getId() == R.id.btnCons3) {
					index = 3;
				} else if (view.getId() == R.id.btnCons4) {
					index = 4;
				} else if (view.getId() == R.id.btnCons5) {
					index = 5;
				}
				showConstantDialog(index);
				break;
		}
		return true;
	}

	/**
	 * Saves on every pause when "alwaysSave" is on (the default), so the strip survives the
	 * process being killed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (BoolPrefsHelper.getBoolean(getApplicationContext(), "alwaysSave", true)) {
			saveContent();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		// A stored 0 means "org" has never been set; the current time is written once and then
		// kept.
		if (LongPrefs.getLong(this, "org", 0) == 0) {
			LongPrefs.putLong(this, "org", System.currentTimeMillis());
		}
		// Registered in onStart and unregistered in onStop, so event handlers only run while the
		// activity is visible.
		EventBus.getDefault().register(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * Whatever the request code, the strip is shared as soon as write-storage permission is held
	 * after the request returns.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (PermissionHelper.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			shareViewAsImage(scrollViewRow);
		}
	}

	/**
	 * Serves the keypad pages straight from the activity's fragments list, so getCount and getItem
	 * follow that list.
	 */
	public class MainPagerAdapter extends FragmentPagerAdapter {

		public MainPagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return MainActivity.this.fragments.size();
		}

		@Override
		public Fragment getItem(final int position) {
			return MainActivity.this.fragments.get(position);
		}

		/**
		 * After a recreation the pager shows the fragments the system restored, not the ones
		 * getItem gives, so the two fields are pointed at the pages shown.
		 */
		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Page 0 must be a FragmentCalcOne and any other page a FragmentCalcTwo, or the casts
			// throw.
			if (position == 0) {
				calcOneFragment = (FragmentCalcOne) fragment;
			} else {
				calcTwoFragment = (FragmentCalcTwo) fragment;
			}
			return fragment;
		}
	}

}
