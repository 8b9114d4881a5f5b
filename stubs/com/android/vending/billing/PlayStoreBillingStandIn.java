/*
 * Stand-in for the Play Store's in-app billing service, which answers unpaid: billing is
 * supported, nothing is owned, every purchase ends unpaid (user canceled) and nothing can be
 * consumed. Its price catalogue is empty until a test adds products.
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayStoreBillingStandIn extends IInAppBillingService.Stub {

    private final Map<String, String> catalogue = new LinkedHashMap<>();

    /** Puts a product and its price in the catalogue; only tests call it. */
    public synchronized void addProduct(String sku, String price) {
        catalogue.put(sku, price);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Answers 0 for any apiVersion or type, whereas the Play Store service rejects versions it
        // doesn't support.
        return 0;
    }

    /** DETAILS_LIST holds the requested SKUs (ITEM_ID_LIST) that the catalogue has, in order. */
    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type,
            Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                if (catalogue.containsKey(sku)) {
                    // Only productId, price and type are given, and type is always inapp; the Play
                    // Store also gives title and description.
                    details.add(new JSONObject(Map.of("productId", sku, "price", catalogue.get(sku),
                            "type", "inapp")).toString());
                }
            }
        }
        Bundle answer = response(0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** Answers 1 (user canceled): nothing is bought. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        return response(1);
    }

    /** Nothing is owned. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle answer = response(0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    /** Answers 8 (item not owned). */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return 8;
    }

    private static Bundle response(int code) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", code);
        return answer;
    }
}
