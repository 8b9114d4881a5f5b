/*
 * Bridges in-app billing between this activity and native game code. onCreate builds the shared
 * IabHelper and, once setup succeeds, queries owned items and caches two non-consumable flags in
 * preferences. Native code calls the static buyItem, getStorePrices and restore, and results go
 * back through the native appStoreUtilCallback methods. A purchase is started by buyItem with
 * mPurchaseFinishedListener, and onActivityResult forwards the returned result to the helper; the
 * listener checks the payload, then reports the item and either consumes it or records it as
 * owned. The helper, payload and current item id are static and shared; onDestroy disposes the
 * helper and sets it to null, and each listener checks for null before doing anything.
 */
package jp.co.velsavex.Purchase;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.velsavex.EgyKoi1.R;
import jp.co.velsavex.Incentive.IncentiveActivity;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseActivity extends IncentiveActivity {
	
	// IAB Helper
	private static IabHelper mHelper;

	/**
	 * These native methods carry purchase, restore and price results back to the game's native
	 * code.
	 */
	public native static void appStoreUtilCallbackDidFinishBuyItemOperation(
			String itemId);

	public native static void appStoreUtilCallbackDidBuyItem(String itemId);

	public native static void appStoreUtilCallbackDidRestore(int restore);

	public native static void appStoreUtilCallbackDidFinishRestoreOperation();

	public native static void appStoreUtilCallbackDidGetPrices(String[] nameList,
			String[] priceList);

	public native static String getVelsavexAPIHost();

	public native static void addRewardPoint(int point);

	// 購入状態リセット(debug用)
	private static final Boolean debug_reset = false;

	// Debug tag, for logging
	private static final String TAG = PurchaseActivity.class.getSimpleName();

	// ペイロード
	private static String payload = null;

	// The request code can be anything you want, and will be passed in to your
	// onActivityResult routine
	private final static int RC_REQUEST = 10001;

	// 購入状態を保存するプリファレンスのキー
	private static final String PREF_UNLIMIT_KEY = "pref_unlimit_key";
	private static final String PREF_SAVESLOT_KEY = "pref_saveslot_value";
	
	/**
	 * Item id of the purchase in flight, reported back on the failure paths and reset to empty
	 * when a purchase result arrives.
	 */
	private static String currentItemId = "";
	
	/**
	 * The key names both the preferences file and the boolean inside it; a key that was never
	 * written reads as false.
	 */
	private static boolean getPreference(final String key) {
		SharedPreferences pref = Cocos2dxActivity.getContext().getSharedPreferences(key,
				android.content.Context.MODE_PRIVATE);
		boolean flag = pref.getBoolean(key, false);
		return flag;
	}

	private static void setPreference(final String key, final boolean value) {
		SharedPreferences pref = Cocos2dxActivity.getContext().getSharedPreferences(key,
				android.content.Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously, so the flag is stored before this method returns.
		editor.commit();
	}
	
	/**
	 * 購入済みアイテムか
	 * @param purchaseId 購入ID
	 * @return 購入済みかどうか。true:済み。false:未
	 */
	private static boolean isPurchasedItem(int purchaseId) {
		// Id 1 reads the unlimited flag, id 2 the save-slot flag, and any other id gives false.
		boolean result = false;
		if (purchaseId == 1) {
			result = getPreference(PREF_UNLIMIT_KEY);
		} else if (purchaseId == 2) {
			result = getPreference(PREF_SAVESLOT_KEY);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The payload must be read from resources here before buyItem or verifyDeveloperPayload
		// run, because both use it.
		super.onCreate(savedInstanceState);

		// リソースよりペイロードをセット
		payload = getResources().getString(R.string.Purchase_Payload);
		// リソースよりライセンスキー取得
		String base64EncodedPublicKey = getResources().getString(R.string.Purchase_App_LicenceKey);

		// ============================================
		// コピペ防止 忘れるとエラーが出るようになっている
		// ============================================
		if (base64EncodedPublicKey.contains("CONSTRUCT_YOUR")) {
			// The placeholder key and the sample package name both throw, so onCreate stops before
			// any helper is created.
			throw new RuntimeException(
					"Please put your app's public key in MainActivity.java. See README.");
		}

		// ============================================
		// コピペ防止 忘れるとエラーが出るようになっている
		// ============================================
		if (getPackageName().startsWith("com.example")) {
			throw new RuntimeException("Please change the sample's package name! See README.");
		}

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		Log.d(TAG, "Creating IAB helper.");
		// Overwrites the static field, so the latest instance of this activity owns billing for
		// every static entry point.
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				// If setup fails, the inventory is never queried and the cached preference flags
				// keep their last stored values.
				if (!result.isSuccess()) {
					// 課金サービスが利用できなかった
					Log.d(TAG, "Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// 課金サービスが利用可能。アイテムの確認をしたりする
				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				try {
					// If another async operation is already running, the query is skipped and only
					// a stack trace is printed.
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Listener that's called when we finish querying the items and subscriptions
	// we own
	static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Rewrites both non-consumable flags from the store inventory; an item missing from the
		// inventory resets its flag to false.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful:" + result);

			String itemStr = Cocos2dxActivity.getContext().getResources()
					.getString(R.string.Purchase_Item__Unlimit);
			// Only the presence of a purchase record for the SKU counts; none of its other fields
			// are checked.
			boolean flag = isPurchased(inventory, itemStr);
			Log.d(TAG, "purchased:" + itemStr + "_" + flag);
			setPreference(PREF_UNLIMIT_KEY, flag);

			itemStr = Cocos2dxActivity.getContext().getResources()
					.getString(R.string.Purchase_Item__SaveSlot);
			flag = isPurchased(inventory, itemStr);
			Log.d(TAG, "purchased:" + itemStr + "_" + flag);
			setPreference(PREF_SAVESLOT_KEY, flag);

			/**
			 * ================================================================================ ここ含めそれ以降の上記囲いのコードは 本番ビルドでは
			 * "debug_reset" をfalseにし、再ビルドしてリリースのこと。 ================================================================================
			 */
			if (debug_reset) {

				// When the reset switch is on, a warning toast is posted to the UI thread after
				// 3000 ms, independent of the consume calls below.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					public void run() {
						final Activity activity = (Activity) Cocos2dxActivity.getContext();
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast toast = Toast
											.makeText(
													activity,
													"*** DEBUG ***\nPlease Check PurchaseActivity.\nRelease: debug_reset ... true -> false",
													Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});
						}
					}
				}, 3000);

				// Consuming removes ownership at the store, so the next inventory query writes
				// false for these items; the flags just stored as true stay until then.
				if (isPurchased(inventory, Cocos2dxActivity.getContext().getResources()
						.getString(R.string.Purchase_Item__Unlimit))) {
					Purchase purchase = inventory.getPurchase(Cocos2dxActivity.getContext()
							.getResources().getString(R.string.Purchase_Item__Unlimit));
					if (purchase != null) {
						try {
							mHelper.consumeAsync(purchase, mConsumeFinishedListener);
						} catch (IabHelper.IabAsyncInProgressException e) {
							e.printStackTrace();
						}
					}
				}
				if (isPurchased(inventory, Cocos2dxActivity.getContext().getResources()
						.getString(R.string.Purchase_Item__SaveSlot))) {
					Purchase purchase = inventory.getPurchase(Cocos2dxActivity.getContext()
							.getResources().getString(R.string.Purchase_Item__SaveSlot));
					if (purchase != null) {
						try {
							mHelper.consumeAsync(purchase, mConsumeFinishedListener);
						} catch (IabHelper.IabAsyncInProgressException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	};

	/**
	 * Returns true for any non-null purchase record for the given SKU.
	 */
	private static boolean isPurchased(Inventory inventory, final String itemStr) {
		Purchase purchase = inventory.getPurchase(itemStr);
		return purchase != null;
	}

	// Verifies the developer payload of a purchase.
	static boolean verifyDeveloperPayload(Purchase p) {
		// 購入データのペイロードがリソースのペイロードと一致するか確認する
		return payload.equals(p.getDeveloperPayload());
	}

	// Callback for when a purchase is finished
	static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Every early exit reports DidFinishBuyItemOperation with the remembered id, so native
		// code always hears that the operation ended, and then clears the id.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			Log.d(TAG, "Purchase current itemID: " + currentItemId);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				Log.e(TAG, "Error mHelper:null" + result);
				appStoreUtilCallbackDidFinishBuyItemOperation(currentItemId);
				currentItemId = "";
				return;
			}

			if (result.isFailure()) {
				Log.e(TAG, "Error purchasing:" + result);
				appStoreUtilCallbackDidFinishBuyItemOperation(currentItemId);
				currentItemId = "";
				return;
			}

			if (!verifyDeveloperPayload(purchase)) {
				// A payload that differs from the resource value is treated like a failure, and
				// nothing is granted.
				Log.e(TAG, "Error purchasing. Authenticity verification failed.");
				appStoreUtilCallbackDidFinishBuyItemOperation(currentItemId);
				currentItemId = "";
				return;
			}

			// Each matching SKU branch reports DidBuyItem and then DidFinishBuyItemOperation with
			// the store SKU; a SKU matching none of the three gets no callback, only the id reset.
			if (result.isSuccess()) {
				Log.d(TAG, "Query inventory was successful:" + result);
				Log.d(TAG, "Purchase successful: purchase.getSku() = " + purchase.getSku());

				// アイテムIDが消費タイプの処理
				String id = "";
				id = Cocos2dxActivity.getContext().getResources()
						.getString(R.string.Purchase_Item__Energy);
				if (purchase.getSku().equals(id)) {
					appStoreUtilCallbackDidBuyItem(purchase.getSku());
					appStoreUtilCallbackDidFinishBuyItemOperation(purchase.getSku());
					// The energy item is consumed right after it is reported; the consume result
					// only reaches mConsumeFinishedListener, which logs it.
					try {
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						e.printStackTrace();
					}
				}

				// アイテムIDが非消費タイプの処理
				id = Cocos2dxActivity.getContext().getResources()
						.getString(R.string.Purchase_Item__Unlimit);
				if (purchase.getSku().equals(id)) {
					appStoreUtilCallbackDidBuyItem(purchase.getSku());
					appStoreUtilCallbackDidFinishBuyItemOperation(purchase.getSku());
					// Non-consumables are not consumed; they stay owned at the store and are
					// recorded as true in their preference file.
					setPreference(PREF_UNLIMIT_KEY, true);
				}

				// アイテムIDが非消費タイプの処理
				id = Cocos2dxActivity.getContext().getResources()
						.getString(R.string.Purchase_Item__SaveSlot);
				if (purchase.getSku().equals(id)) {
					appStoreUtilCallbackDidBuyItem(purchase.getSku());
					appStoreUtilCallbackDidFinishBuyItemOperation(purchase.getSku());
					setPreference(PREF_SAVESLOT_KEY, true);
				}

				currentItemId = "";
			}
		}
	};

	// Called when consumption is complete
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Only logs the outcome; granting already happened in the purchase listener before
		// consumption.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
			} else {
				Log.d(TAG, "Error consuming:" + result);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		// Setting the field to null afterwards makes any listener that fires later return early.
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
			mHelper = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// If the helper is already gone, the result is neither passed to the helper nor to super.
		if (mHelper != null) {
			// The helper claims results belonging to its purchase request; anything else falls
			// through to the default handling.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
			}
		}
	}

	/**
	 * 購入処理をするメソッド
	 * 
	 * @param itemId 商品ID文字列
	 */
	public static void buyItem(final String itemId) {

		Log.d(TAG, "buyItem:" + itemId);

		// 購入するアイテムIDのメモ
		currentItemId = itemId;

		// The id was stored before this check, so an early return leaves it set until the next
		// purchase result clears it.
		if (mHelper == null) {
			Log.e(TAG, "Error mHelper:null");
			return;
		}

		try {
			// RC_REQUEST tags the launched flow so its result can be matched in onActivityResult,
			// and the payload from resources is attached for later verification.
			mHelper.launchPurchaseFlow((Cocos2dxActivity) Cocos2dxActivity.getContext(), itemId,
					RC_REQUEST, mPurchaseFinishedListener, payload);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 購入復帰処理
	 */
	public static void restore() {
		// Reports restore as finished without querying the store; owned items are refreshed only
		// by the inventory query after setup.
		Log.d(TAG, "restore");
		appStoreUtilCallbackDidFinishRestoreOperation();
	}
	
	/**
	 * Asks the helper's service for details of the three SKUs and sends native code two parallel
	 * arrays of SKU and price, in the order the service returns them; with no helper, no callback
	 * is made at all.
	 */
	public static void getStorePrices() {
		if (mHelper == null) {
	    	return;
	    }
		
		ArrayList<String> nameList = new ArrayList<String>();
        ArrayList<String> priceList = new ArrayList<String>();
        
        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(Cocos2dxActivity.getContext().getResources().getString(R.string.Purchase_Item__Energy));
        skuList.add(Cocos2dxActivity.getContext().getResources().getString(R.string.Purchase_Item__Unlimit));
        skuList.add(Cocos2dxActivity.getContext().getResources().getString(R.string.Purchase_Item__SaveSlot));
        
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        
        try {
            // This is a direct, synchronous call on the service and blocks the calling thread
            // until it answers.
            Bundle skuDetails = mHelper.mService.getSkuDetails(
            		3, "jp.co.velsavex.EgyKoi1", "inapp", querySkus);
            
            // Only response code zero is parsed; any other code sends two empty arrays.
            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == 0) {
                ArrayList<String> responseList
                   = skuDetails.getStringArrayList("DETAILS_LIST");
                
                // If one entry fails to parse, the loop stops, and the entries already added are
                // still sent.
                for (String thisResponse : responseList) {
                	JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    Log.d(TAG, "sku:" + sku);
                    Log.d(TAG, "price:" + price);
                    
                    nameList.add(sku);
                    priceList.add(price);
                }
            }
        }
        catch (RemoteException e) {
            Log.e(TAG, "RE:" + e.toString());
        }
        catch (JSONException ex){
            Log.e(TAG, "JSONE:" + ex.toString());
       }
        
        // Both lists always have the same length because each parsed entry adds one item to each,
        // so the arrays stay aligned by index.
        String[] nameStringArray = new String[nameList.size()];
        for (int i = 0; i < nameList.size(); i++) {
        	nameStringArray[i] = nameList.get(i);
        }
        String[] priceStringArray = new String[priceList.size()];
        for (int i = 0; i < priceList.size(); i++) {
        	priceStringArray[i] = priceList.get(i);
        }
        appStoreUtilCallbackDidGetPrices(nameStringArray, priceStringArray);
	}
}
