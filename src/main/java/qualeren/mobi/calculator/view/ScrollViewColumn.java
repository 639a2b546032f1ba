/*
 * One calculation row: a LinearLayout wrapping a FlowLayout whose children are the number,
 * operation and result views of an expression. It keeps the index of the selected child, an id it
 * is linked to, and the ids of other rows that receive its result. evaluateLastResult joins the
 * children's values into an expression, evaluates it with NumberFormatter and writes the answer
 * into a trailing TextResult; ScrollViewRow calls it when passing results along links. Only the
 * one-argument constructor builds the inner FlowLayout, so the other constructors need
 * setLinearLayout before any child method is used.
 */
package qualeren.mobi.calculator.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Random;

import mobi.qualeren.calculator.plus.R;

import app.util.NumberFormatter;
import app.util.StringPair;

/**
 * Chứa các view con trong một FlowLayout
 */
public class ScrollViewColumn extends LinearLayout {
	/**
	 * Both start at -1, which means no link and no selected child.
	 */
	private int idLinked = -1;
	private int positionSelected = -1;
	private FlowLayout linearLayout;
	/**
	 * Ids of rows whose first TextResult receives this row's last result. The list keeps
	 * duplicates and keeps them in the order they were added.
	 */
	private ArrayList arrIdColumnLinked = new ArrayList();

	public ScrollViewColumn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollViewColumn(Context context) {
		super(context);
		// Random id between 0 and 999999; ScrollViewRow.findColumnById uses it to find linked
		// rows.
		this.setId(new Random().nextInt(1000000));
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Right gravity aligns this row to the right inside the vertical container of
		// ScrollViewRow.
		layoutParam.gravity = Gravity.RIGHT;
		setLayoutParams(layoutParam);
		this.linearLayout = new FlowLayout(context);
		this.linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(linearLayout);
		int padding = getContext().getResources().getDimensionPixelSize(
				R.dimen.padding_row);
		setPadding(padding, padding, padding, padding);
	}

	public void addLinkedId(int id) {
		arrIdColumnLinked.add(id);
	}

	public void appendView(View textView) {
		linearLayout.addView(textView);
		// The selection moves to the new view, so the next getViewSelected returns it.
		setPositionSelected(linearLayout.indexOfChild(textView));
		invalidate();
	}

	public void insertView(View textView, int index) {
		linearLayout.addView(textView, index);
		// The index is read back rather than taken from the argument, so an index of -1, which
		// appends, still selects the right child.
		setPositionSelected(linearLayout.indexOfChild(textView));
		invalidate();
	}

	public void clearLinkedIds() {
		arrIdColumnLinked.clear();
	}

	public View getViewAt(int position) {
		return linearLayout.getChildAt(position);
	}

	public void removeChildView(View view) {
		linearLayout.removeView(view);
	}

	/**
	 * Does nothing unless a child is selected and the last child is a TextResult. If the evaluator
	 * returns an empty second value, the error string is shown and the raw value is left as it
	 * was. Otherwise both the formatted text and the raw value are written.
	 */
	public void evaluateLastResult() {
		TextResult textResultLast = getTextResultLast();
		if (getPositionSelected() != -1
				&& textResultLast != null) {
			// Builds the same string as getStringAllChildView, so a last TextResult of type 2 is
			// included in the expression.
			String expr = getStringAllChildViewWithOutLastResult();
			StringPair stringPair = NumberFormatter.evaluate(getContext(),
					expr);
			if (TextUtils.isEmpty(stringPair.getSecond())) {
				textResultLast.setText(getContext()
						.getString(R.string.error));
			} else {
				textResultLast.setText(stringPair.getSecond());
				textResultLast.setRawValue(stringPair.getFirst());
			}
		}
	}

	/**
	 * Returns the live list, so any change the caller makes also changes this row.
	 */
	public ArrayList<Integer> getArrIdColumnLinked() {
		return arrIdColumnLinked;
	}

	public int getCountView() {
		return linearLayout.getChildCount();
	}

	public int getIdLinked() {
		return idLinked;
	}

	public View getLastView() {
		// Returns null when the row has no children, because the index is then -1.
		return linearLayout.getChildAt(linearLayout.getChildCount() - 1);
	}

	public FlowLayout getLinearLayout() {
		return linearLayout;
	}

