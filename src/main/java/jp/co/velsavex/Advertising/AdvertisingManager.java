/*
 * Forwards the game activity's lifecycle and back-key events to the ad providers and Flurry.
 * doOnCreate has to run first, because it starts every provider and registers the i-mobile
 * full-screen spot that SplashAdManager shows later. Resume and pause reach only LiveAid. The
 * other lifecycle hooks only log.
 */
package jp.co.velsavex.Advertising;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.widget.FrameLayout;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.velsavex.Advertising.Providers.FlurryHelper;
import jp.co.velsavex.Advertising.Providers.LiveAidHelper;
import jp.co.velsavex.Advertising.Providers.NyokiAdBanner;
import jp.co.velsavex.EgyKoi1.R;

/**
 * 広告
 * EgyKoi1's lifecycle calls reach the ad providers through here.
 */
public class AdvertisingManager {

	private static final String TAG = AdvertisingManager.class.getSimpleName();

	/**
	 * Flurry, the native banner (hidden until a scene shows it), the LiveAid exit and on-demand ads,
	 * and the i-mobile full-screen spot that SplashAdManager shows.
	 */
	public static void doOnCreate(Activity activity, FrameLayout mainLayout) {
		Log.v(TAG, "doOnCreate()");

		FlurryHelper.doOnCreate(activity);
		NyokiAdBanner.doOnCreate(activity);
		LiveAidHelper.doOnCreate(activity);

		Resources res = activity.getResources();
		// The same spot id is registered and started here and read again in
		// SplashAdManager.showIMobileOptionalAd, so both places must name this one resource.
		String spotId = res.getString(R.string.IMobile_SpotID);
		// The publisher, media and spot ids all come from string resources, and
		// registerSpotFullScreen has to come before start for the same spot id.
		ImobileSdkAd.registerSpotFullScreen(activity, res.getString(R.string.IMobile_PublisherID),
				res.getString(R.string.IMobile_MediaID), spotId);
		ImobileSdkAd.start(spotId);
	}

	public static void doOnStart(Activity activity) {
		Log.v(TAG, "doOnStart()");
	}

	public static void doOnResume(Activity activity) {
		Log.v(TAG, "doOnResume()");
		// Only LiveAid is paused and resumed in step with the activity, and neither the banner nor
		// Flurry gets these calls.
		LiveAidHelper.doOnResume();
	}

	public static void doOnPause(Activity activity) {
		Log.v(TAG, "doOnPause()");
		LiveAidHelper.doOnPause();
	}

	public static void doOnStop(Activity activity) {
		Log.v(TAG, "doOnStop()");
	}

	public static void doOnDestroy(Activity activity) {
		Log.v(TAG, "doOnDestroy()");
	}

	public static void doOnWindowFocusChanged(Activity activity, boolean hasFocus) {
		Log.v(TAG, "doOnWindowFocusChanged():" + hasFocus);
	}

	/**
	 * The back key only shows the exit ad; the exit dialog ends the app when the player quits.
	 */
	public static void doOnBackPressed(Activity activity) {
		Log.v(TAG, "doOnBackPressed()");
		LiveAidHelper.showExitAd(activity);
	}
}
