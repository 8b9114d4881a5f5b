/*
 * Wraps AdColony rewarded video. doOnCreate configures the SDK with the app and zone IDs from
 * resources and prepares one ad object for that zone; doOnPause and doOnResume forward lifecycle
 * events. showVideoAd registers a reward listener, shows the ad if it is ready, then replaces the
 * ad object so another video can be shown later. setAdColonyListener keeps at most one listener
 * from this class registered with the SDK. doOnCreate must run before showVideoAd or
 * isEnableShowAdColony, because both dereference the ad object it creates.
 */
package jp.co.velsavex.Incentive;

import android.app.Activity;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import jp.co.velsavex.EgyKoi1.R;

public class AdColonyHelper {

    private static final String TAG = AdColonyHelper.class.getSimpleName();
    private static Activity mActivity = null;
    private static AdColonyV4VCAd adcolonyv4vcad = null;
    private static AdColonyV4VCListener listener = null;


    /**
     * The old listener is removed before the new one is added, so rewards never reach two
     * listeners; passing null just unregisters.
     */
    public static void setAdColonyListener(AdColonyV4VCListener _listener) {
        if (listener != null) {
            AdColony.removeV4VCListener(listener);
        }
        listener = _listener;
        if (listener != null) {
            AdColony.addV4VCListener(listener);
        }
    }

    public static AdColonyV4VCListener getAdColonyListener() {
        return listener;
    }

    public static void doOnCreate(Activity activity) {
        Log.d(TAG, "doOnCreate()");

        mActivity = activity;
        AdColony.configure(mActivity, "version:1.0,store:google",
                activity.getResources().getString(R.string.AdColony_AppID),
                activity.getResources().getString(R.string.AdColony_ZoneID));
        adcolonyv4vcad = new AdColonyV4VCAd(activity.getResources().getString(R.string.AdColony_ZoneID));
    }

    public static void doOnPause() {
        AdColony.pause();
    }

    public static void doOnResume(Activity activity) {
        AdColony.resume(activity);
    }

    public static boolean showVideoAd(Activity activity) {
        // The default listener reports reward.success() to native videoAdCompleted, then
        // unregisters itself so a later ad shown with another listener does not trigger it too.
        AdColonyV4VCListener listener = new AdColonyV4VCListener() {
            @Override
            public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
                boolean result = reward.success();
                videoAdCompleted(result);
                setAdColonyListener(null);
            }
        };
        boolean result = AdColonyHelper.showVideoAd(activity, listener); // 広告を呼び出すメソッド
        return result;
    }

    public static boolean showVideoAd(Activity activity, AdColonyV4VCListener _listener) {
        Log.d(TAG, "showVideoAd");

        boolean result = false;
        // When the ad is not ready, no listener is registered and false is returned, so callers
        // can fall back at once.
        if (adcolonyv4vcad.isReady()) {
            AdColonyHelper.setAdColonyListener(_listener);
            adcolonyv4vcad.show();
            // A new ad object for the same zone replaces the one just shown, allowing the video to
            // be watched again.
            adcolonyv4vcad = new AdColonyV4VCAd( activity.getResources().getString(R.string.AdColony_ZoneID) ); // 再度動画視聴を可能に
            result = true;
        }
        Log.d(TAG, "showVideoAd result:" + ((result) ? "True" : "False"));
        return result;
    }

    public static boolean isEnableShowAdColony() {
        boolean result = false;
        if (adcolonyv4vcad.isReady()) {
            result = true;
        }

        Log.d(TAG, "isEnableShowAdColony result:" + ((result) ? "True" : "False"));

        return result;
    }

    private static native void videoAdCompleted( boolean result );

}
