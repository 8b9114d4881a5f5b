/*
 * Schedules and cancels delayed notifications by registering broadcast PendingIntents aimed at
 * LocalNotificationReceiver with the system alarm service. Both public methods build their intent
 * through getPendingIntent with the same id, which is how a cancel finds the alarm that an earlier
 * show set. The context is taken from the running cocos2d-x activity, so that activity must exist
 * when these are called.
 */
package jp.co.velsavex.LocalNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LocalNotificationHelper {
	private static final String TAG = "LocalNotificationHelper";
	
	/**
	 * ローカル通知を表示する
	 * @param message メッセージ
	 * @param second 何秒後に表示するのか
	 * @param id ローカル通知の識別子
	 */
	public static void showLocalNotification(final String message, int second, int id) {
		Log.v(TAG, "showLocalNotification ... interval:" + second + ", tag:" + id);
		Activity activity = (Activity)Cocos2dxActivity.getContext();
		
		PendingIntent pIntent = getPendingIntent(message, id);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		// Example: second = 60 gives a wall-clock trigger one minute from now; RTC_WAKEUP wakes
		// the device if it is asleep.
		cal.add(Calendar.SECOND, second);
		AlarmManager am = (AlarmManager)activity.getSystemService(android.content.Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
	}
	
	/**
	 * ローカル通知をキャンセルする
	 * @param id 識別子
	 */
	public static void cancelLocalNotification(int id) {
		Log.v(TAG, "cancelLocalNotification ... tag:" + id);
		Activity activity = (Activity)Cocos2dxActivity.getContext();
		
		// The message can be null here because PendingIntent matching ignores extras and uses the
		// request code and the intent target.
		PendingIntent pIntent = getPendingIntent(null, id);
		AlarmManager am = (AlarmManager)activity.getSystemService(android.content.Context.ALARM_SERVICE);
		am.cancel(pIntent);
	}
	
	/**
	 * PendingIntentを取得する
	 * @param message 表示するメッセージ
	 * @param id ID
	 * @return 通知用のPendingIntent
	 */
	private static PendingIntent getPendingIntent(final String message, int id) {
		Activity activity = (Activity)Cocos2dxActivity.getContext();
		
		Intent intent = new Intent(activity.getApplicationContext(), LocalNotificationReceiver.class);
		intent.putExtra("notification_id", id);
		intent.putExtra("message", message);
		
		// The id doubles as the request code, so there is one alarm per id; FLAG_UPDATE_CURRENT
		// swaps in the new message, and setting an alarm again with the same intent replaces the
		// earlier trigger time.
		PendingIntent pIntent = PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pIntent;
	}
}
