/*
 * Stand-in for Google Play Games (com.google.android.gms.games, v2 API shape): no Google service is
 * reached; the leaderboards are kept in this process.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    private static final LeaderboardsClient leaderboardsClient = new LeaderboardsClient();

    public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
        // The activity is ignored; every caller shares one client.
        return leaderboardsClient;
    }
}
