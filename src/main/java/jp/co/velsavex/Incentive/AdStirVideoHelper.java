/*
 * Wraps AdStir rewarded video for spot 1. doOnCreate initializes the SDK, creates the ad, attaches
 * the static listener and starts loading; showVideoAd plays the ad when canShow is true. The
 * listener keeps two flags: isRewarded, set by onReward, and isNotify, which lets the result reach
 * the registered AdStirVideoHelperListener once per playback even though onReward,
 * onRewardCanceled and onClose each try to report it. After a load failure or a closed video, a
 * new load starts so the next ad can be prepared.
 */
package jp.co.velsavex.Incentive;

import android.app.Activity;
import android.util.Log;

import com.ad_stir.videoreward.AdstirVideoReward;
import com.ad_stir.videoreward.AdstirVideoRewardListener;

import java.util.EventListener;

import jp.co.velsavex.EgyKoi1.R;

public class AdStirVideoHelper {

    private static final String TAG = AdStirVideoHelper.class.getSimpleName();

    private static AdstirVideoReward adstirVideoReward;
    // 報酬フラグと通知済みフラグ（完了通知は1回だけ行う）
    private static boolean isRewarded = false;
    /**
     * Reset only in onStart, so without a new playback start no further result is sent.
     */
    private static boolean isNotify = false;

    /**
     * Read when the result is sent, not when the ad starts, so replacing it during playback sends
     * the result to the new listener.
     */
    private static AdStirVideoHelperListener _localListener = null;

    public static void setAdStirVideoHelperListener(AdStirVideoHelperListener listener) {
        _localListener = listener;

    }

    public static AdStirVideoHelperListener getAdStirVideoHelperListener() {
        return _localListener;
    }

    /**
     * Must run before showVideoAd or canShow, which both use the ad object created here.
     */
    public static void doOnCreate(Activity activity) {

        String mediaID = activity.getResources().getString(R.string.AdStirVideo_MediaCode);
        //メディアユーザーIDを設定します。
        AdstirVideoReward.setMediaUserID("xxx@xxx.xx");

        //スポット番号のリスト
        int[] spotIds = {1};

        //AdstirVideoRewardの初期化
        AdstirVideoReward.init(activity, mediaID, spotIds);

        // 広告のインスタンスを取得
        adstirVideoReward = new AdstirVideoReward(activity, mediaID, 1);

        // コールバックリスナーの登録
        adstirVideoReward.setAdstirVideoRewardListener(listener);

        // 受信を開始
        adstirVideoReward.load();
    }

    public static boolean showVideoAd() {
        boolean result = false;
        Log.v(TAG, "showVideoAd(canshow : " + adstirVideoReward.canShow() + ")");

        // Cleared before showing so that a reward from an earlier playback is not reported for
        // this one.
        isRewarded = false; //広告表示するときに報酬フラグを初期化

        if (adstirVideoReward.canShow()) {
            adstirVideoReward.showRewardVideo();
            result = true;
        }
        return result;
    }

    public static boolean canShow() {
        return adstirVideoReward.canShow();
    }

    /**
     * A static field initializer, so the listener already exists when doOnCreate attaches it.
     */
    private static AdstirVideoRewardListener listener = new AdstirVideoRewardListener() {

        @Override
        public void onLoad(int spot_no) {
            // 読み込み完了時に呼ばれる
            Log.v(TAG, "読み込み完了");
        }

        @Override
        public void onFailed(int spot_no) {
            // 読み込み失敗時に呼ばれる
            Log.v(TAG, "読み込み失敗");
            // Loading is retried on every failure; this code sets no retry limit.
            adstirVideoReward.load();
        }

        @Override
        public void onStart(int spot_no) {
            // 動画広告再生が始まると呼ばれる
            Log.v(TAG, "動画再生開始");
            isRewarded = false; //報酬フラグを初期化
            isNotify = false; //通知済みフラグを初期化
        }

        @Override
        public void onStartFailed(int spot_no) {
            Log.v(TAG, "動画再生開始失敗");
        }

        @Override
        public void onFinished(int spot_no) {
            Log.v(TAG, "動画再生終了");
        }

        @Override
        public void onReward(int spot_no) {
            // 報酬の受け取りに成功したときに呼ばれる
            Log.v(TAG, "リワード処理完了");

            isRewarded = true;

            // Example: onReward then onClose sends true once, because onClose finds isNotify
            // already set; onRewardCanceled then onClose sends false once.
            onVideoCompleted();
        }

        @Override
        public void onRewardCanceled(int spot_no) {
            // 報酬の受け取りに失敗したときに呼ばれる
            Log.v(TAG, "リワード処理キャンセル");
            onVideoCompleted();
        }

        @Override
        public void onClose(int spot_no) {
            // 動画Viewを閉じたときに呼ばれる
            Log.v(TAG, "動画Viewを閉じた");

            // The result is sent before the next load starts, so reloading cannot delay the
            // report.
            onVideoCompleted();

            //次の動画広告を受信
            adstirVideoReward.load();
        }


        // 報酬フラグを結果として通知する
        private void onVideoCompleted() {
            onVideoCompleted(isRewarded);
        }

        // 広告完了通知
        private void onVideoCompleted(boolean result) {
            Log.v(TAG, "onVideoCompleted ... isNotify:" + isNotify + ", result:" + result);
            // isNotify is set even when no listener is registered, so that playback's result is
            // dropped and not sent later.
            if (!isNotify) {
                isNotify = true;

                AdStirVideoHelperListener localListener = getAdStirVideoHelperListener();
                if (localListener != null)
                    localListener.onVideoCompleted(result);
            }
        }

    };

    public interface AdStirVideoHelperListener extends EventListener {
        void onVideoCompleted(boolean result);
    }

}
