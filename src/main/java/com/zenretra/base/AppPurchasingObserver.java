/*
 * Turns purchasing SDK callbacks into AppPurchasingObserverListener calls and records each
 * purchase request's progress in the activity's SharedPreferences through the nested
 * PurchaseDataStorage. A user-id answer records the user, tells the listener whether it changed,
 * then asks for purchase updates, whose answer marks revoked SKUs and clears the mark on SKUs that
 * come with receipts. A successful purchase stores token and SKU, calls the listener, then marks
 * token and request fulfilled. setListener must be called before answers arrive, since the
 * callbacks use the listener without a null check.
 */
package com.zenretra.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.HashSet;
import java.util.Set;

/**
 * Turns the purchasing SDK's answers into AppPurchasingObserverListener calls and keeps each
 * purchase request in PurchaseDataStorage.
 */
public class AppPurchasingObserver extends BasePurchasingObserver {
	final String LOG_TAG = "myLogs";
	private final PurchaseDataStorage purchaseDataStorage;
	private AppPurchasingObserverListener listener;

	public AppPurchasingObserver(Activity activity, PurchaseDataStorage purchaseDataStorage) {
		super(activity);
		this.purchaseDataStorage = purchaseDataStorage;
	}

	public void setListener(AppPurchasingObserverListener listener) {
		this.listener = listener;
	}

	@Override
	public void onGetUserIdResponse(String requestId, String userId) {
		// The user is stored first so the listener learns whether it changed; the updates request
		// comes last and its answer arrives later in onPurchaseUpdatesResponse.
		boolean userChanged = purchaseDataStorage.setUserId(userId);
		listener.onGetUserIdResponseSuccessful(userId, userChanged);
		PurchasingManager.initiatePurchaseUpdatesRequest();
	}

	@Override
	public void onPurchaseResponse(String requestId, String userId, PurchaseStatus status, Receipt receipt) {
		Log.v(LOG_TAG, "purchase " + requestId + ": " + status);
		switch (status) {
			// The request goes RECEIVED before the listener runs and FULFILLED only after it
			// returns, so if the listener throws, the request stays RECEIVED and its token
			// unfulfilled.
			case SUCCESSFUL:
				String purchaseToken = receipt.getPurchaseToken();
				purchaseDataStorage.savePurchaseData(requestId, purchaseToken, receipt.getSku());
				listener.onPurchaseResponseSuccess(purchaseToken, userId, receipt.getSku());
				purchaseDataStorage.setPurchaseTokenFulfilled(purchaseToken);
				purchaseDataStorage.setRequestStateFulfilled(requestId);
				break;
			// No receipt data is stored here, so getPurchaseData stays null for this request while
			// its state jumps from SENT to FULFILLED.
			case ALREADY_ENTITLED:
				purchaseDataStorage.setRequestStateFulfilled(requestId);
				listener.onPurchaseResponseAlreadyEntitled(receipt.getSku(), requestId);
				break;
			// Any other status leaves the request in its SENT state and the listener uncalled.
			default:
				break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(String requestId, String userId, Set<Receipt> receipts,
										  Set<String> revokedSkus) {
		// Revoked SKUs are written before receipts, so a SKU present in both sets ends up not
		// revoked.
		for (String sku : revokedSkus) {
			purchaseDataStorage.setSKURevoked(sku, true);
			listener.onPurchaseUpdatesResponseSuccessRevokedSku(userId, sku);
		}
		for (Receipt receipt : receipts) {
			purchaseDataStorage.setSKURevoked(receipt.getSku(), false);
			listener.onPurchaseUpdatesResponseSuccess(requestId, userId, receipt.getSku());
		}
	}

	/** One purchase: its token, its SKU and whether the token has been fulfilled. */
	public static class PurchaseData {
		private final String purchaseToken;
		private final String sku;
		private final boolean purchaseTokenFulfilled;

		PurchaseData(String purchaseToken, String sku, boolean purchaseTokenFulfilled) {
			this.purchaseToken = purchaseToken;
			this.sku = sku;
			this.purchaseTokenFulfilled = purchaseTokenFulfilled;
		}

		public String getPurchaseToken() {
			return purchaseToken;
		}

		public String getSKU() {
			return sku;
		}

		public boolean isPurchaseTokenFulfilled() {
			return purchaseTokenFulfilled;
		}
	}

	/**
	 * Purchase requests and their state (sent, received, fulfilled), kept in the activity's
	 * SharedPreferences, with the last user seen and the SKUs the store revoked.
	 */
	public static class PurchaseDataStorage {
		/**
		 * Request states stored under REQUEST + requestId; the normal path is SENT, RECEIVED,
		 * FULFILLED, and ALREADY_ENTITLED skips RECEIVED.
		 */
		static final String SENT = "SENT", RECEIVED = "RECEIVED", FULFILLED = "FULFILLED";
		static final String REQUEST = "purchase_request_";
		private final SharedPreferences prefs;

		public PurchaseDataStorage(Activity activity) {
			// Activity.getPreferences keys its file by the activity's class, so storages built
			// from different activity classes see different data.
			prefs = activity.getPreferences(Context.MODE_PRIVATE);
		}

		public void newPurchaseData(String requestId) {
			// commit writes synchronously, so the state is on disk before the purchase request
			// goes out.
			prefs.edit().putString(REQUEST + requestId, SENT).commit();
		}

		void savePurchaseData(String requestId, String purchaseToken, String sku) {
			prefs.edit().putString(REQUEST + requestId, RECEIVED)
					.putString("purchase_token_" + requestId, purchaseToken)
					.putString("purchase_sku_" + requestId, sku).commit();
		}

		public Set<String> getAllRequestIds() {
			Set<String> ids = new HashSet<String>();
			// Only state keys carry this prefix, so the token, SKU, fulfilled, revoked and user
			// keys are skipped; "purchase_request_42" yields "42".
			for (String key : prefs.getAll().keySet())
				if (key.startsWith(REQUEST)) ids.add(key.substring(REQUEST.length()));
			return ids;
		}

		/** null while the request has no purchase. */
		public PurchaseData getPurchaseData(String requestId) {
			String purchaseToken = prefs.getString("purchase_token_" + requestId, null);
			if (purchaseToken == null) return null;
			return new PurchaseData(purchaseToken, prefs.getString("purchase_sku_" + requestId, null),
					prefs.getBoolean("purchase_fulfilled_" + purchaseToken, false));
		}

		public boolean isRequestStateSent(String requestId) {
			// An unknown request id has no stored state and gives false.
			return SENT.equals(prefs.getString(REQUEST + requestId, null));
		}

		public void setPurchaseTokenFulfilled(String purchaseToken) {
			prefs.edit().putBoolean("purchase_fulfilled_" + purchaseToken, true).commit();
		}

		public void setRequestStateFulfilled(String requestId) {
			prefs.edit().putString(REQUEST + requestId, FULFILLED).commit();
		}

		/** False once the store revoked the SKU. */
		public boolean shouldFulfillSKU(String sku) {
			// A SKU never reported by the store has no flag and counts as fulfillable.
			return !prefs.getBoolean("purchase_revoked_" + sku, false);
		}

		void setSKURevoked(String sku, boolean revoked) {
			prefs.edit().putBoolean("purchase_revoked_" + sku, revoked).commit();
		}

		/** Records the user; true when it differs from the last one seen. */
		boolean setUserId(String userId) {
			// With no user stored yet, any non-null id counts as a change.
			boolean changed = !userId.equals(prefs.getString("purchase_user", null));
			prefs.edit().putString("purchase_user", userId).commit();
			return changed;
		}
	}
}
