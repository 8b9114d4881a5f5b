/*
 * Parses the purchase JSON once, in the constructor, and keeps the raw text and the signature
 * beside the fields read from it. Every field is final, so an instance never changes after
 * construction.
 */
package jp.co.velsavex.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: its JSON data (INAPP_PURCHASE_DATA) and the
 * signature of that data.
 */
public class Purchase {

	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mDeveloperPayload;
	private final String mToken;

	/** Reads productId, developerPayload and purchaseToken from the purchase data. */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		// Invalid JSON throws JSONException before any field is set, so a half-built Purchase
		// never exists.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// Unlike getString, optString does not throw on a missing key, so absent fields do not
		// make construction fail.
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	/** The purchase token, which consumePurchase takes. */
	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson + " signature: " + mSignature;
	}
}
