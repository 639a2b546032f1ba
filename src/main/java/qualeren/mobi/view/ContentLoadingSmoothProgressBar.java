/*
 * Wraps the smooth progress bar with two queued actions: one shows it and stamps the time it
 * appeared, and the other hides it and clears that time. Both actions share the flags below and
 * run on the view's own message queue. Attaching or detaching the view drops any of them still
 * waiting.
 */
package qualeren.mobi.view;

import android.content.Context;
import android.util.AttributeSet;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

/**
 * A ProgressBar that can be used to display a progress indicator when content
 * is loading.
 */
public class ContentLoadingSmoothProgressBar extends SmoothProgressBar {

    /**
     * Time the bar was last shown, in milliseconds; -1 means it is not showing.
     */
    private long shownAtMillis = -1;
    private boolean hidePosted = false;
    private boolean showPosted = false;
    private boolean dismissed = false;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hidePosted = false;
            shownAtMillis = -1;
            setVisibility(GONE);
        }
    };

    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            showPosted = false;
            // A dismissal that lands before this runs keeps the bar hidden.
            if (!dismissed) {
                shownAtMillis = System.currentTimeMillis();
                setVisibility(VISIBLE);
            }
        }
    };

    /**
     * Creates a new progress bar with a default style.
     * 
     * @param context
     *            The application's environment.
     */
    public ContentLoadingSmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeDelayedCallbacks();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeDelayedCallbacks();
    }

    private void removeDelayedCallbacks() {
        removeCallbacks(hideRunnable);
        removeCallbacks(showRunnable);
    }
}
