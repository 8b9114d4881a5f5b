/*
 * Receives the notification SDK's events once it has been passed to
 * KonectNotificationsAPI.initialize. Every handler only writes to the log, most of them under the
 * fixed tag NotificationCallback instead of TAG.
 */
package jp.co.velsavex.Advertising.Providers;

import android.util.Log;

import com.unicon_ltd.konect.sdk.IKonectNotificationsCallback;

import org.json.JSONObject;

public class FelloHelperNotificationsCallback implements IKonectNotificationsCallback {
	
    private static final String TAG = "FelloHelperNotificationsCallback";

	public FelloHelperNotificationsCallback() {
		super();
	}


	/**
	 * SDKの初期化処理が完了したことを通知します。
	 */
	@Override
	public void onReady() {
		Log.d("NotificationCallback", "SDK初期化・ユーザー登録処理が完了しました");
	}

	/**
	 * 通知を受信したときに呼ばれます。
	 * 引数は順に通知ID、通知メッセージ、Extraデータ、リモート通知か否か、バックグラウンドで受信したか否かを表します。
	 */
	@Override
	public void onNotification(String id, String message, JSONObject extra, boolean isRemoteNotification, boolean isBackground) {
		Log.d("NotificationCallback", "通知を受信しました id=" + id + ", message=" + message + ", extra=" + extra + ", isRemoteNotification=" + isRemoteNotification + ", isBackground="
				+ isBackground);
	}

	/**
	 * 通知から起動されたときに呼ばれます。
	 */
	@Override
	public void onLaunchFromNotification(String id, String message, JSONObject extra) {
		// Launch details are logged only when extra data came with the notification; a launch with
		// null extra leaves no log line at all.
		if (extra != null) {
			Log.d("NotificationCallback", "extra = " + extra.toString());
			Log.v(TAG, "Notification detected :: id:" + id + " message:" + message);
		} 
	}

	@Override
	public void onUpdateMessages() {
		Log.d("NotificationCallback", "お知らせ一覧が更新されました");
	}

	@Override
	public void onLaunchFromMessage(String id, String message, JSONObject extra) {
		// Follows the same rule as notification launches: without extra data, nothing is logged.
		if (extra != null) {
			Log.d("NotificationCallback", "extra = " + extra.toString());
		}
	}

}
