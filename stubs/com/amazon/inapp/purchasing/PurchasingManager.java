// Stand-in for Amazon's in-app purchasing SDK (stubs/): no store server and no payment. It
// answers unpaid: a purchase is refused unless a test's own call put its SKU in `paid`. The
// store's user (`userId`), the items it owns (`owned`, SKU to purchase token) and the SKUs it took
// back (`revoked`) live here, and every answer reaches the registered observer on the main thread.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import com.amazon.inapp.purchasing.BasePurchasingObserver.PurchaseStatus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PurchasingManager {
    public static String userId = "user";
    public static final Set<String> paid = new HashSet<String>();
    public static final Map<String, String> owned = new HashMap<String, String>();
    public static final Set<String> revoked = new HashSet<String>();
    private static BasePurchasingObserver observer;
    private static int requests = 0;

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    public static String initiateGetUserIdRequest() {
        final String requestId = newRequestId();
        final String user = userId;
        answer(() -> observer.onGetUserIdResponse(requestId, user));
        return requestId;
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        final String requestId = newRequestId();
        final Set<String> available = new HashSet<String>(skus);
        answer(() -> observer.onItemDataResponse(requestId, available));
        return requestId;
    }

    public static String initiatePurchaseRequest(final String sku) {
        final String requestId = newRequestId();
        answer(() -> {
            if (owned.containsKey(sku)) {
                observer.onPurchaseResponse(requestId, userId, PurchaseStatus.ALREADY_ENTITLED,
                        new Receipt(sku, owned.get(sku)));
            } else if (paid.remove(sku)) {
                String token = "token-" + requestId;
                owned.put(sku, token);
                revoked.remove(sku);
                observer.onPurchaseResponse(requestId, userId, PurchaseStatus.SUCCESSFUL, new Receipt(sku, token));
            } else {
                observer.onPurchaseResponse(requestId, userId, PurchaseStatus.FAILED, null);
            }
        });
        return requestId;
    }

    public static String initiatePurchaseUpdatesRequest() {
        final String requestId = newRequestId();
        final Set<Receipt> receipts = new HashSet<Receipt>();
        for (Map.Entry<String, String> item : owned.entrySet())
            receipts.add(new Receipt(item.getKey(), item.getValue()));
        final Set<String> taken = new HashSet<String>(revoked);
        answer(() -> observer.onPurchaseUpdatesResponse(requestId, userId, receipts, taken));
        return requestId;
    }

    private static String newRequestId() {
        return "request-" + (++requests);
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (observer != null) response.run();
        });
    }
}
