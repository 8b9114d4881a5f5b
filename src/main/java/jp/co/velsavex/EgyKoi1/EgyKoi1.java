/*
 * Android activity that hosts a cocos2d-x game and exposes static methods for the native side to
 * call for scenes, ads, sharing, rankings, notifications, reviews, hints and a progress indicator.
 * onCreate stores the instance in the static activity field, and every static bridge method reads
 * that field, so they rely on onCreate having run. Lifecycle callbacks are forwarded to
 * AdvertisingManager. A splash view is laid over the game in onCreate and removed on the first
 * onSceneEnter. The storage permission flow goes from requestPermissionExternalStorage to
 * onRequestPermissionsResult, which hands the outcome back to native code.
 */
package jp.co.velsavex.EgyKoi1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Locale;

import jp.co.velsavex.Advertising.AdvertisingManager;
import jp.co.velsavex.Advertising.CheckSplSpfJson;
import jp.co.velsavex.Advertising.Providers.FlurryHelper;
import jp.co.velsavex.Advertising.SceneManager;
import jp.co.velsavex.Advertising.SplashAdManager;
import jp.co.velsavex.Advertising.SplashAdManager.SplashAdListener;
import jp.co.velsavex.GameUtils.Rewards.HintHelper;
import jp.co.velsavex.GameUtils.Rewards.TwitterRewardHelper;
import jp.co.velsavex.LocalNotification.LocalNotificationHelper;
import jp.co.velsavex.Purchase.PurchaseActivity;
import jp.co.velsavex.Social.GooglePlayServices.GooglePlayServicesManager;
import jp.co.velsavex.Social.RateApp;
import jp.co.velsavex.Social.ShareUtils;

import org.cocos2dx.lib.Cocos2dxHelper;

public class EgyKoi1 extends PurchaseActivity {
    private static final String TAG = EgyKoi1.class.getSimpleName();

    /**
     * Null until onCreate assigns it; static calls made before then pass null on to the helpers.
     */
    private static FragmentActivity activity = null;

    /**
     * Native methods implemented by the game library and bound at run time.
     */
    public static native int continueToGame(boolean privacyPolicyCheck);

    public static native float windowSizeX();

    public static native float windowSizeY();

    /**
     * splashart and layoutReference are non-null only while the splash is shown; onSceneEnter
     * clears both once it removes it.
     */
    private static View splashart = null;
    private static FrameLayout layoutReference = null;
    /**
     * Holds only the most recent indicator dialog, shared by showIndicator and hideIndicator.
     */
    private static ProgressDialog pd = null;

    // Request Permission
    private final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 999;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Starts false, so any other request code is reported to native code as denied.
        boolean result = false;

