/*
 * Keeps the state shared between the two entry points in static fields. launchTwitter stores the
 * text, the path and a new TwitterOAuthHelper, and onActivityResult uses them only while tweet_hlp
 * is still set. Each finished attempt reports to native code through twitterRewardCompleted: the
 * result of the send, or false when launching throws. tweet_hlp is cleared before each report, so
 * one login result is reported once.
 */
package jp.co.velsavex.GameUtils.Rewards;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import jp.co.velsavex.Social.TwitterOAuthHelper;
import jp.co.velsavex.Social.TwitterOAuthLogInActivity;

/**
 * Twitter報酬。ツイートして結果をネイティブに返す（ダイアログは出さない）。
 * ログインしていなければログイン画面を開き、その結果をonActivityResultで受けてツイートする。
 */
public class TwitterRewardHelper {

	private static final String TAG = "TwitterRewardHelper";

	/**
	 * The login screen is started with this request code, so the activity has to pass on results
	 * carrying it to onActivityResult.
	 */
	public static final int REQUEST_CODE_TWITTER = 1002;
	private static String mTweet = null;	// ログイン後のツイートで使う文章
	private static String mFilePath = null;	// ログイン後のツイートで使うファイルパス
	private static TwitterOAuthHelper tweet_hlp = null;	// ログイン中のヘルパー

	/**
	 * ツイート結果の通知
	 */
	private static native void twitterRewardCompleted( boolean result );

	/**
	 * 文章だけをツイートする
	 */
	public static void launchTwitter( Activity activity, String msg ) {
		launchTwitter( activity, msg, null );
	}

	/**
	 * 画像付きでツイートする（ファイルがなければ文章だけ）
	 * @param fileName 画像のパス
	 */
	public static void launchTwitter( final Activity activity, final String msg, final String fileName ) {
		Log.d( TAG, "launchTwitter()" );
		mTweet = msg;
		mFilePath = fileName;
		final TwitterOAuthHelper helper = new TwitterOAuthHelper( activity );
		// Set before the UI-thread work is posted, so a login started from that work finds this
		// helper. A new launch replaces any login still pending.
		tweet_hlp = helper;

		activity.runOnUiThread( new Runnable() {
			@Override
			public void run() {
				try {
					// ログインしていなかった場合、ログイン画面を開く
					if( !helper.verify_logindata() ) {
						Intent i = new Intent( activity, TwitterOAuthLogInActivity.class );
						i.putExtra( "URL", helper.get_AuthenticationURL() );
						activity.startActivityForResult( i, REQUEST_CODE_TWITTER );
					}
					// ログイン済の場合、ツイートする
					else {
						tweet_hlp = null;
						twitterRewardCompleted( helper.Send_Tweet( msg, fileName ) );
					}
				} catch ( Exception e ) {
					Log.d( TAG, "Twitter起動失敗", e );
					tweet_hlp = null;
					twitterRewardCompleted( false );
				}
			}
		});
	}

	/**
	 * ログイン画面の結果を受け取り、ツイートして結果を返す
	 */
	public static void onActivityResult( int request, int response, Intent data ) {
		// A result with another request code, or one that arrives with no login pending, is
		// ignored and reports nothing to native code.
		if( request != REQUEST_CODE_TWITTER || tweet_hlp == null ) {
			return;
		}
		TwitterOAuthHelper helper = tweet_hlp;
		tweet_hlp = null;
		twitterRewardCompleted( helper.onActivityResult( request, response, data, mTweet, mFilePath ) );
	}
}
