/*
 * Opens and updates a Play Games leaderboard through the leaderboards client. showWorldLeaderboard
 * fetches the board's intent asynchronously and starts it for result. pushAcomplishements submits
 * a score to the same board id.
 */
package jp.co.velsavex.Social.GooglePlayServices;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.PlayGames;
import com.google.android.gms.tasks.OnSuccessListener;

import jp.co.velsavex.EgyKoi1.R;

/**
 * ランキング
 * One world leaderboard, its id from resources.
 */
public class GooglePlayServicesManager {

	private static final String TAG = "GooglePlayServicesManager";

	private static final int RC_LEADERBOARD_UI = 9004;

	public static void showWorldLeaderboard(final Activity activity) {
		Log.v(TAG, "showWorldLeaderboard");
		PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(getLeaderboardId(activity))
				.addOnSuccessListener(new OnSuccessListener<Intent>() {
					@Override
					public void onSuccess(Intent intent) {
						// RC_LEADERBOARD_UI tags the result of this screen so the activity can
						// tell it apart from other requests. The screen starts only after the
						// intent fetch succeeds.
						activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
					}
				});
	}

	public static void pushAcomplishements(Activity activity, long score, int place) {
		Log.v(TAG, "pushAcomplishements:" + score);
		// submitScore sends the score without this code waiting for an answer.
		PlayGames.getLeaderboardsClient(activity).submitScore(getLeaderboardId(activity), score);
	}

	private static String getLeaderboardId(Activity activity) {
		return activity.getResources().getString(R.string.GooglePlay_LeaderboardID);
	}
}
