/*
 * Runs a "share to get a hint" flow for the current stage. showHintAlert stores the activity, file
 * path and stage number in static fields, builds the tweet text and shows a two-choice dialog on
 * the UI thread. Choosing to share calls launchTwitter, which either posts at once through
 * TwitterOAuthHelper or starts the login screen for a result; declining reports false to native
 * code straight away. After a post or a login result, didNormCompleted shows a result dialog whose
 * OK button hands the outcome to native hintNormCompleted. All state is static, so showHintAlert
 * must run before the other entry points, and the host activity must forward its activity results
 * here.
 */
package jp.co.velsavex.GameUtils.Rewards;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import jp.co.velsavex.EgyKoi1.R;
import jp.co.velsavex.Social.TwitterOAuthHelper;
import jp.co.velsavex.Social.TwitterOAuthLogInActivity;

public class HintHelper {

	private static final String TAG = "HintHelper";

	/**
	 * Request code passed to startActivityForResult for the login screen; the host activity uses
	 * it to route the result to onActivityResult here.
	 */
	public static final int REQUEST_CODE_TWITTER = 1001;
	/**
	 * Set by showHintAlert and reused by every later callback to build dialogs and start the login
	 * screen; stays null until the first showHintAlert call.
	 */
	private static Activity mActivity = null;
	private static String mFilePath = null;	// ツイートで使用するファイルパスを保持する
	private static int mCurrentStage = 0;	// 現在のステージ番号を保持する

	/**
	 * ヒント処理完了の通知
	 */
	private static native void hintNormCompleted( boolean result );
	/**
	 * ツイート終了後にアラートを表示
	 * @param completed ヒント獲得結果
	 */
	public static void didNormCompleted( boolean completed ) {

		// AlertDialogビルダーの宣言
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);

		// The native call happens only when the user taps OK, not when the dialog appears, so
		// native code waits until the player has read the message.
		if( completed ){
			alertDialogBuilder.setTitle( "ヒントを獲得" );
			alertDialogBuilder.setMessage( "ありがとうございます！\nヒントを表示します。\n\n※ステージの初期状態からスタートします" );
			alertDialogBuilder.setPositiveButton( "OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// 成功を返す
							hintNormCompleted( true );

						}
					});
			// Not cancelable, so the back key cannot close the dialog without the OK handler and
			// its native call.
			alertDialogBuilder.setCancelable(false);
		}else{
			alertDialogBuilder.setTitle( "ヒントの獲得に失敗" );
			alertDialogBuilder.setMessage( "ヒントの獲得に失敗しました。" );
			alertDialogBuilder.setPositiveButton( "OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// 失敗を返す
							hintNormCompleted( false );
						}
					});
			alertDialogBuilder.setCancelable(false);
		}
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Built by showHintAlert and read later by launchTwitter and onActivityResult, so a post made
	 * after login uses the same text.
	 */
	public static String tweet = "";
	/**
	 * Created lazily in launchTwitter and reset to null after a login result, so the next share
	 * starts with a fresh helper.
	 */
	public static TwitterOAuthHelper tweet_hlp = null;

	public static void showHintAlert( Activity activity, String file_path_, int stage_number_ ) {
		Log.d( TAG, "showHintAlert()" );

		// コールバック処理で使用するので保持
		mActivity = activity;
		mFilePath = file_path_;
		mCurrentStage = stage_number_;
		// app_nameからスペースを削除
		final String strAppName = activity.getResources().getString(R.string.app_name).replaceAll(" ", "");

        // The text names the app and stage and links to the store page built from the package
        // name, ending with the hashtag.
        tweet = "だれか、この問題教えて！！！\n" +
                "Androidゲーム 「" + strAppName + " ステージ" + mCurrentStage + "」\n" +
                "https://play.google.com/store/apps/details?id=" + activity.getPackageName() + "\n" +
                "#" + strAppName + " ";

        // UIスレッドでダイアログを表示
        if( activity != null ) {
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // AlertDialogビルダーの宣言
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                    alertDialogBuilder.setTitle( "ヒントをもらう？" );

                    // The index of each item is the "which" value the listener receives: 0 shares,
                    // 1 declines.
                    final CharSequence[] items = new String[ 2 ];
                    items[0] = "シェアしてヒントをもらう";
                    items[1] = "いらない";


                    final DialogInterface.OnClickListener listener =
                        new DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface dialog, int which ) {

                                switch( which ) {
                                    case 0:
                                        // シェアする
                                        launchTwitter();
                                        break;
                                    case 1:
                                        // 断る
                                        hintNormCompleted( false );
                                        break;
                                }
                            }
                    };
                    alertDialogBuilder.setItems( items, listener );

                    // Not cancelable and, below, closed by no outside touch, so the player must
                    // choose an item and native code always gets an answer or a share attempt.
                    alertDialogBuilder.setCancelable(false);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCanceledOnTouchOutside( false );
                    alertDialog.show();

                }
            });
        }
	}

	private static void onTriggerVideo() {
	}

	// ツイッター起動
	private static void launchTwitter(){
		Log.d( TAG, "launchTwitter()" );
		if( tweet_hlp == null ) tweet_hlp = new TwitterOAuthHelper( mActivity );

		if( mActivity != null ) {
            mActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    try {
                        // ログインしていなかった場合、ログイン用のIntentを発火させる
                        if( !tweet_hlp.verify_logindata() ) {
                            Intent i = new Intent( mActivity, TwitterOAuthLogInActivity.class );
                            i.putExtra( "URL", tweet_hlp.get_AuthenticationURL() );
                            // Twitterのログイン用Intentからの応答を受け取るために、startActivityForResultを呼び出す
                            mActivity.startActivityForResult( i, REQUEST_CODE_TWITTER );
                        }
                        // ログイン済の場合、ツイートする
                        else {
                            // Posts with the text and file path stored by showHintAlert, then
                            // shows the success or failure dialog.
                            boolean result = tweet_hlp.Send_Tweet( tweet, mFilePath );
                            HintHelper.didNormCompleted( result );
                        }
                    } catch ( Exception e ) {
                        // Any exception is shown as a failed hint, so native code still receives
                        // false after OK is tapped.
                        HintHelper.didNormCompleted( false );
                        e.printStackTrace();
                        Log.d( TAG, "Twitter起動失敗 Error" );
                    }
                }
            } );
         }
	}

	// ログイン完了のレスポンス受け取り
	public static void onActivityResult( int request, int response, Intent data ) {
		// Only acts when launchTwitter has created the helper; otherwise the result is ignored.
		if( tweet_hlp != null ) {
			// Only handles the result while login data is still missing, meaning a login was
			// pending; if already logged in, nothing happens.
			if( !tweet_hlp.verify_logindata() ) {
				// ここでツイッターの認証情報を正常にDBに保存できたかどうかを判断
				boolean result = tweet_hlp.onActivityResult( request, response, data, tweet, mFilePath );
				didNormCompleted( result );
				// 認証が完了したのでツイートヘルパーを破棄する
				tweet_hlp = null;
			}
		}
	}
}
