/*
 * Shows the Twitter login page in a WebView with JavaScript on and closes as soon as any load
 * reaches the callback URL, handing that URL to TwitterOAuthHelper.onActivityResult.
 */
package jp.co.velsavex.Social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.velsavex.EgyKoi1.R;

/**
 * Twitterの認証ページ。Intentのextra "URL" を開き、コールバックURLに移ったら
 * そのURLを結果のIntentのdataに入れてRESULT_OKで閉じる。戻るキーではRESULT_CANCELED。
 */
public class TwitterOAuthLogInActivity extends Activity {

	private String mCallbackURL;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		mCallbackURL = getString( R.string.Twitter_CallbackURL );

		WebView webView = new WebView( this );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.setWebViewClient( new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url ) {
				return finishIfCallback( url );
			}

			@Override
			public void onPageStarted( WebView view, String url, Bitmap favicon ) {
				// When the callback URL is seen here, the super call is skipped because the
				// activity is already finishing.
				if( !finishIfCallback( url ) ) {
					super.onPageStarted( view, url, favicon );
				}
			}
		});
		setContentView( webView );
		webView.loadUrl( getIntent().getStringExtra( "URL" ) );
	}

	/**
	 * コールバックURLならログイン完了として閉じる
	 * @return 閉じたらtrue
	 */
	private boolean finishIfCallback( String url ) {
		// The check is a prefix match, so the callback URL with its query, including
		// oauth_verifier, counts; a null URL is ignored.
		if( url == null || !url.startsWith( mCallbackURL ) ) {
			return false;
		}
		Intent result = new Intent();
		// The full URL is kept as the result data so the helper can read oauth_verifier from its
		// query.
		result.setData( Uri.parse( url ) );
		setResult( RESULT_OK, result );
		finish();
		return true;
	}

	@Override
	public void onBackPressed() {
		setResult( RESULT_CANCELED );
		finish();
	}
}
