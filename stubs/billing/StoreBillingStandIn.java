/*
 * STAND-IN for the app store's billing service, which is not part of this build and cannot be had
 * here. It is not the store: it always answers unpaid, so its purchase flow comes back cancelled.
 * Only a test's own call to setPaidForTest(true) makes the flow come back with a completed purchase
 * of the requested product.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class StoreBillingStandIn {
    /** Extras of the purchase flow's result data. */
    public static final String EXTRA_RESPONSE_CODE = "RESPONSE_CODE";
    public static final String EXTRA_PRODUCT_ID = "PRODUCT_ID";
    public static final String EXTRA_PURCHASE_STATE = "PURCHASE_STATE";
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int PURCHASE_STATE_PURCHASED = 0;

    private static boolean paid = false;

    public interface ConnectionListener {
        void onConnected();
    }

    public StoreBillingStandIn(Context context) {
    }

    /** For tests only: true makes the next purchase flows come back paid, false unpaid again. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    /** The stand-in's connection is up at once. */
    public void startConnection(ConnectionListener listener) {
        listener.onConnected();
    }

    public void endConnection() {
    }

    /**
     * Stands in for the store's purchase screen: like it, its answer comes back later to the
     * activity's onActivityResult with the request code. Unpaid, that is RESULT_CANCELED with
     * RESPONSE_USER_CANCELED.
     */
    public void launchPurchaseFlow(final Activity activity, String productId, final int requestCode) {
        final Intent data = new Intent();
        final int resultCode;
        if (paid) {
            resultCode = Activity.RESULT_OK;
            data.putExtra(EXTRA_RESPONSE_CODE, RESPONSE_OK);
            data.putExtra(EXTRA_PRODUCT_ID, productId);
            data.putExtra(EXTRA_PURCHASE_STATE, PURCHASE_STATE_PURCHASED);
        } else {
            resultCode = Activity.RESULT_CANCELED;
            data.putExtra(EXTRA_RESPONSE_CODE, RESPONSE_USER_CANCELED);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No store screen exists to return through, so the result is handed to the
                // activity's own onActivityResult.
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