	/**
	 * Index of this row within its parent, or -1 when it has no parent. A parent that is not a
	 * LinearLayout makes the cast throw ClassCastException.
	 */
	public int getPosition() {
        LinearLayout parent  = (LinearLayout) getParent();
        if(parent != null) {
            return parent.indexOfChild(this);
        } else {
            return -1;
        }
	}

	public int getPositionSelected() {
		return positionSelected;
	}

	/**
	 * Joins what the user sees: the displayed text of numbers and operations, plus the value of
	 * each TextResult of type 2. Other results and other view types add nothing.
	 */
	public String getStringAllChildDisplay() {
		StringBuilder sbExpr = new StringBuilder();
		int countView = getCountView();
		for (int i = 0; i < countView; i++) {
			View v = getViewAt(i);
			if (v instanceof TextNumber) {
				sbExpr.append(((TextNumber) v).getText().toString());
			} else if (v instanceof TextOperation) {
				sbExpr.append(((TextOperation) v).getText().toString());
			} else if (v instanceof TextResult) {
				TextResult textResult = (TextResult) v;
				if (textResult.getTypeResult() == 2) {
					sbExpr.append(textResult.getValue());
				}
			}
		}
		return sbExpr.toString();
	}

	/**
	 * Same walk, but each number and operation adds its value rather than its text, giving the
	 * string that the evaluator reads.
	 */
	public String getStringAllChildView() {
		StringBuilder sbExpr = new StringBuilder();
		int countView = getCountView();
		for (int i = 0; i < countView; i++) {
			View v = getViewAt(i);
			if (v instanceof TextNumber) {
				sbExpr.append(((TextNumber) v).getValue());
			} else if (v instanceof TextOperation) {
				sbExpr.append(((TextOperation) v).getValue());
			} else if (v instanceof TextResult) {
				TextResult textResult = (TextResult) v;
				if (textResult.getTypeResult() == 2) {
					sbExpr.append(textResult.getValue());
				}
			}
		}
		return sbExpr.toString();
	}

	public String getStringAllChildViewWithOutLastResult() {
		StringBuilder sbExpr = new StringBuilder();
		int countView = getCountView();
		for (int i = 0; i < countView; i++) {
			View v = getViewAt(i);
			if (v instanceof TextNumber) {
				sbExpr.append(((TextNumber) v).getValue());
			} else if (v instanceof TextOperation) {
				sbExpr.append(((TextOperation) v).getValue());
			} else if (v instanceof TextResult) {
				TextResult textResult = (TextResult) v;
				if (textResult.getTypeResult() == 2) {
					sbExpr.append(textResult.getValue());
				}
			}
		}
		return sbExpr.toString();
	}

	/**
	 * Null when the row is empty or its first child is not a TextResult.
	 */
	public TextResult getTextResultFirst() {
		View textResult = linearLayout.getChildAt(0);
		if (textResult instanceof TextResult) {
			return (TextResult) textResult;
		} else {
			return null;
		}
	}

	public TextResult getTextResultLast() {
		View textResult = linearLayout.getChildAt(linearLayout.getChildCount() - 1);
		if (textResult instanceof TextResult) {
			return (TextResult) textResult;
		} else {
			return null;
		}
	}

	/**
	 * With no selection the index is -1 and the result is null.
	 */
	public View getViewSelected() {
		return getViewAt(positionSelected);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Unwraps the bundle written by onSaveInstanceState; any other kind of state goes straight
		// to the superclass.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			Parcelable parcelable = bundle.getParcelable("saved_state");
			super.onRestoreInstanceState(parcelable);
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Wraps the superclass state under one key, the same key onRestoreInstanceState reads.
		Bundle bundle = new Bundle();
		Parcelable parcelable = super.onSaveInstanceState();
		bundle.putParcelable("saved_state", parcelable);
		return bundle;
	}

	/**
	 * Keeps the caller's list itself, so this row and the caller share it.
	 */
	public void setArrIdColumnLinked(ArrayList<Integer> arrIdColumnLinked) {
		this.arrIdColumnLinked = arrIdColumnLinked;
	}

	public void setIdLinked(int idLinked) {
		this.idLinked = idLinked;
	}

	/**
	 * Only replaces the reference; the new FlowLayout is not added as a child here.
	 */
	public void setLinearLayout(FlowLayout linearLayout) {
		this.linearLayout = linearLayout;
	}

	public void setPositionSelected(int positionSelected) {
		this.positionSelected = positionSelected;
	}

	public ScrollViewColumn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
