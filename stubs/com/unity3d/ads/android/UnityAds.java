/*
 * Stand-in for the Unity Ads 1.x SDK (com.unity3d.ads.android): no ad network is reached; ads can
 * be shown once it is initialised, and show() plays one through to the end at once.
 */
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {

    private static IUnityAdsListener listener = null;

    public static void init(Activity activity, String gameId, IUnityAdsListener listener_) {
        listener = listener_;
        listener.onFetchCompleted();
    }

    public static boolean canShow() {
        return listener != null;
    }

    public static boolean canShowAds() {
        return listener != null;
    }

    public static boolean show() {
        if (!canShow()) {
            return false;
        }
        listener.onShow();
        listener.onVideoStarted();
        // The video is always unskipped with reward key default; the real SDK reports what the
        // viewer did.
        listener.onVideoCompleted("default", false);
        listener.onHide();
        return true;
    }
}
