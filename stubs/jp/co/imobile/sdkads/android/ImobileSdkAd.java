/*
 * Stand-in for the i-mobile ad SDK (jp.co.imobile.sdkads.android): no ad network is reached; an
 * ad of a registered, started spot shows and closes at once.
 */
package jp.co.imobile.sdkads.android;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class ImobileSdkAd {

    private static final Set<String> registered = new HashSet<String>();
    private static final Set<String> started = new HashSet<String>();

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
        // Only the spot id is kept; the publisher and media ids are not checked.
        registered.add(spotId);
    }

    public static void start(String spotId) {
        if (registered.contains(spotId)) {
            started.add(spotId);
        }
    }

    public static void showAd(Activity activity, String spotId, ImobileSdkAdListener listener) {
        if (started.contains(spotId) && listener != null) {
            listener.onAdCloseCompleted();
        }
    }
}
