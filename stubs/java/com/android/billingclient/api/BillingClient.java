/*
 * Stand-in for Google's billing library (not served here). It reaches no store and always answers
 * that the purchase was not paid; only code among the tests may set it to paid.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    /** Set only by the tests. */
    static boolean pagato = false;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode);
    }

    public BillingClient(Context context) {
    }

    /** Answers later, on the main thread, like the store's purchase screen. */
    public void launchBillingFlow(String sku, final PurchasesUpdatedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onPurchasesUpdated(pagato ? OK : USER_CANCELED);
            }
        });
    }
}
