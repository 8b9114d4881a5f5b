/*
 * Chooses the video ad network from CheckSplSpfJson.getVideoType(): "S" in either case selects
 * AdStir, and any other value selects AdColony plus UnityAds. doOnCreate sets up only the chosen
 * helpers, and resume and pause are forwarded to AdColony only when AdStir is not chosen. Each
 * show method registers a listener that passes the result to native videoAdCompleted and returns
 * whether the ad started. The type is read again on every call, so it must stay the same from
 * doOnCreate onward, or a show method may use a helper that was never set up.
 */
package jp.co.velsavex.Incentive;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import jp.co.velsavex.Advertising.CheckSplSpfJson;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 広告動画
 * 複数広告のラップクラス
 */
public class IncentiveManager
{

	private static final String TAG = IncentiveManager.class.getSimpleName();

	public static void doOnCreate(Activity activity, FrameLayout mainLayout)
	{
		// 動画タイプの切り替え
		if( CheckSplSpfJson.getVideoType().compareToIgnoreCase( "S" ) == 0 ){
			AdStirVideoHelper.doOnCreate( activity );
		}else{
			AdColonyHelper.doOnCreate( activity );
			UnityAdHelper.doOnCreate( activity );
		}
	}

	public static void doOnResume(Activity activity)
	{
		Log.v(TAG, "doOnResume()");

		// The AdStir helper has no pause or resume hooks, so only the AdColony branch needs
		// lifecycle calls.
		if( CheckSplSpfJson.getVideoType().compareToIgnoreCase( "S" ) != 0 ){
			AdColonyHelper.doOnResume(activity);
		}
	}

	public static void doOnPause(Activity activity)
	{
		Log.v(TAG, "doOnPause()");
		if( CheckSplSpfJson.getVideoType().compareToIgnoreCase( "S" ) != 0 ){
			AdColonyHelper.doOnPause();
		}
	}

	private native static void videoAdCompleted(boolean result);

	public static boolean showVideoAdStir()
	{
		AdStirVideoHelper.AdStirVideoHelperListener listener = new AdStirVideoHelper.AdStirVideoHelperListener()
		{
			@Override
			public void onVideoCompleted(boolean result)
			{
				IncentiveManager.videoAdCompleted(result);
			}
		};

		// The listener is set before showing; AdStirVideoHelper sends it at most one result per
		// playback.
		AdStirVideoHelper.setAdStirVideoHelperListener(listener);
		boolean result = AdStirVideoHelper.showVideoAd();

		return result;
	}

	public static boolean isEnableShowVideoAdStir()
	{
		boolean result = AdStirVideoHelper.canShow();
		return result;
	}

	/**
	 * AdColony ビデオ再生
	 * 広告を表示できた場合 true を返す
	 */
	public static boolean showVideoAdColony()
	{

		AdColonyV4VCListener listener = new AdColonyV4VCListener()
		{
			@Override
			public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
			{
				boolean result = reward.success(); // 広告の再生完了
				IncentiveManager.videoAdCompleted(result);
				// Unregistering after the result stops a later ad shown through AdColonyHelper
				// from firing this listener.
				AdColonyHelper.setAdColonyListener(null);
			}
		};
		// Returns false without showing anything when the AdColony ad is not ready.
		boolean result = AdColonyHelper.showVideoAd((Cocos2dxActivity) Cocos2dxActivity.getContext(), listener); // 広告を呼び出すメソッド

		return result;
	}

	public static boolean isEnableShowAdColony()
	{
		boolean result = AdColonyHelper.isEnableShowAdColony();
		Log.d(TAG, "AdColony isEnableShowAdColony:" + result);
		return result;
	}

	public static boolean showVideoUnityAd()
	{
		UnityAdHelper.UnityAdHelperListener listener = new UnityAdHelper.UnityAdHelperListener()
		{
			@Override
			public void onVideoCompleted(boolean result)
			{
				IncentiveManager.videoAdCompleted(result);
			}
		};
		UnityAdHelper.setUnityAdHelperListener(listener);
		boolean result = UnityAdHelper.showVideoAd();

		return result;
	}

	public static boolean isEnableShowUnityAd()
	{
		boolean result = UnityAdHelper.isEnableShowUnityAd();
		return result;
	}

	public static int getIncentiveRate_AC()
	{
		return CheckSplSpfJson.getIncentiveRateAC();
	}

	public static int getIncentiveRate_UA()
	{
		return CheckSplSpfJson.getIncentiveRateUA();
	}

	public static int getVideoAdFrequency()
	{
		return CheckSplSpfJson.getVideoAdFrequency();
	}

	// 動画タイプの獲得
    public static String getIncentiveVideoAdType(){
        return CheckSplSpfJson.getVideoType();
    }
}
