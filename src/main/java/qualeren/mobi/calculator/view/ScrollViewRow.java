/*
 * Vertical, scrolling list of calculation rows. The two-argument constructor creates a vertical
 * LinearLayout as the scroll view's only child, and every add, remove and lookup goes through it.
 * The other constructors leave that container null, so setLinearLayout must be called before use.
 * positionSelected marks the selected row. propagateLinkedResult evaluates a row again and pushes
 * its last result into the first TextResult of each linked row, then follows those rows' links in
 * turn.
 */
package qualeren.mobi.calculator.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * 
 * Quản lí nhiều hàng tính toán (ScrollViewColumn) và truy cập vào các hàng tính toán
 */

public class ScrollViewRow extends ScrollView {
	/**
	 * -1 means no row is selected. The add methods move the selection only when a row is already
	 * selected.
	 */
	private int positionSelected = -1;
	private LinearLayout columnContainer;

	public ScrollViewRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ScrollViewRow(Context context) {
		super(context);
	}

	public void addColumn(View scrollViewColumn) {
		columnContainer.addView(scrollViewColumn);
		// With no selection, the new row stays unselected; otherwise the selection follows it.
		if (positionSelected != -1) {
			setPositionSelected(columnContainer.indexOfChild(scrollViewColumn));
		}
		invalidate();
	}

	public void addColumnAt(View column, int index) {
		columnContainer.addView(column, index);
		if (positionSelected != -1) {
			setPositionSelected(columnContainer.indexOfChild(column));
		}
		invalidate();
	}

	/**
	 * Clears the selection before removing, even when the removed row was not the selected one.
	 */
	public void removeLastColumn() {
		int index = getCountView() - 1;
		setPositionSelected(-1);
		View column = getViewAt(index);
		removeColumn(column);
	}

	public void removeColumnAt(int index) {
		setPositionSelected(-1);
		View column = getViewAt(index);
		removeColumn(column);
	}

	public View getViewAt(int index) {
		return columnContainer.getChildAt(index);
	}

	/**
	 * Searches the whole container tree, including the views inside each row, and returns the
	 * first view with that id.
	 */
	public View findColumnById(int id) {
		return columnContainer.findViewById(id);
	}

	public int indexOfColumn(ScrollViewColumn scrollViewColumn) {
		return columnContainer.indexOfChild(scrollViewColumn);
	}

	public int getCountView() {
		return columnContainer.getChildCount();
	}

	public View getLastColumnView() {
		int index = getCountView() - 1;
		return getViewAt(index);
	}

	/**
	 * Returns the last child of the last row. The result is null when there are no rows or when
	 * the last row is empty.
	 */
	public View getLastTextView() {
		int index = getCountView() - 1;
		ScrollViewColumn scrollViewColumn = (ScrollViewColumn) getViewAt(index);
		if (scrollViewColumn != null) {
			index = scrollViewColumn.getCountView() - 1;
			return scrollViewColumn.getViewAt(index);
		}
		return null;
	}

	public LinearLayout getLinearLayout() {
		return columnContainer;
	}

	public int getPositionSelected() {
		return positionSelected;
	}

	/**
	 * Returns null when nothing is selected, since the index is then -1.
	 */
	public ScrollViewColumn getScrollViewColumnSelected() {
		return (ScrollViewColumn) columnContainer.getChildAt(positionSelected);
	}

	public View getTextViewSelected() {
		// Null when no row is selected; otherwise the selected child of that row, which is also
		// null if the row has no selection.
		ScrollViewColumn scrollViewColumn = (ScrollViewColumn) getViewAt(getPositionSelected());
		if (scrollViewColumn != null) {
			return scrollViewColumn.getViewAt(scrollViewColumn.getPositionSelected());
		} else {
			return null;
		}
	}

	public void clearColumns() {
		columnContainer.removeAllViews();
		setPositionSelected(-1);
	}

	public void removeColumn(View column) {
		columnContainer.removeView(column);
	}

	/**
	 * Evaluates the given row. For each linked id it finds that row and, if its first child is a
	 * TextResult marked as linked, copies the source's displayed text and raw value into it,
	 * evaluates it and follows that row's own links. Missing rows, and rows without the needed
	 * TextResults, are skipped. Example: A links to B and B links to C, so one call on A updates
	 * A, then B, then C.
	 */
	public void propagateLinkedResult(View scrollViewColumn) {
		ScrollViewColumn scrollViewColumnPre = (ScrollViewColumn) scrollViewColumn;
		if (scrollViewColumnPre != null) {
			scrollViewColumnPre.evaluateLastResult();
			ArrayList linkedIds = scrollViewColumnPre.getArrIdColumnLinked();
			if (linkedIds != null && !linkedIds.isEmpty()) {
				for (int position = 0; position < linkedIds.size(); position++) {
					int idScrollViewColumnNext = (Integer) linkedIds.get(position);
					ScrollViewColumn scrollViewColumnNext = (ScrollViewColumn) findColumnById(idScrollViewColumnNext);
					if (scrollViewColumnNext != null) {
						if (scrollViewColumnPre.getTextResultLast() != null) {
							String resultText = scrollViewColumnPre.getTextResultLast().getText().toString();
							String rawValue = scrollViewColumnPre.getTextResultLast().getRawValue();

							TextResult textResultFirst = scrollViewColumnNext.getTextResultFirst();
							if (textResultFirst != null && textResultFirst.isLinked()) {
								scrollViewColumnNext.getTextResultFirst().setText(resultText);
								scrollViewColumnNext.getTextResultFirst().setRawValue(rawValue);
								// Bắt đầu lan chuỗi
								scrollViewColumnNext.evaluateLastResult();
								ArrayList nextLinkedIds = scrollViewColumnNext.getArrIdColumnLinked();
								if (nextLinkedIds != null && !nextLinkedIds.isEmpty()) {
									propagateLinkedResult(scrollViewColumnNext);
								}
							}
						}
					}

				}
			}
		}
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
		// Wraps the superclass state under the key that onRestoreInstanceState reads.
		Bundle bundle = new Bundle();
		Parcelable parcelable = super.onSaveInstanceState();
		bundle.putParcelable("saved_state", parcelable);
		return bundle;
	}

	/**
	 * Replaces the container reference only; the given layout is not added as a child here.
	 */
	public void setLinearLayout(LinearLayout linearLayout) {
		this.columnContainer = linearLayout;
	}

	public void setPositionSelected(int positionSelected) {
		this.positionSelected = positionSelected;
	}

	/**
	 * Only this constructor builds the container. It stacks rows vertically and makes them fill
	 * the scroll view's width.
	 */
	public ScrollViewRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		columnContainer = new LinearLayout(context);
		columnContainer.setOrientation(LinearLayout.VERTICAL);
		columnContainer
				.setLayoutParams(new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(columnContainer);
	}
}
