/*
 * Hands the player to outside apps through intents. launchUrl views any URL,
 * launchTwitterWithMessage builds a tweet web-intent URL from the encoded message and passes it to
 * launchUrl, and launchTwitterWithImage sends a share intent aimed only at the Twitter app's
 * package.
 */
package jp.co.velsavex.Social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * シェア
 * Opens pages and hands messages and images to Twitter.
 */
public class ShareUtils {

	private static final String TAG = "ShareUtils";

	private static final String TWITTER_PACKAGE = "com.twitter.android";
	private static final String TWITTER_INTENT_URL = "https://twitter.com/intent/tweet?text=";

	public static void launchUrl(Activity activity, String url) {
		Log.v(TAG, "launchUrl:" + url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(intent);
	}

	/**
	 * Twitter's web intent: the Twitter app takes it where installed, else the browser.
	 */
	public static void launchTwitterWithMessage(Activity activity, String msg) {
		try {
			// URL encoding turns spaces into + and escapes & and #. For example, "a b&c" becomes
			// text=a+b%26c, so the message cannot cut the query short.
			launchUrl(activity, TWITTER_INTENT_URL + URLEncoder.encode(msg, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "launchTwitterWithMessage:" + e);
		}
	}

	/**
	 * Only the Twitter app takes an image; without it nothing is sent.
	 */
	public static void launchTwitterWithImage(Activity activity, String msg, String path) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(TWITTER_PACKAGE);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		// Checked first because startActivity throws when no activity in the named package matches
		// the intent.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			Log.w(TAG, "launchTwitterWithImage: Twitter app is not installed");
			return;
		}
		activity.startActivity(intent);
	}
}