        switch (requestCode) {
        case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
            // 許可された場合
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
            break;
        }
        Log.d(TAG, "onRequestPermissionsResult：" + result);
        // Native code is called for every request code, not only the storage one.
        requestPermissionsResultExternalStorage(result);
    }

    public static boolean permissionCheckExternalStorage() {
        int permissionCheck = ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Any value other than PERMISSION_GRANTED reads as false.
        boolean result = (permissionCheck == PackageManager.PERMISSION_GRANTED) ? true : false;
        Log.d(TAG, "permissionCheckExternalStorage:" + result);
        return result;
    }

    /**
     * Returns true only when the system prompt was requested; the answer then arrives later
     * through onRequestPermissionsResult. False means already granted, and no callback follows.
     */
    public static boolean requestPermissionExternalStorage() {
        boolean didAsk = false;
        Log.d(TAG, "requestPermissionExternalStorage: ... ");
        if (!permissionCheckExternalStorage()) {
            ActivityCompat.requestPermissions(activity, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            didAsk = true;
            Log.d(TAG, "requestPermissionExternalStorage:問い合わせ");
        } else {
            Log.d(TAG, "requestPermissionExternalStorage:許可 済");
        }
        return didAsk;
    }

    private static native void requestPermissionsResultExternalStorage(boolean result);

    ///////////////////////////////////////////////////////////////////////////
    // Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set activity theme
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // The theme is set before super.onCreate so it is in place when the window is built.
            setTheme(android.R.style.Theme_Material_Light_NoActionBar_Fullscreen); // 5.0
        } else if (android.os.Build.VERSION.SDK_INT >= 13) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen); // 3.2
        } else {
            setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        }
        // super.onCreate creates mFrameLayout, which the splash and AdvertisingManager use next.
        super.onCreate(savedInstanceState);

        // スプラッシュ 追加
        layoutReference = mFrameLayout;
        // Inflated with no parent and then added on top of the game view, where it stays until
        // onSceneEnter.
        splashart = getLayoutInflater().inflate(R.layout.splash, null);
        layoutReference.addView(splashart);

        // From here on the static bridge methods have an activity to work with.
        activity = this;
        AdvertisingManager.doOnCreate(activity, mFrameLayout);
        // Hardware volume keys then change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AdvertisingManager.doOnWindowFocusChanged(activity, hasFocus);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdvertisingManager.doOnStart(activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdvertisingManager.doOnResume(activity);
    }

    @Override
    protected void onPause() {
        // Ads are paused before super.onPause, the reverse of the order used in onResume.
        AdvertisingManager.doOnPause(activity);
        super.onPause();
    }

    @Override
    protected void onStop() {
        AdvertisingManager.doOnStop(activity);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AdvertisingManager.doOnDestroy(activity);
        super.onDestroy();
        // Runs after super.onDestroy, so the activity finishes its own teardown before the process
        // is ended.
        Cocos2dxHelper.terminateProcess();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 最新のintentに差し替え
        setIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key does only what AdvertisingManager
        // does.
        AdvertisingManager.doOnBackPressed(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both helpers get every result, in this order.
        HintHelper.onActivityResult(requestCode, resultCode, data);
        TwitterRewardHelper.onActivityResult(requestCode, resultCode, data);
    }

    ///////////////////////////////////////////////////////////////////////////
    private String getAppName(String title) {
        // Returns the text between the first 「 and the next 」, e.g. "新作「Foo」公開" gives "Foo". A
        // title with no 「 leaves a one-element array, and the [1] index throws
        // ArrayIndexOutOfBoundsException.
        String temp = new String(title);

        temp = temp.split("「")[1];
        temp = temp.split("」")[0];
        return temp;
    }

    /**
     * Scans all installed applications in turn; a null packageName never matches, so the result is
     * false.
     */
    private boolean checkInstalled(String packageName) {
        boolean result = false;

        PackageManager pm = getPackageManager();
        List<ApplicationInfo> pie = pm.getInstalledApplications(0);

        for (ApplicationInfo pi : pie) {
            if (packageName != null) {
                if (packageName.equals(pi.packageName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean getIsConnected() {
        return isOnline(activity);
    }

    public boolean isOnline() {
        return isOnline(this);
    }

    /**
     * True only when an active network exists and it is mobile or Wi-Fi; no active network, or
     * another type, gives false.
     */
    public static boolean isOnline(FragmentActivity activity) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            int type = netInfo.getType();
            if (type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI) {
                Log.d("myTag", "NetworkInfo:" + netInfo.getTypeName());
                result = true;
            }
        }
        return result;
    }

    private void createRecomDialog(final String title, final String url) {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        // Only the exact ja_JP locale gets Japanese text; every other locale, including ja without
        // a country, gets English.
        if (Locale.getDefault().equals(Locale.JAPAN)) {
            adb.setTitle("お知らせ");
            adb.setMessage(title);
            adb.setPositiveButton("はい", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // The event name is built from the title with getAppName, so the title must
                    // contain 「…」.
                    FlurryAgent.logEvent("POPUP_TAP_YES:" + getAppName(title));
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            });
            adb.setNegativeButton("いいえ", new DialogInterface.OnClickListener() {

                // The No button does nothing beyond the dialog's own dismissal.
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        } else {
            adb.setTitle("Hot News!");
            adb.setMessage(title);
            adb.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    FlurryAgent.logEvent("POPUP_TAP_YES:" + getAppName(title));
                    Uri uri = Uri.parse(url);
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(i);
                }
            });
            adb.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        AlertDialog ad = adb.create();
        ad.show();
    }

    public static int getIsCollaboImType() {
        return CheckSplSpfJson.getIsCollaboImType();
    }

    ///////////////////////////////////////////////////////////////////////////
    // AppBridge from cocos2d-x

    public static void vibrate() {
        // do nothing
    }

    public static void setWindowSize(float x, float y) {
        SceneManager.setWindowSize(activity, x, y);
    }

    // シーン遷移
    public static void onSceneEnter(int id) {
        // The check runs on the calling thread and the removal is posted to the UI thread.
        // Clearing the fields makes later scene changes skip this block; a removal posted before
        // they were cleared finds them null and does nothing. The scene is set without waiting
        // for the removal.
        if (layoutReference != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (layoutReference == null) return;
                    layoutReference.removeView(splashart);
                    splashart = null;
                    layoutReference = null;
                }
            });
        }
        // Runs on the calling thread, so the scene can be set before the posted splash removal has
        // run.
        SceneManager.setScene(activity, id);
    }

    public static void launchWebView(String url) {
        ShareUtils.launchUrl(activity, url);
    }

    public static void launchTwitterWithMessage(String msg) {
        ShareUtils.launchTwitterWithMessage(activity, msg);
    }

    public static void launchTwitterWithImage(String msg, String path) {
        ShareUtils.launchTwitterWithImage(activity, msg, path);
    }

    public static void showFelloLocalNotification(String msg, long time, String leaderId) {
        // leaderId is unused and time is narrowed to int, so values beyond the int range wrap. The
        // fixed id 100 is the same one that cancelFelloLocalNotification cancels.
        LocalNotificationHelper.showLocalNotification(msg, (int) time, 100);
    }

    public static void cancelFelloLocalNotification(String leaderId) {

        // leaderId is ignored; only id 100 is cancelled.
        LocalNotificationHelper.cancelLocalNotification(100);
    }

    // Flurry
    public static void reportFlurryWithGameCount(int count) {
        FlurryHelper.reportFlurryWithGameCount(count);
    }

    public static void reportFlurryWithEvent(String event) {
        FlurryHelper.reportFlurryWithEvent(event);
    }

    // ranking
    public static void rankingShowLeaderBoard(int place) {
        // place is ignored and the world leaderboard is always shown.
        GooglePlayServicesManager.showWorldLeaderboard(activity);
    }

    public static void rankingReportScore(long score, int place) {
        // Score and place are both passed through.
        GooglePlayServicesManager.pushAcomplishements(activity, score, place);
    }

    //////////////////////////////////////////////////////////////////////////
    // 広告リソース

    /**
     * ランキング広告リスト表示
     */
    public static void showOptionalAdRank() {
        // The closing callback restores the native banner; the two methods below do the same.
        SplashAdListener listener = new SplashAdListener() {

            @Override
            public void onClose() {
                Log.d(TAG, "showOptionalAdRank ... onClose");
                SceneManager.setNativeBannerVisible(activity);
            }
        };
        SplashAdManager.showOptionalAdRank(activity, listener);
    }

    /**
     * 広告リスト表示
     */
    public static void showOptionalAd(int adCount) {
        SplashAdListener listener = new SplashAdListener() {

            @Override
            public void onClose() {
                Log.d(TAG, "showOptionalAd ... onClose");
                SceneManager.setNativeBannerVisible(activity);
            }
        };
        SplashAdManager.showOptionalAd(activity, adCount, listener);
    }

    /**
     * iMobile広告リスト表示
     */
    public static void showIMobileOptionalAd() {
        SplashAdListener listener = new SplashAdListener() {

            @Override
            public void onClose() {
                Log.d(TAG, "showIMobileOptionalAd ... onClose");
                SceneManager.setNativeBannerVisible(activity);
            }
        };
        SplashAdManager.showIMobileOptionalAd(activity, listener);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // レビュー
    public static void showReviewPopup() {
    	RateApp.showRateDialog(activity);
    }
    
    public static void showReview() {
    	RateApp.rate(activity);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Indicator
    public static void showIndicator() {
        
        // Each call builds a new dialog and overwrites pd, so an earlier dialog that is still
        // showing can no longer be dismissed through hideIndicator.
        activity.runOnUiThread(new Runnable() {
            public void run() {

                pd = new ProgressDialog(activity);
                pd.setMessage("処理中...");
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.show();
            }
        });

    }

    public static void hideIndicator() {
        // Posted to the UI thread like showIndicator, so a hide issued after a show runs after it.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // pd is null before the first showIndicator. It is not cleared after dismiss, so a
                // later call dismisses the same dialog again.
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // ヒント
    public static void showHintAlert(String message, int type) {
        HintHelper.showHintAlert(activity, message, type);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Twitter報酬
    public static void oauthLaunchTwitterWithMessage(String msg) {
    	TwitterRewardHelper.launchTwitter(activity, msg);
    }
    
    public static void oauthLaunchTwitterWithImage(String msg, String fileName) {
    	TwitterRewardHelper.launchTwitter(activity, msg, fileName);
    }
    
}
