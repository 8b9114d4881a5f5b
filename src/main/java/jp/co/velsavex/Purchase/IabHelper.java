/*
 * startSetup has to succeed first, because the other calls read mService and answer
 * IABHELPER_SETUP_NOT_DONE while it is null. queryInventoryAsync, launchPurchaseFlow with
 * handleActivityResult, and consumeAsync each open an operation with flagStartAsync and close it
 * with flagEndAsync, under the object's lock. Query and consume call the service on a new thread
 * and post their results through mHandler. dispose unbinds the service and refuses to run while an
 * operation is open.
 */
package jp.co.velsavex.Purchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (API version 3, item type "inapp"). Only one
 * asynchronous operation runs at a time; every listener is called on the UI thread. A purchase
 * counts only when its signature verifies against the app's public key, so with an empty or
 * invalid key no purchase is ever accepted.
 */
public class IabHelper {

	private static final String TAG = IabHelper.class.getSimpleName();

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	// Response codes of the billing service
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own error codes
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_SETUP_NOT_DONE = -1008;

	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * Bound to the main looper, so a posted result runs on the UI thread whichever thread produced
	 * it.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Once set, results still arriving from worker threads are dropped instead of reaching their
	 * listeners, and a late onServiceConnected does nothing.
	 */
	private boolean mDisposed = false;

	/** The bound billing service; null until setup connects and after dispose. */
	IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	/** Name of the asynchronous operation in progress, or null. */
	private String mAsyncOperation = null;

