/*
 * ViewGroup that wraps children into rows. onMeasure measures each child and sums the row heights
 * to size itself. onLayout repeats the same wrapping, records each row's views, height and
 * horizontal offset, then places the children row by row. The horizontal part of gravity shifts
 * each row within the width, the vertical part shifts the whole block, and a child's own layout
 * gravity moves it within its row. Each child is given new wrap-content params with equal margins
 * every time it is drawn.
 */
package qualeren.mobi.calculator.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mobi.qualeren.calculator.plus.R;


/**
 * ViewGroup xếp các view con thành nhiều dòng
 */
@TargetApi(14)
public class FlowLayout extends ViewGroup {
	/**
	 * Defaults to right-aligned rows; setGravity fills in whichever part is missing before storing
	 * a new value.
	 */
	private int gravity = Gravity.RIGHT;
	/**
	 * Rebuilt on every onLayout. Entry i of lineViews, lineHeights and lineOffsets holds, in turn,
	 * the views, the height and the starting x of row i.
	 */
	private final List lineViews = new ArrayList();
	private final List lineHeights = new ArrayList();
	private final List lineOffsets = new ArrayList();
	/**
	 * Field initializers run after the superclass constructor returns, so getContext is available
	 * here and every constructor gets this margin.
	 */
	private int childMargin = getContext().getResources()
			.getDimensionPixelSize(R.dimen.padding_child_flowLayout);

	public FlowLayout(Context context) {
		super(context);
	}

