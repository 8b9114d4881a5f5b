/*
 * Runs the Twitter login and posting steps through twitter4j, keeping the access token pair in
 * private SharedPreferences so that a later helper on the same Activity starts logged in. The
 * calls must come in order: get_AuthenticationURL fetches a request token and returns the page URL
 * that TwitterOAuthLogInActivity opens. That activity's result then goes to onActivityResult,
 * which trades the request token and the callback's oauth_verifier for an access token, stores it
 * and posts through Send_Tweet. Every network call goes through runOnWorker, which blocks the
 * caller until a new worker thread finishes.
 */
package jp.co.velsavex.Social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import jp.co.velsavex.EgyKoi1.R;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitterへのログイン（OAuth、画面はTwitterOAuthLogInActivity）とツイート。
 * アクセストークンはSharedPreferencesに保存するので、ログインは次のヘルパーにも引き継がれる。
 */
public class TwitterOAuthHelper {

	private static final String TAG = "TwitterOAuthHelper";

	/**
	 * onActivityResult writes the token and its secret together; verify_logindata looks only at
	 * the token key.
	 */
	private static final String PREF_NAME = "TwitterOAuth";
	private static final String PREF_TOKEN = "access_token";
	private static final String PREF_TOKEN_SECRET = "access_token_secret";

	private Activity mActivity;
	private String mCallbackURL;
	private Twitter mTwitter;
	private RequestToken mRequestToken = null;	// get_AuthenticationURLで取得し、onActivityResultで使う

	/**
	 * コンシューマキーとコールバックURLはstrings.xmlから読む
	 * @param activity SharedPreferencesに使うActivity
	 */
	public TwitterOAuthHelper( Activity activity ) {
		mActivity = activity;
		mCallbackURL = activity.getString( R.string.Twitter_CallbackURL );
		// Each helper builds its own Twitter instance and keeps its own request token, so
		// onActivityResult must run on the same helper that called get_AuthenticationURL.
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer( activity.getString( R.string.Twitter_ConsumerKey ),
				activity.getString( R.string.Twitter_ConsumerSecret ) );
	}

	/**
	 * ログイン済かどうか
	 * @return アクセストークンが保存されていればtrue
	 */
	public boolean verify_logindata() {
		return getPreferences().getString( PREF_TOKEN, null ) != null;
	}

	/**
	 * リクエストトークンを取得し、認証ページのURLを返す
	 * @return TwitterOAuthLogInActivityで開くURL
	 */
	public String get_AuthenticationURL() throws Exception {
		// The token is kept in a field because onActivityResult needs this same request token; a
		// second call replaces it.
		mRequestToken = runOnWorker( new Callable<RequestToken>() {
			@Override
			public RequestToken call() throws Exception {
				return mTwitter.getOAuthRequestToken( mCallbackURL );
			}
		});
		return mRequestToken.getAuthenticationURL();
	}

	/**
	 * ツイートする。ファイルがあれば画像付き、なければ文章だけ
	 * @param tweet 文章
	 * @param filePath 画像のパス
	 * @return 投稿できればtrue
	 */
	public boolean Send_Tweet( String tweet, String filePath ) {
		try {
			SharedPreferences pref = getPreferences();
			// The stored pair is set before every post, so a token saved by an earlier helper is
			// used without a new login.
			mTwitter.setOAuthAccessToken( new AccessToken( pref.getString( PREF_TOKEN, null ),
					pref.getString( PREF_TOKEN_SECRET, null ) ) );

			final StatusUpdate update = new StatusUpdate( tweet );
			// A null path, or one that names no existing file, sends text only instead of failing.
			if( filePath != null && new File( filePath ).exists() ) {
				update.media( new File( filePath ) );
			}
			// The returned Status is ignored; a failed post comes out of runOnWorker as an
			// exception and becomes false below.
			runOnWorker( new Callable<Status>() {
				@Override
				public Status call() throws Exception {
					return mTwitter.updateStatus( update );
				}
			});
			return true;
		} catch ( Exception e ) {
			Log.d( TAG, "ツイート失敗", e );
			return false;
		}
	}

	/**
	 * ログイン画面の結果からアクセストークンを取得・保存し、ツイートする
	 * @param request リクエストコード
	 * @param response RESULT_OKならログイン成功
	 * @param data dataがコールバックURL（oauth_verifier付き）
	 * @param tweet 文章
	 * @param filePath 画像のパス
	 * @return ツイートできればtrue、キャンセルや失敗ではfalse
	 */
	public boolean onActivityResult( int request, int response, Intent data, String tweet, String filePath ) {
		// A cancel from the back key, a result without the callback URI, or no earlier
		// get_AuthenticationURL all return false without any network call.
		if( response != Activity.RESULT_OK || data == null || data.getData() == null || mRequestToken == null ) {
			return false;
		}
		final String verifier = data.getData().getQueryParameter( "oauth_verifier" );
		if( verifier == null ) {
			return false;
		}
		try {
			AccessToken token = runOnWorker( new Callable<AccessToken>() {
				@Override
				public AccessToken call() throws Exception {
					return mTwitter.getOAuthAccessToken( mRequestToken, verifier );
				}
			});
			getPreferences().edit()
				.putString( PREF_TOKEN, token.getToken() )
				.putString( PREF_TOKEN_SECRET, token.getTokenSecret() )
				.commit();
		} catch ( Exception e ) {
			Log.d( TAG, "アクセストークン取得失敗", e );
			return false;
		}
		// If the post fails here, the token stays stored, so verify_logindata is true next time.
		return Send_Tweet( tweet, filePath );
	}

	private SharedPreferences getPreferences() {
		return mActivity.getSharedPreferences( PREF_NAME, Context.MODE_PRIVATE );
	}

	/**
	 * 通信をワーカースレッドで実行し、終わるまで待つ（UIスレッドでは通信できないため）
	 */
	private static <T> T runOnWorker( Callable<T> task ) throws Exception {
		// The FutureTask runs on its own thread while get() waits, so the network work stays off
		// the calling thread but the caller still gets a synchronous result.
		FutureTask<T> future = new FutureTask<T>( task );
		new Thread( future ).start();
		try {
			return future.get();
		} catch ( ExecutionException e ) {
			// Unwraps ExecutionException so that callers see the task's own exception, such as one
			// from twitter4j; a cause that is not an Exception stays wrapped.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}
}
