/*
 * Runs purchase, restore and price queries through EgyKoi1's static methods against a billing
 * object with nothing bought, and reads the callbacks that native code would get from NativeCalls.
 * start waits until the inventory query has stored its flag, so no setup callback lands inside a
 * test, and then clears the record. Each test builds a fresh billing object, so products added in
 * one test do not reach another.
 */
package egykoi1.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.vending.billing.PlayStoreBillingStandIn;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import jp.co.velsavex.EgyKoi1.EgyKoi1;
import jp.co.velsavex.EgyKoi1.R;
import jp.co.velsavex.Purchase.PurchaseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** In-app billing through the static methods native code calls, against the unpaid stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private final PlayStoreBillingStandIn billing = new PlayStoreBillingStandIn();
    private EgyKoi1 app;
    private String unlimit;

    @Before
    public void start() {
        app = AppStart.start(billing);
        unlimit = app.getString(R.string.Purchase_Item__Unlimit);
        // Setup and the inventory query are over once the query has stored the flags.
        SharedPreferences flags = app.getSharedPreferences("pref_saveslot_value", 0);
        AppStart.idleUntil(() -> flags.contains("pref_saveslot_value"));
        NativeCalls.calls.clear();
    }

    /** The billing callbacks (Did...) native code got. */
    private static List<String> billingCalls() {
        // Keeps only billing callbacks, dropping entries such as videoAdCompleted or permission
        // results.
        return NativeCalls.calls.stream().filter(c -> c.startsWith("Did")).collect(Collectors.toList());
    }

    @Test
    public void buyItemAnsweredUnpaidFinishesWithoutBuying() {
        EgyKoi1.buyItem(unlimit);
        // An unpaid answer ends the operation with the item id and no DidBuyItem.
        assertEquals(List.of("DidFinishBuyItemOperation[" + unlimit + "]"), billingCalls());
    }

    @Test
    public void purchaseResultWithUnverifiedSignatureGrantsNothing() {
        EgyKoi1.buyItem(unlimit);
        NativeCalls.calls.clear();
        // The purchase data carries the app's own payload, but the signature does not verify
        // against it.
        String data = new JSONObject(Map.of("productId", unlimit, "purchaseToken", "token",
                "developerPayload", app.getString(R.string.Purchase_Payload))).toString();
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "bWFkZS11cA==");
        // Delivers the result the way the purchase screen would, by calling the activity's
        // onActivityResult through reflection with request code 10001.
        ReflectionHelpers.callInstanceMethod(app, "onActivityResult", from(int.class, 10001),
                from(int.class, Activity.RESULT_OK), from(Intent.class, result));
        // buyItem's refusal already cleared currentItemId, so the finish reports an empty id.
        assertEquals(List.of("DidFinishBuyItemOperation[]"), billingCalls());
        // None of item ids 1 to 3 counts as bought after the refused signature.
        for (int id : new int[] {1, 2, 3}) {
            boolean purchased = ReflectionHelpers.callStaticMethod(PurchaseActivity.class,
                    "isPurchasedItem", from(int.class, id));
            assertFalse(purchased);
        }
    }

    @Test
    public void restoreFinishes() {
        EgyKoi1.restore();
        // With nothing owned, restore only reports that it finished.
        assertEquals(List.of("DidFinishRestoreOperation[]"), billingCalls());
    }

    @Test
    public void storePricesAreThoseOfTheCatalogue() {
        String saveSlot = app.getString(R.string.Purchase_Item__SaveSlot);
        // Prices come back in catalogue order, unlimit first and then saveSlot, as two parallel
        // arrays.
        billing.addProduct(unlimit, "$0.99");
        billing.addProduct(saveSlot, "$1.99");
        EgyKoi1.getStorePrices();
        assertEquals(List.of("DidGetPrices[[" + unlimit + ", " + saveSlot + "], [$0.99, $1.99]]"),
                billingCalls());
    }
}
