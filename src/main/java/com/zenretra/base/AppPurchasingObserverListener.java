package com.zenretra.base;

/**
 * Callbacks for purchase results, mostly success paths. Each passes its ids as plain strings.
 * onPurchaseResponseAlreadyEntitled takes sku before requestId, while
 * onPurchaseUpdatesResponseSuccess takes requestId first, so check the order when implementing
 * either.
 */
public interface AppPurchasingObserverListener {

    /**
     * Called when a user id request has succeeded.
     *
     * @param userId  Unique info of user
     * @param userChanged Whether the user differs from the last one seen
     */
    void onGetUserIdResponseSuccessful(String userId, boolean userChanged);

    /**
     * Called when a purchase request has succeeded.
     *
     * @param receiptId The receipt associated with the purchase.
     * @param userId    The user that made the purchase request.
     * @param sku       The identifier of the item associated with the purchase.
     */
    void onPurchaseResponseSuccess(final String receiptId,
                                   final String userId,
                                   final String sku);

    /**
     * Called when a purchase updates request has succeeded.
     *
     * @param requestId The request identifier associated with the response.
     * @param userId    The user the updates belong to.
     * @param sku       The identifier of the item associated with the request.
     */
    void onPurchaseUpdatesResponseSuccess(String requestId, String userId, String sku);

    /**
     * Called when a purchase updates response reports a revoked item.
     *
     * @param userId    The user the updates belong to.
     * @param sku       The identifier of the revoked item.
     */
    void onPurchaseUpdatesResponseSuccessRevokedSku(String userId, String sku);

    /**
     * Called when the user is already entitled to the item.
     */
    void onPurchaseResponseAlreadyEntitled(String sku, String requestId);
}
