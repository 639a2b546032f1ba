/*
 * A two-child ViewGroup that measures both children to its own width. It places the main content
 * at the top and sets the panel's top from slideOffset, moving the panel only vertically through a
 * ViewDragHelper. Where ACTION_DOWN lands decides, for the whole gesture, whether the drag view
 * was hit. Only then are events fed to the helper, with a manual capture once the finger has left
 * the panel. Releases and expandPanel start a settle that a posted runnable steps each frame,
 * while the helper's callbacks keep slideOffset and the listener in step with the panel's top.
 */
package qualeren.mobi.calculator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

/**
 * Two children: the first is the main content, the second the panel at the bottom. The panel
 * starts expanded (its full height in view); dragging the drag view moves it down until only the
 * panel height shows, and back up. A release settles at the nearer end.
 * <p>
 * Overlayed (the default), the main content fills the whole layout under the panel. Not overlayed,
 * it is laid out at the top with the height of its layout params.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * slideOffset is 1 when expanded and 0 when collapsed. onPanelAnchored is never called, as the
     * panel has no anchor point.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);
    }

    public static class PanelLayoutParams extends ViewGroup.LayoutParams {
        public PanelLayoutParams(int width, int height) {
            super(width, height);
        }
    }

    /**
     * Does capture, dragging and settling; its decisions come back through DragHelperCallback.
     */
    private final ViewDragHelper dragHelper;
    private PanelSlideListener panelSlideListener;
    private View dragView;
    private boolean overlayed = true;
    /** The height that stays in view when collapsed. */
    private int panelHeight;
    /** How far the panel moves between expanded and collapsed. */
    private int slideRange;
    /**
     * Starts at 1, so the first layout shows the panel expanded. Because onLayout reads it, a
     * relayout keeps the panel where the last drag or settle left it.
     */
    private float slideOffset = 1f;
    /** Whether the current gesture started on the drag view. */
    private boolean dragViewTouched;
    /**
     * The y of this gesture's ACTION_DOWN, measured against the touch slop for the manual capture.
     */
    private float downY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1f, new DragHelperCallback());
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        panelSlideListener = listener;
    }

    public void setOverlayed(boolean overlayed) {
        this.overlayed = overlayed;
        // onMeasure depends on both settings, since panelHeight sets slideRange and the overlay
        // flag sets the main content's height, so a new measure and layout are needed.
        requestLayout();
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setDragView(View dragView) {
        this.dragView = dragView;
    }

    public void expandPanel() {
        View panel = getChildAt(1);
        // A true return means there is distance left to cover, and only then are frame steps
        // posted.
        if (dragHelper.smoothSlideViewTo(panel, panel.getLeft(), getExpandedTop())) {
            postSettleStep();
        }
    }

    /**
     * Settling is stepped once a frame by a posted runnable rather than from computeScroll, which
     * runs only when the view is drawn.
     */
    private final Runnable settleStep = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(false)) {
                // The runnable reposts itself until the helper reports the settle done. The last
                // step returns the helper to idle, which is when onViewDragStateChanged reports an
                // end.
                postOnAnimation(this);
            }
        }
    };

    private void postSettleStep() {
        // Removing a pending step first keeps two runnables from advancing the same settle twice
        // in one frame.
        removeCallbacks(settleStep);
        postOnAnimation(settleStep);
    }

    /**
     * Example: a layout 1000 tall with panelHeight 100 gives a collapsed top of 900. With a panel
     * measured 600 tall, slideRange is 500 and the expanded top is 400.
     */
    private int getCollapsedTop() {
        return getHeight() - panelHeight;
    }

    private int getExpandedTop() {
        return getCollapsedTop() - slideRange;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        View main = getChildAt(0);
        View panel = getChildAt(1);
        // When overlayed, the main content gets exactly the full height. Otherwise its layout
        // params height is resolved against this layout's size. Both paths need exactly two
        // children to be present.
        main.measure(widthSpec, overlayed ? heightSpec
                : getChildMeasureSpec(heightSpec, 0, main.getLayoutParams().height));
        panel.measure(widthSpec, getChildMeasureSpec(heightSpec, 0, panel.getLayoutParams().height));
        slideRange = panel.getMeasuredHeight() - panelHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = getChildAt(0);
        View panel = getChildAt(1);
        main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        // Example with the numbers above and slideOffset 0.5: 900 - round(0.5 × 500) = 650.
        int panelTop = getCollapsedTop() - Math.round(slideOffset * slideRange);
        panel.layout(0, panelTop, panel.getMeasuredWidth(), panelTop + panel.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN sets dragViewTouched and downY; later events of the gesture reuse them.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragViewTouched = isDragViewUnder((int) ev.getX(), (int) ev.getY());
            downY = ev.getY();
        }
        if (!dragViewTouched) {
            // A gesture that did not start on the drag view clears any helper state and leaves
            // every event to the children.
            dragHelper.cancel();
            return false;
        }
        if (dragHelper.shouldInterceptTouchEvent(ev)) {
            return true;
        }
        // ViewDragHelper captures only the child under the finger once it is past the slop; from
        // the collapsed strip the finger may have left the panel by then, so capture it here.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE
                && Math.abs(ev.getY() - downY) > dragHelper.getTouchSlop()) {
            // Captures the panel itself with the first pointer, whatever view is under the finger
            // now.
            dragHelper.captureChildView(getChildAt(1), ev.getPointerId(0));
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A DOWN can arrive here directly when no child takes it, so the hit test is repeated.
            dragViewTouched = isDragViewUnder((int) ev.getX(), (int) ev.getY());
        }
        if (!dragViewTouched) {
            // Returning false for a DOWN means no further events of that gesture reach this
            // layout.
            return false;
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    /**
     * x and y are in this layout's coordinates.
     */
    private boolean isDragViewUnder(int x, int y) {
        // Without a drag view nothing can start a drag.
        if (dragView == null) {
            return false;
        }
        int[] dragLocation = new int[2];
        dragView.getLocationOnScreen(dragLocation);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // Both positions are compared on screen, because the drag view can sit deep inside the
        // panel, where its own left and top are relative to some other parent.
        int screenX = location[0] + x;
        int screenY = location[1] + y;
        return screenX >= dragLocation[0] && screenX < dragLocation[0] + dragView.getWidth()
                && screenY >= dragLocation[1] && screenY < dragLocation[1] + dragView.getHeight();
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel is ever dragged; the main content is never captured.
            return child == getChildAt(1);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A positive range lets the helper treat vertical movement past the slop as a drag.
            return slideRange;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Returning the current left keeps the panel from moving sideways.
            return child.getLeft();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between the expanded top (smaller) and the collapsed top.
            return Math.min(Math.max(top, getExpandedTop()), getCollapsedTop());
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Example: top 650 gives (900 - 650) / 500 = 0.5. A zero range would divide by zero,
            // so it reads as expanded instead.
            slideOffset = slideRange == 0 ? 1f : (float) (getCollapsedTop() - top) / slideRange;
            if (panelSlideListener != null) {
                panelSlideListener.onPanelSlide(changedView, slideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Velocity is ignored. At exactly 0.5 the panel expands; below that it collapses.
            int top = slideOffset >= 0.5f ? getExpandedTop() : getCollapsedTop();
            if (dragHelper.settleCapturedViewAt(releasedChild.getLeft(), top)) {
                postSettleStep();
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Only a return to idle can mark the end of a drag or settle.
            if (state != ViewDragHelper.STATE_IDLE || panelSlideListener == null) {
                return;
            }
            // At either end the clamped top gives exactly 1 or 0, for example (900 - 400) / 500 =
            // 1. A stop anywhere between reports neither.
            if (slideOffset == 1f) {
                panelSlideListener.onPanelExpanded(getChildAt(1));
            } else if (slideOffset == 0f) {
                panelSlideListener.onPanelCollapsed(getChildAt(1));
            }
        }
    }
}
