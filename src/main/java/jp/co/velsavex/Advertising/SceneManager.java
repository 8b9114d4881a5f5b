/*
 * Keeps the window size and current scene id that callers report, in static fields shared by every
 * caller. Each scene change makes the native banner visible, so a banner hidden by one of
 * SplashAdManager's ad lists comes back on the next scene change.
 */
package jp.co.velsavex.Advertising;

import android.app.Activity;
import android.util.Log;

import jp.co.velsavex.Advertising.Providers.NyokiAdBanner;

/**
 * シーン管理
 * Keeps the game's current scene and window size, which native code reports.
 */
public class SceneManager {

	private static final String TAG = SceneManager.class.getSimpleName();

	private static float windowSizeX = 0;
	private static float windowSizeY = 0;
	private static int currentScene = 0;

	public static void setWindowSize(Activity activity, float x, float y) {
		Log.v(TAG, "setWindowSize:" + x + "x" + y);
		windowSizeX = x;
		windowSizeY = y;
	}

	/**
	 * Every scene shows the native banner.
	 */
	public static void setScene(Activity activity, int id) {
		Log.v(TAG, "setScene:" + id);
		currentScene = id;
		setNativeBannerVisible(activity);
	}

	public static void setNativeBannerVisible(Activity activity) {
		NyokiAdBanner.showGenuineAd(activity, true);
	}
}
