/*
 * Loads spl_spf.json from the app's assets on the first call, parses it and keeps the JSONObject
 * for every later read. Each getter reads one integer key with optInt. A read or parse failure is
 * logged and answered with an empty object that is not kept, so the getters return 0 and the next
 * call tries the file again.
 */
package jp.co.velsavex.Advertising;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 広告設定
 * The ad settings, read on first use from a JSON file in the assets. A value the file lacks reads
 * as 0.
 */
public class CheckSplSpfJson {

	private static final String TAG = CheckSplSpfJson.class.getSimpleName();
	private static final String FILE_NAME = "spl_spf.json";

	private static JSONObject settings = null;

	/**
	 * synchronized so that two first callers cannot both load the file; the second one finds
	 * settings already set.
	 */
	private static synchronized JSONObject getSettings() {
		if (settings == null) {
			try {
				InputStream in = Cocos2dxActivity.getContext().getAssets().open(FILE_NAME);
				try {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					// The whole file is collected before it is decoded as UTF-8, so a multi-byte
					// character split across two 1024-byte reads still decodes correctly.
					settings = new JSONObject(out.toString("UTF-8"));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "read " + FILE_NAME + ":" + e);
				return new JSONObject();
			} catch (JSONException e) {
				Log.e(TAG, "parse " + FILE_NAME + ":" + e);
				return new JSONObject();
			}
		}
		return settings;
	}

	public static int getIsCollaboImType() {
		return getSettings().optInt("isCollaboImType", 0);
	}

	public static int getIncentiveRateAC() {
		return getSettings().optInt("incentiveRateAC", 0);
	}

	public static int getIncentiveRateUA() {
		return getSettings().optInt("incentiveRateUA", 0);
	}

	public static int getVideoAdFrequency() {
		return getSettings().optInt("videoAdFrequency", 0);
	}
}
