/*
 * Robolectric tests of the Amazon build's buy lock on Owl, driven through the PurchasingManager
 * stub's static state: paid lets one purchase succeed, owned holds granted items, revoked holds
 * the SKUs taken back, and userId is the store's user. The stub posts every answer to the main
 * looper, so checks follow idle or resume.
 */
package com.zenretra.base;

import static org.junit.Assert.*;

import com.amazon.inapp.purchasing.PurchasingManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PurchaseTest extends AppTest {
    static final String SKU = "com.zenretra.base.full";

    static boolean buyLocked(ListActivity activity) {
        return ListActivityTest.lockIcon(activity, "Owl") == R.drawable.ico_lock_buy;
    }

    /**
     * Pauses and resumes the activity, then runs the main looper so the answers the stub posted
     * are delivered before the next check.
     */
    void resume() {
        controller.pause().resume();
        idle();
    }

    @Test
    public void buyLockedLessonUnlocksOnlyAfterPaidPurchase() {
        ListActivity a = start(AmazonActivity.class);
        click(a, "Owl");
        assertNull(started(a)); // purchase requested, refused unpaid
        assertTrue(buyLocked(a));
        // paid lets the next request succeed; the stub then records the SKU as owned, and the
        // lesson unlocks without opening.
        PurchasingManager.paid.add(SKU);
        click(a, "Owl");
        assertNull(started(a));
        assertFalse(buyLocked(a));
        a = restart();
        // The stored IsBuy flag keeps Owl unlocked after a restart.
        assertTrue(settings(a).getBoolean("IsBuy", false));
        assertFalse(buyLocked(a));
        click(a, "Owl");
        assertOpens(a, "Owl", 3);
    }

    @Test
    public void alreadyEntitledPurchaseUnlocks() {
        ListActivity a = start(AmazonActivity.class);
        PurchasingManager.owned.put(SKU, "token-earlier");
        click(a, "Owl");
        assertFalse(buyLocked(a));
    }

    @Test
    public void revokedSkuLocksAgainAndOtherSkusAreIgnored() {
        PurchasingManager.owned.put(SKU, "token-earlier");
        ListActivity a = start(AmazonActivity.class);
        assertFalse(buyLocked(a)); // purchase updates grant it
        PurchasingManager.owned.clear(); // nothing owned: only a revocation can lock it
        PurchasingManager.revoked.add("com.zenretra.other");
        resume();
        assertFalse(buyLocked(a));
        // Only a revocation of this SKU locks Owl; the other SKU's revocation changed nothing.
        PurchasingManager.revoked.add(SKU);
        resume();
        assertTrue(buyLocked(a));
    }

    @Test
    public void userChangeRegrantsStoredPurchasesUnlessRevoked() {
        // An interrupted purchase: stored, its token not fulfilled, and the store owns nothing.
        RuntimeEnvironment.getApplication().getSharedPreferences("AmazonActivity", 0).edit()
                .putString("purchase_request_r1", "RECEIVED").putString("purchase_token_r1", "token-r1")
                .putString("purchase_sku_r1", SKU).commit();
        ListActivity a = start(AmazonActivity.class); // the first user seen is a change
        assertFalse(buyLocked(a));
        PurchasingManager.userId = "other";
        resume();
        assertFalse(buyLocked(a));
        PurchasingManager.revoked.add(SKU);
        resume();
        assertTrue(buyLocked(a));
        // After the revocation, a change to a third user does not grant the stored purchase again.
        PurchasingManager.revoked.clear();
        PurchasingManager.userId = "third";
        resume();
        assertTrue(buyLocked(a));
    }
}
