// Stand-in for Amazon's in-app purchasing SDK (stubs/): the observer that PurchasingManager
// answers, on the main thread, after each request.
package com.amazon.inapp.purchasing;

import android.content.Context;

import java.util.Set;

public abstract class BasePurchasingObserver {
    public enum PurchaseStatus { SUCCESSFUL, ALREADY_ENTITLED, FAILED }

    protected final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public void onGetUserIdResponse(String requestId, String userId) {
    }

    public void onItemDataResponse(String requestId, Set<String> availableSkus) {
    }

    /** receipt is null when the purchase failed. */
    public void onPurchaseResponse(String requestId, String userId, PurchaseStatus status, Receipt receipt) {
    }

    public void onPurchaseUpdatesResponse(String requestId, String userId, Set<Receipt> receipts,
                                          Set<String> revokedSkus) {
    }
}
