/*
 * Wraps the static KonectNotificationsAPI for an activity. doOnCreate initializes the SDK with a
 * FelloHelperNotificationsCallback and sets up notifications, and doOnResume passes the activity's
 * current intent to the SDK. The last two methods schedule or cancel a local notification by its
 * label. Initialization has to come first, because the other calls all go to that same SDK.
 */
package jp.co.velsavex.Advertising.Providers;

import android.app.Activity;
import android.util.Log;

import com.unicon_ltd.konect.sdk.IKonectNotificationsCallback;
import com.unicon_ltd.konect.sdk.KonectNotificationsAPI;

import java.util.Date;

public class FelloHelper {

	private static final String TAG = "FelloHelper";

	public static void doOnCreate(Activity activity) {
		
		Log.v(TAG, "doOnCreate()");
		
    	//コールバックの初期化
    	IKonectNotificationsCallback mCallback = new FelloHelperNotificationsCallback();
    	//SDKの初期化
        KonectNotificationsAPI.initialize(activity, mCallback);
        KonectNotificationsAPI.setupNotifications();
        
	}

	public static void doOnResume(Activity activity) {
		Log.v(TAG, "doOnResume()");
    	KonectNotificationsAPI.processIntent(activity.getIntent());
	}
	
	
	
	/*
	 *  名称から予約をする
	 *  
	 *  label 　ラベル
     *  message　通知メッセージ
     *  interval　何秒後の通知か(秒単位)
	 *  
	 */
	public static void showFelloLocalNotification(String message, long interval, String label) {
		
		// interval is in seconds, so it is multiplied by 1000 and added to the current time in
		// milliseconds; an interval of 60 gives a Date one minute from now.
		Log.d(TAG, "showFelloLocalNotification()" + " label:" + label + "interval:" + new Date(System.currentTimeMillis() + interval * 1000L));
		KonectNotificationsAPI.scheduleLocalNotification(message, new Date(System.currentTimeMillis() + interval * 1000L), label);
	}
	
	
	/* 
	 * 名称からキャンセルをする
	 * 
	 * label ラベル
	 */
	public static void cancelFelloLocalNotification(String label) {
		
		Log.d(TAG, "cancelFelloLocalNotification()" + " label:" + label);
		KonectNotificationsAPI.cancelLocalNotification(label);
	}
	
}