	/**
	 * Always true, which makes setGravity add START rather than LEFT when no horizontal gravity is
	 * given.
	 */
	public static boolean isLayoutRightToLeft() {
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// Replaces the child's params on every draw: wrap-content size and childMargin on all four
		// sides. Any width, height or layout gravity set earlier is dropped, and gravity returns
		// to -1.
		ViewGroup.MarginLayoutParams flowLayoutParams = new FlowLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		flowLayoutParams.setMargins(childMargin, childMargin, childMargin,
				childMargin);
		child.setLayoutParams(flowLayoutParams);
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Children added without params get match-parent size, which onMeasure turns into the
		// exact available width minus margins.
		return new FlowLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(
			ViewGroup.LayoutParams p) {
		// The superclass constructor called here copies only width and height, so margins start at
		// zero.
		return new FlowLayoutParams(p);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		this.lineViews.clear();
		this.lineHeights.clear();
		this.lineOffsets.clear();

		int width = getWidth();
		int height = getHeight();

		// The vertical part positions the whole block of rows; the horizontal part positions each
		// row on its own.
		int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
		int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;

		float horizontalGravityFactor;
		// Scales a row's free space: 0 keeps the row at the left, .5 centres it and 1 pushes it to
		// the right. Any other value, including no horizontal part, falls back to 0.
		switch (horizontalGravity) {
		case Gravity.LEFT:
			horizontalGravityFactor = 0;
			break;
		case Gravity.CENTER_HORIZONTAL:
			horizontalGravityFactor = .5f;
			break;
		case Gravity.RIGHT:
			horizontalGravityFactor = 1;
			break;
		default:
			horizontalGravityFactor = 0;
		}

		// This local list shadows the field. It collects the row being built and is handed to the
		// field when that row closes.
		List lineViews = new ArrayList();
		int lineHeight = 0;
		int lineWidth = 0;

		int childCount = getChildCount();
		int x = 0;
		int y = 0;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin
					+ lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.bottomMargin
					+ lp.topMargin;

			// Wraps before adding the child when it would overflow. Example: width 300, row
			// already 250, child 80, so the row closes with offset factor × 50 and the child
			// starts the next row. A first child wider than the layout closes an empty row of
			// height 0 first.
			if ((lineWidth + childWidth) > width) {
				lineHeights.add(lineHeight);
				this.lineViews.add(lineViews);
				lineOffsets.add((int) (horizontalGravityFactor * (width - lineWidth)));

				y += lineHeight;

				lineHeight = 0;
				lineWidth = 0;
				lineViews = new ArrayList();
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
			lineViews.add(child);
		}
		// The final row is always closed here, so at least one row exists even when no child is
		// visible.
		lineHeights.add(lineHeight);
		this.lineViews.add(lineViews);
		lineOffsets.add((int) (horizontalGravityFactor * (width - lineWidth)));
		y += lineHeight;

		// Example: height 500 and rows totalling 300 give a shift of 100 for CENTER_VERTICAL and
		// 200 for BOTTOM; TOP and every other value give 0. When the rows are taller than the
		// view, the shift is negative.
		int verticalGravityMargin;
		switch (verticalGravity) {
		case Gravity.CENTER_VERTICAL:
			verticalGravityMargin = (height - y) / 2;
			break;
		case Gravity.BOTTOM:
			verticalGravityMargin = height - y;
			break;
		default:
			verticalGravityMargin = 0;
		}

		// The second pass reuses childCount as the number of rows and starts y again from the top.
		childCount = this.lineViews.size();
		y = 0;
		for (int i = 0; i < childCount; i++) {
			lineHeight = (Integer) lineHeights.get(i);
			lineViews = (List) this.lineViews.get(i);

			x = (Integer) lineOffsets.get(i);
			int lineViewsSize = lineViews.size();
			for (int j = 0; j < lineViewsSize; j++) {
				View child = (View) lineViews.get(j);
				if (child.getVisibility() == GONE) {
					continue;
				}
				FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
				// A child with match-parent height is measured again so that it fills the row
				// height minus its top and bottom margins.
				if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
					int widthSpec = lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(
							lineWidth, MeasureSpec.EXACTLY)
							: (lp.width < 0 ? MeasureSpec.makeMeasureSpec(
									lineWidth, MeasureSpec.AT_MOST)
									: MeasureSpec.makeMeasureSpec(lp.width,
											MeasureSpec.EXACTLY));

					int heightSpec = MeasureSpec.makeMeasureSpec(lineHeight
							- lp.topMargin - lp.bottomMargin,
							MeasureSpec.EXACTLY);

					child.measure(widthSpec, heightSpec);
				}
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();

				// Child gravity counts only when it is exactly TOP, CENTER_VERTICAL, CENTER or
				// BOTTOM. The default -1 and combined flags leave the child at the top of its row.
				// Example: row 60, child 40, margins 5 and 5, and BOTTOM gives an offset of 10.
				int verticalChildGravity = 0;
				if (Gravity.isVertical(lp.gravity)) {
					switch (lp.gravity) {
					case Gravity.TOP:
						verticalChildGravity = 0;
						break;
					case Gravity.CENTER_VERTICAL:
					case Gravity.CENTER:
						verticalChildGravity = (lineHeight - childHeight
								- lp.topMargin - lp.bottomMargin) / 2;
						break;

					case Gravity.BOTTOM:
						verticalChildGravity = lineHeight - childHeight
								- lp.topMargin - lp.bottomMargin;
						break;
					}
				}

				// Children are placed left to right from the row's offset, and each one moves x on
				// by its width plus both margins.
				int left = x + lp.leftMargin;
				int right = left + childWidth;
				final int top = y + verticalGravityMargin + lp.topMargin
						+ verticalChildGravity;
				int bottom = top + childHeight;
				child.layout(left, top, right, bottom);
				x += childWidth + lp.leftMargin + lp.rightMargin;
			}
			y += lineHeight;
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass sets a provisional size, which setMeasuredDimension at the end replaces.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int givenWidth = MeasureSpec.getSize(widthMeasureSpec);
		int givenHeight = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int childCount = getChildCount();

		int width = 0;
		int height = 0;

		int lineWidth = 0;
		int lineHeight = 0;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				// A trailing GONE child must still close the current row, because the last-child
				// check further down is skipped for it.
				if (i == childCount - 1) {
					width = Math.max(width, lineWidth);
					height = height + lineHeight;
				}
				continue;
			}
			FlowLayoutParams flowLayoutParams = (FlowLayoutParams) child.getLayoutParams();

			// Match-parent gives the exact available width minus margins, wrap-content is capped
			// at the available width, and a fixed width is exact.
			int widthSpec = flowLayoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec
					.makeMeasureSpec(
							givenWidth - flowLayoutParams.leftMargin
									- flowLayoutParams.rightMargin,
							MeasureSpec.EXACTLY)
					: (flowLayoutParams.width < 0 ? MeasureSpec.makeMeasureSpec(
							givenWidth, MeasureSpec.AT_MOST) : MeasureSpec
							.makeMeasureSpec(flowLayoutParams.width, MeasureSpec.EXACTLY));

			int heightSpec;
			// Match-parent and wrap-content heights are capped at the available height, or left
			// unbounded when the parent's mode is UNSPECIFIED; a fixed height is exact.
			if (flowLayoutParams.height < 0) {
				if (heightMode == MeasureSpec.UNSPECIFIED) {

					heightSpec = MeasureSpec.makeMeasureSpec(0,
							MeasureSpec.UNSPECIFIED);
				} else {
					heightSpec = MeasureSpec.makeMeasureSpec(givenHeight,
							MeasureSpec.AT_MOST);
				}
			} else {
				heightSpec = MeasureSpec.makeMeasureSpec(
						flowLayoutParams.height, MeasureSpec.EXACTLY);
			}

			child.measure(widthSpec, heightSpec);

			int childWidth = child.getMeasuredWidth()
					+ flowLayoutParams.leftMargin
					+ flowLayoutParams.rightMargin;
			int childHeight = child.getMeasuredHeight()
					+ flowLayoutParams.topMargin
					+ flowLayoutParams.bottomMargin;

			// Same wrap test as onLayout, except that the overflowing child opens the new row
			// directly. Example: available width 300 and children 120, 120 and 100 give rows 240
			// and 100 wide, so the width is 240 and the height is the sum of both rows.
			if ((lineWidth + childWidth) > givenWidth) {
				width = Math.max(width, lineWidth);
				height = height + lineHeight;

				lineWidth = childWidth;
				lineHeight = childHeight;
			} else {
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
			if (i == childCount - 1) {
				width = Math.max(width, lineWidth);
				height = height + lineHeight;
			}
		}

		// An EXACTLY mode keeps the size given by the parent. Otherwise the widest row and the
		// summed row heights are used, even when they exceed an AT_MOST limit.
		setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? givenWidth
				: width, heightMode == MeasureSpec.EXACTLY ? givenHeight
				: height);
	}

	@TargetApi(14)
	public void setGravity(int gravity) {
		// The argument is compared before any filling, so passing an unchanged value skips
		// requestLayout. A missing horizontal part becomes START and a missing vertical part
		// becomes TOP.
		if (this.gravity != gravity) {
			if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
				gravity |= isLayoutRightToLeft() ? Gravity.START : Gravity.LEFT;
			}

			if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
				gravity |= Gravity.TOP;
			}
			this.gravity = gravity;
			requestLayout();
		}
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new FlowLayoutParams(getContext(), attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.FlowLayout, defStyle, 0);

		// Only a positive attribute is applied. When the attribute is absent it reads -1, and the
		// default RIGHT stays.
		int gravity = ta.getInt(R.styleable.FlowLayout_android_gravity, -1);
		if (gravity > 0) {
			setGravity(gravity);
		}

		ta.recycle();
	}

	public static class FlowLayoutParams extends ViewGroup.MarginLayoutParams {

		/**
		 * -1 means the child has no gravity of its own, so onLayout keeps it at the top of its
		 * row.
		 */
		public int gravity = -1;

		public FlowLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);

			TypedArray ta = c.obtainStyledAttributes(attrs,
					R.styleable.FlowLayout_Layout);
			gravity = ta.getInt(R.styleable.FlowLayout_Layout_android_layout_gravity, -1);
			ta.recycle();
		}

		public FlowLayoutParams(int width, int height) {
			super(width, height);
		}

		public FlowLayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

	}
}
