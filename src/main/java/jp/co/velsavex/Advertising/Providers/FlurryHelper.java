/*
 * Starts the Flurry agent with the API key from string resources and sends events through it,
 * either a plain named event or GAME_COUNT with the count attached as a parameter. doOnCreate has
 * to run before either report method.
 */
package jp.co.velsavex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import jp.co.velsavex.EgyKoi1.R;

public class FlurryHelper {

	private final static String TAG = "FlurryHelper";

	// ゲーム回数のイベント名とパラメータ名
	private final static String EVENT_GAME_COUNT = "GAME_COUNT";
	private final static String PARAM_COUNT = "count";

	/**
	 * Starts Flurry with the key from resources. The report methods log through the started agent.
	 */
	public static void doOnCreate(Activity activity) {
		Log.v(TAG, "doOnCreate");
		new FlurryAgent.Builder().build(activity, activity.getResources().getString(R.string.Flurry_APIKey));
	}

	public static void reportFlurryWithEvent(String event) {
		Log.v(TAG, "reportFlurryWithEvent:" + event);
		FlurryAgent.logEvent(event);
	}

	public static void reportFlurryWithGameCount(int count) {
		Log.v(TAG, "reportFlurryWithGameCount:" + count);
		Map<String, String> params = new HashMap<String, String>();
		// Flurry parameters are strings, so the count is sent as its decimal text; for example 12
		// is sent as "12" under the key count.
		params.put(PARAM_COUNT, String.valueOf(count));
		FlurryAgent.logEvent(EVENT_GAME_COUNT, params);
	}
}
