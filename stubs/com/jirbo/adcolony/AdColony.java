/*
 * Stand-in for the AdColony SDK (com.jirbo.adcolony, V4VC rewarded video): no ad network is
 * reached; a zone is ready once AdColony is configured with it, and its ads play at once.
 */
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {

    private static final Set<String> zones = new HashSet<String>();
    private static final List<AdColonyV4VCListener> listeners = new ArrayList<AdColonyV4VCListener>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        // Only the zone ids are kept; the activity, client options and app id are ignored.
        zones.addAll(Arrays.asList(zoneIds));
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        listeners.add(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        listeners.remove(listener);
    }

    /** Nothing plays in the background here, so pausing and resuming change nothing. */
    public static void pause() {
    }

    public static void resume(Activity activity) {
    }

    static boolean isConfigured(String zoneId) {
        return zones.contains(zoneId);
    }

    /** Hands the reward of a played ad to every registered listener; they may unregister meanwhile. */
    static void reward(AdColonyV4VCReward reward) {
        for (AdColonyV4VCListener listener : new ArrayList<AdColonyV4VCListener>(listeners)) {
            listener.onAdColonyV4VCReward(reward);
        }
    }
}
