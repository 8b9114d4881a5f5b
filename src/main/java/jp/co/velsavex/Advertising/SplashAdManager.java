/*
 * Shows full-screen ads between scenes and reports their closing to a SplashAdListener. Each entry
 * point first hides the native banner and then builds the ad on the UI thread. The two optional-ad
 * calls show the house-ad web view in a dialog, and the i-mobile call shows the spot that
 * AdvertisingManager.doOnCreate registered. Nothing here shows the banner again; a later
 * SceneManager.setScene does that.
 */
package jp.co.velsavex.Advertising;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Window;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.velsavex.Advertising.Providers.HouseAdVelsavex;
import jp.co.velsavex.Advertising.Providers.NyokiAdBanner;
import jp.co.velsavex.EgyKoi1.R;

/**
 * 広告リスト
 * The native banner is hidden while an ad list shows; the listener hears when the list closes.
 */
public class SplashAdManager {

	private static final String TAG = SplashAdManager.class.getSimpleName();

	public interface SplashAdListener {
		void onClose();
	}

	public static void showOptionalAd(Activity activity, int adCount, SplashAdListener listener) {
		Log.v(TAG, "showOptionalAd:" + adCount);
		showHouseAdList(activity, listener);
	}

	public static void showOptionalAdRank(Activity activity, SplashAdListener listener) {
		Log.v(TAG, "showOptionalAdRank");
		showHouseAdList(activity, listener);
	}

	public static void showIMobileOptionalAd(final Activity activity, final SplashAdListener listener) {
		Log.v(TAG, "showIMobileOptionalAd");
		NyokiAdBanner.showGenuineAd(activity, false);
		final String spotId = activity.getResources().getString(R.string.IMobile_SpotID);
		// runOnUiThread runs the code at once when the caller is already on the UI thread and
		// otherwise posts it there, and the SDK view has to be created on that thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ImobileSdkAd.showAd(activity, spotId, new ImobileSdkAdListener() {
					@Override
					public void onAdCloseCompleted() {
						// The listener hears only the SDK's close-completed callback.
						listener.onClose();
					}
				});
			}
		});
	}

	/**
	 * The house-ad list in a dialog; closing the dialog in any way calls listener.onClose().
	 */
	private static void showHouseAdList(final Activity activity, final SplashAdListener listener) {
		NyokiAdBanner.showGenuineAd(activity, false);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Dialog dialog = new Dialog(activity);
				// A title-less window has to be requested before setContentView, or the dialog
				// throws. The HouseAdVelsavex WebView then fills the whole dialog.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(HouseAdVelsavex.getWebView(activity));
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface d) {
						listener.onClose();
					}
				});
				dialog.show();
			}
		});
	}
}
