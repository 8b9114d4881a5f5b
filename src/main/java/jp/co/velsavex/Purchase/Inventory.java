/*
 * Maps each SKU to its purchase. IabHelper fills the map through the package-private addPurchase,
 * and callers read it by SKU.
 */
package jp.co.velsavex.Purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the billing service reports as owned, by SKU. Only purchases whose signature
 * verified are added.
 */
public class Inventory {

	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	/** The owned purchase of the SKU, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		// A second purchase with the same SKU replaces the first.
		mPurchases.put(purchase.getSku(), purchase);
	}
}
