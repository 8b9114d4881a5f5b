/*
 * Turns a broadcast carrying notification_id and message extras into a notification titled with
 * the app name. The id is used both as the PendingIntent request code and as the notification id.
 * Alarms with different ids therefore give separate notifications, and a repeated id replaces the
 * earlier notification.
 */
package jp.co.velsavex.LocalNotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import jp.co.velsavex.EgyKoi1.EgyKoi1;
import jp.co.velsavex.EgyKoi1.R;

/**
 * Receives the alarm LocalNotificationHelper sets and shows its message; tapping the notification
 * opens the game.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

	private static final String TAG = "LocalNotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without this extra uses id 0.
		int id = intent.getIntExtra("notification_id", 0);
		String message = intent.getStringExtra("message");
		Log.v(TAG, "onReceive ... tag:" + id);

		Intent launch = new Intent(context, EgyKoi1.class);
		// NEW_TASK lets the game start from outside an activity. CLEAR_TOP brings an existing
		// EgyKoi1 forward by dropping the activities above it instead of stacking a new one.
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message)
				.setAutoCancel(true)
				.setContentIntent(contentIntent);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(id, builder.build());
	}
}
