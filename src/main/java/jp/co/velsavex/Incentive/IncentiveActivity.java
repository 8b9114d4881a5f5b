/*
 * Cocos2d-x activity that sets up the AdColony and UnityAds helpers in onCreate and forwards pause
 * and resume to AdColony. Its static methods are called to show video ads; each registers a
 * listener that passes the completion result to native videoAdCompleted and returns whether the ad
 * started. The rate and frequency getters return values from CheckSplSpfJson.
 */
package jp.co.velsavex.Incentive;

import android.os.Bundle;
import android.util.Log;

import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import jp.co.velsavex.Advertising.CheckSplSpfJson;

import org.cocos2dx.lib.Cocos2dxActivity;

public class IncentiveActivity extends Cocos2dxActivity {

    private static final String TAG = IncentiveActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helpers are set up here, before any static show method can use their ad objects.
        AdColonyHelper.doOnCreate(this);
        UnityAdHelper.doOnCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AdColonyHelper.doOnResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();

        AdColonyHelper.doOnPause();
    }


    public native static void videoAdCompleted( boolean result );

    /**
     *
     * AdColony ビデオ再生
     * 広告を表示できた場合 true を返す
     */
    public static boolean showVideoAdColony(){

        // After reporting the result, the listener unregisters itself so it fires only for this
        // ad.
        AdColonyV4VCListener listener = new AdColonyV4VCListener() {
            @Override
            public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
                boolean result = reward.success(); // 広告の再生完了
                Log.d(TAG, "AdColony onAdColonyV4VCReward:" + result );
                IncentiveActivity.videoAdCompleted( result );
                AdColonyHelper.setAdColonyListener( null );
            }
        };
        // The current Cocos2d-x context is cast to an activity because AdColonyHelper needs one to
        // create the next ad object.
        boolean result = AdColonyHelper.showVideoAd( (Cocos2dxActivity) Cocos2dxActivity.getContext(), listener ); // 広告を呼び出すメソッド

        return result;
    }

    public static boolean isEnableShowAdColony(){
        boolean result = AdColonyHelper.isEnableShowAdColony();
        Log.d( TAG, "AdColony isEnableShowAdColony:" + result );
        return result;
    }

    public static boolean showVideoUnityAd(){
        UnityAdHelper.UnityAdHelperListener listener = new UnityAdHelper.UnityAdHelperListener() {
            @Override
            public void onVideoCompleted( boolean result ) {
                Log.d( TAG, "unityAd onVideoCompleted:" + result );
                IncentiveActivity.videoAdCompleted( result );
            }
        };
        // The listener is registered before showing so that completion reaches native code.
        UnityAdHelper.setUnityAdHelperListener( listener );
        boolean result = UnityAdHelper.showVideoAd();

        return result;
    }

    public static boolean isEnableShowUnityAd(){
        boolean result = UnityAdHelper.isEnableShowUnityAd();
        return result;
    }

    public static int getIncentiveRate_AC(){
        return CheckSplSpfJson.getIncentiveRateAC();
    }

    public static int getIncentiveRate_UA(){
        return CheckSplSpfJson.getIncentiveRateUA();
    }

    public static int getVideoAdFrequency(){
        return CheckSplSpfJson.getVideoAdFrequency();
    }
}
