/*
 * Wraps the Unity Ads SDK behind static calls. doOnCreate initialises the SDK with one shared
 * callback object, showVideoAd plays a video only when isEnableShowUnityAd passes, and the SDK
 * callbacks are reduced to one completed-or-not flag. That flag is handed to whichever
 * UnityAdHelperListener is set at the moment the ad is hidden. The receiver slot and the flag are
 * static, so every caller in the process shares them.
 */
package jp.co.velsavex.Incentive;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.EventListener;

import jp.co.velsavex.EgyKoi1.R;

/**
 * 
 * UnityAdヘルパークラス
 * 
 * 
 */
public class UnityAdHelper {

	private final static String TAG = UnityAdHelper.class.getSimpleName();
	
	/**
	 * Receives true only when the last video was reported as completed and not skipped.
	 */
	public interface UnityAdHelperListener extends EventListener {
		public void onVideoCompleted(boolean completed);
	}
	
	/**
	 * Holds a single receiver; each set replaces the previous one, and while it is null, results
	 * are dropped.
	 */
	private static UnityAdHelperListener listener = null;

	public static void setUnityAdHelperListener(UnityAdHelperListener listener_) {
		listener = listener_;
	}

	public static UnityAdHelperListener getUnityAdHelperListener() {
		return listener;
	}

	// リスナー
	private static IUnityAdsListener unityAdsListener = new IUnityAdsListener() {
		private static final String _TAG = "UnityAdHelper_IUnityAdsListener";
		// Cleared in onShow and set in onVideoCompleted, so an ad that is hidden without a
		// completion event reports false.
		private boolean _completed = false;

		@Override
		public void onHide() {
			Log.d(_TAG, "onHide");
			// The static slot is read at hide time, so a receiver set after the video started
			// still gets the result.
			UnityAdHelperListener listener = getUnityAdHelperListener();
			if (listener != null) {
				listener.onVideoCompleted(_completed);
			}
		}

		@Override
		public void onShow() {
			Log.d(_TAG, "onShow");
			_completed = false;
		}

		@Override
		public void onVideoStarted() {
			Log.d(_TAG, "onVideoStarted");
		}

		@Override
		public void onFetchCompleted() {
			Log.d(_TAG, "onFetchCompleted");
		}

		@Override
		public void onFetchFailed() {
			Log.d(_TAG, "onFetchFailed");
		}

		@Override
		public void onVideoCompleted(String rewardItemKey, boolean skipped) {
			Log.d(_TAG, "onVideoCompleted");
			// skippedの値について。true:途中で閉じる。false:途中で閉じない、もしくは全部見る
			_completed = !skipped;
		}
	};

	/**
	 * Must run before showVideoAd, because it gives the SDK the game ID from resources and the
	 * shared callback object.
	 */
	public static void doOnCreate(final Activity activity) {
		Log.d(TAG, "doOnCreate()");
		final Resources resource = activity.getResources();
		UnityAds.init(activity,
				resource.getString(R.string.UnityAd_GameID),
				unityAdsListener);
	}

	public static boolean showVideoAd() {
		boolean result = false;
		do {
			// When no ad is available, nothing is shown and false is returned.
			if (isEnableShowUnityAd() == false) {  // unityadsを表示できない
				break;
			}
			// 動画再生
			UnityAds.show();
			result = true;
		} while ( false );
		Log.d(TAG, "result:" + (result ? "True" : "False"));
		return result;
	}

	/**
	 * Both SDK checks must pass; the first one that fails breaks out of the do-while(false) and
	 * leaves the result false.
	 */
	public static boolean isEnableShowUnityAd() {
		boolean result = false;
		do {
			if (UnityAds.canShow() == false) { 
				break;
			}
			if (UnityAds.canShowAds() == false) { 
				break;
			}
			result = true;
		} while ( false );
		Log.d(TAG, "result:" + (result ? "True" : "False"));
		return result;
	}
	
}