	// The request code and listener of the last purchase flow, for handleActivityResult
	private int mRequestCode = -1;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/** Thrown when an asynchronous operation starts, or dispose is called, while another runs. */
	public static class IabAsyncInProgressException extends Exception {
		private static final long serialVersionUID = 1L;

		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/** Gets a null purchase on failure. */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * @param context the app's context
	 * @param base64PublicKey the app's licence key (X.509, Base64) that signatures are verified with
	 */
	public IabHelper(Context context, String base64PublicKey) {
		// Keeping the application context means that holding the helper does not keep an activity
		// alive.
		mContext = context.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the billing service. The listener gets a failure when no service answers the intent,
	 * else, once connected, isBillingSupported's answer.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// The intent names the Play Store package explicitly, because newer Android versions
		// reject an implicit intent for binding a service.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// Checked first so that a device without the store fails at once instead of waiting for a
		// connection.
		List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty()) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
			return;
		}
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// dispose may have run before the connection arrived, and in that case the
				// listener is not called.
				if (mDisposed)
					return;
				logDebug("Billing service connected.");
				mService = IInAppBillingService.Stub.asInterface(binder);
				int response;
				try {
					// The setup result is whatever isBillingSupported answers. For example, 0
					// gives "Setup successful." and 3 gives a failure.
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(),
							ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				listener.onIabSetupFinished(new IabResult(response,
						response == BILLING_RESPONSE_RESULT_OK ? "Setup successful."
								: "In-app billing v3 not supported."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// Later operations then see a null service and report IABHELPER_SETUP_NOT_DONE.
				mService = null;
			}
		};
		// When bindService returns false, no connection will ever arrive, so the listener is told
		// here instead.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			mServiceConn = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service could not be bound."));
		}
	}

	/**
	 * Unbinds the billing service; listeners that have not been called yet are then dropped.
	 */
	public void dispose() throws IabAsyncInProgressException {
		synchronized (this) {
			if (mAsyncOperation != null)
				throw new IabAsyncInProgressException("Can't dispose because an async operation ("
						+ mAsyncOperation + ") is in progress.");
			mDisposed = true;
		}
		logDebug("Disposing.");
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * On a worker thread, lists the owned items (following the continuation token) and keeps
	 * those whose signature verifies. The Inventory reaches the listener on the UI thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		flagStartAsync("queryInventory");
		// The service is read once on the calling thread and the worker uses that snapshot. A null
		// snapshot gives IABHELPER_SETUP_NOT_DONE from queryPurchases.
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					result = queryPurchases(service, inventory);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
				}
				final IabResult r = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The operation ends before the listener runs, so the listener may start
						// the next one, for example consuming an item just found. After dispose
						// the operation still ends, but the listener is skipped.
						flagEndAsync("queryInventory");
						if (!mDisposed)
							listener.onQueryInventoryFinished(r, inventory);
					}
				});
			}
		}).start();
	}

	private IabResult queryPurchases(IInAppBillingService service, Inventory inventory)
			throws RemoteException, JSONException {
		if (service == null)
			return new IabResult(IABHELPER_SETUP_NOT_DONE, "Billing service not connected.");
		// A null token asks for the first page. Each answer's INAPP_CONTINUATION_TOKEN asks for
		// the next page, until the token is absent or empty.
		String continueToken = null;
		do {
			Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(),
					ITEM_TYPE_INAPP, continueToken);
			// A non-zero code on any page ends the whole query. Purchases from earlier pages stay
			// in the Inventory, but the result is a failure.
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error refreshing inventory.");
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// The two lists run in parallel, so entry i of the signature list signs entry i of the
			// data list. Lists of different lengths reject the page.
			if (data == null || signatures == null || data.size() != signatures.size())
				return new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase lists.");
			for (int i = 0; i < data.size(); i++) {
				// A purchase that fails verification is logged and left out while the rest still
				// load, so the query can succeed with fewer items than the service reported.
				if (verifyPurchase(data.get(i), signatures.get(i))) {
					// Malformed purchase JSON throws JSONException out of queryPurchases, and
					// queryInventoryAsync turns it into IABHELPER_BAD_RESPONSE.
					inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
				} else {
					Log.w(TAG, "Purchase signature verification failed; not added: " + data.get(i));
				}
			}
			continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (continueToken != null && !continueToken.isEmpty());
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/**
	 * Asks for a buy intent. A non-zero RESPONSE_CODE ends the flow at once with a failure and a
	 * null Purchase; otherwise the buy intent is started for result with requestCode, and the
	 * result comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		flagStartAsync("launchPurchaseFlow");
		// Stored first so that handleActivityResult, which receives the result of the buy screen,
		// can match the request code and reach this listener.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		IInAppBillingService service = mService;
		IabResult failure;
		if (service == null) {
			failure = new IabResult(IABHELPER_SETUP_NOT_DONE, "Billing service not connected.");
		} else {
			try {
				Bundle buyIntent = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
						ITEM_TYPE_INAPP, extraData);
				int response = getResponseCode(buyIntent);
				// BUY_INTENT is read only on a 0 response. For example, an empty Bundle gives 0
				// from getResponseCode, the intent is null, and the flow fails with
				// IABHELPER_BAD_RESPONSE.
				PendingIntent pendingIntent = response == BILLING_RESPONSE_RESULT_OK
						? (PendingIntent) buyIntent.getParcelable("BUY_INTENT") : null;
				if (response == BILLING_RESPONSE_RESULT_OK && pendingIntent == null)
					response = IABHELPER_BAD_RESPONSE;
				if (response == BILLING_RESPONSE_RESULT_OK) {
					logDebug("Launching buy intent for " + sku);
					// On this path the operation stays open until handleActivityResult ends it, so
					// no other operation can start while the buy screen is showing.
					act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
							new Intent(), 0, 0, 0);
					return;
				}
				failure = new IabResult(response, "Unable to buy item.");
			} catch (IntentSender.SendIntentException e) {
				failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
			} catch (RemoteException e) {
				failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception.");
			}
		}
		// Every failure ends the operation before the listener runs, so the listener may retry. On
		// this path the listener runs on the caller's thread.
		flagEndAsync("launchPurchaseFlow");
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Handles the purchase flow's result. The listener gets success and the Purchase only when
	 * the result is RESULT_OK, the response 0 and the signature verifies; else a failure and null.
	 *
	 * @return false when requestCode is not the purchase flow's
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The result of any other activity request returns false, so the caller can route it
		// elsewhere.
		if (requestCode != mRequestCode)
			return false;
		// The flow ends even when no listener remains, for example after dispose has cleared
		// mPurchaseListener, so a later flow can start.
		flagEndAsync("launchPurchaseFlow");
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (listener == null)
			return true;

		Purchase purchase = null;
		IabResult result;
		// Any result other than RESULT_OK, for example RESULT_CANCELED when the user backs out,
		// reports code 1 whatever the extras contain.
		if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED,
					"Purchase not completed (result code " + resultCode + ").");
		} else if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result.");
		} else {
			// A missing RESPONSE_CODE extra counts as 0, so the signature check decides the
			// outcome.
			int response = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				result = new IabResult(response, "Purchase failed.");
			} else if (!verifyPurchase(purchaseData, signature)) {
				result = new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed.");
			} else {
				try {
					purchase = new Purchase(purchaseData, signature);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
				}
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Consumes the purchase on a worker thread; the result reaches the listener on the UI thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException {
		flagStartAsync("consume");
		final IInAppBillingService service = mService;
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					// A null service snapshot reports IABHELPER_SETUP_NOT_DONE without calling the
					// service.
					int response = service == null ? IABHELPER_SETUP_NOT_DONE
							: service.consumePurchase(API_VERSION, mContext.getPackageName(),
									purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku()
							: "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception.");
				}
				final IabResult r = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Ended before the listener runs, as in queryInventoryAsync, so the
						// listener can go on to consume the next purchase.
						flagEndAsync("consume");
						if (!mDisposed)
							listener.onConsumeFinished(purchase, r);
					}
				});
			}
		}).start();
	}

	/**
	 * True only when the signature verifies (SHA1withRSA) over the purchase data with the app's
	 * key. An empty or invalid key, or missing data, verifies nothing.
	 */
	private boolean verifyPurchase(String purchaseData, String signature) {
		// A result intent that lacks its data or signature extra gives null here, and that fails
		// verification instead of throwing.
		if (mSignatureBase64 == null || mSignatureBase64.isEmpty() || purchaseData == null
				|| signature == null)
			return false;
		try {
			// The key is decoded and rebuilt on every call. A malformed key throws either
			// IllegalArgumentException or a GeneralSecurityException subclass, and both are caught
			// below and give false.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			// verify returns false on a mismatch. A signature that is not valid Base64 throws
			// IllegalArgumentException, which is also caught.
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.e(TAG, "Signature verification error: " + e);
			return false;
		}
	}

	/** RESPONSE_CODE of a service answer (Integer or Long); absent means OK. */
	private static int getResponseCode(Bundle bundle) {
		// A null bundle, for example from a result intent with no extras, gives
		// IABHELPER_BAD_RESPONSE (-1002).
		if (bundle == null)
			return IABHELPER_BAD_RESPONSE;
		Object code = bundle.get("RESPONSE_CODE");
		if (code == null)
			return BILLING_RESPONSE_RESULT_OK;
		// Number covers both the Integer and the Long form, so a Long 7 reads as 7. Any other type
		// counts as a bad response.
		if (code instanceof Number)
			return ((Number) code).intValue();
		return IABHELPER_BAD_RESPONSE;
	}

	/**
	 * synchronized because query and consume end their operations from posted runnables on the UI
	 * thread, while a caller on another thread may be starting one.
	 */
	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		if (mAsyncOperation != null)
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		mAsyncOperation = operation;
	}

	/** Ends the operation only if it is the one in progress. */
	private synchronized void flagEndAsync(String operation) {
		// An end call with another name leaves the open operation alone. For example,
		// handleActivityResult ending launchPurchaseFlow while a query runs does not cut the query
		// short.
		if (operation.equals(mAsyncOperation))
			mAsyncOperation = null;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}
