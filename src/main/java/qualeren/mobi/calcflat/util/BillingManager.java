/*
 * Wraps one StoreBillingStandIn built from the given activity and turns its callbacks into app
 * events. PriceChangedEvent is posted only from the connection callback, so nothing is posted
 * until connect() has run and the service reports a connection. launchPurchase stores the product
 * id, and handlePurchaseResult later checks the returned intent against it, so both calls must go
 * through the same instance. A matching purchase sets the shared "premium" preference and
 * broadcasts PremiumChangedEvent on the default EventBus; every other result is dropped without a
 * signal.
 */
package qualeren.mobi.calcflat.util;

import android.app.Activity;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import app.util.PreferenceHelper;
import billing.StoreBillingStandIn;
import event.PremiumChangedEvent;
import event.PriceChangedEvent;

/**
 * The app's purchase logic over the app store's billing service: it posts PriceChangedEvent once
 * the connection is up, and records a completed purchase of the requested product, posting
 * PremiumChangedEvent.
 */
public class BillingManager {
    /**
     * Request code passed to the purchase flow, so the reply can be told apart in
     * onActivityResult.
     */
    private static final int REQUEST_PURCHASE = 1001;
    private final StoreBillingStandIn billingService;
    /**
     * Null until launchPurchase runs, then the last product asked for; while it is null,
     * handlePurchaseResult accepts nothing.
     */
    private String requestedSku;

    public BillingManager(Activity activity) {
        billingService = new StoreBillingStandIn(activity);
    }

    public void connect() {
        billingService.startConnection(new StoreBillingStandIn.ConnectionListener() {
            @Override
            public void onConnected() {
                EventBus.getDefault().post(new PriceChangedEvent());
            }
        });
    }

    public void disconnect() {
        billingService.endConnection();
    }

    /**
     * The service's answer comes back to the activity's onActivityResult.
     */
    public void launchPurchase(String sku, Activity activity) {
        requestedSku = sku;
        billingService.launchPurchaseFlow(activity, sku, REQUEST_PURCHASE);
    }

    /**
     * Only a completed purchase of the product asked for in launchPurchase counts; it is kept as
     * the "premium" preference.
     */
    public void handlePurchaseResult(Intent data) {
        // All checks must hold: a missing response code or purchase state reads as -1 and fails,
        // and a reply for any product other than the one requested is ignored.
        if (data.getIntExtra(StoreBillingStandIn.EXTRA_RESPONSE_CODE, -1) == StoreBillingStandIn.RESPONSE_OK
                && requestedSku != null
                && requestedSku.equals(data.getStringExtra(StoreBillingStandIn.EXTRA_PRODUCT_ID))
                && data.getIntExtra(StoreBillingStandIn.EXTRA_PURCHASE_STATE, -1) == StoreBillingStandIn.PURCHASE_STATE_PURCHASED) {
            PreferenceHelper.getInstance().putBoolean("premium", true);
            EventBus.getDefault().post(new PremiumChangedEvent());
        }
    }
}
