package jp.co.velsavex.Social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * レビュー
 */
public class RateApp {

	private static final String TAG = "RateApp";

	/**
	 * Yes opens the store page; the other button only closes the dialog.
	 */
	public static void showRateDialog(final Activity activity) {
		// An AlertDialog has to be built and shown on the UI thread, and runOnUiThread arranges
		// that for callers on other threads.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
				alertDialogBuilder.setTitle("レビューのお願い");
				alertDialogBuilder.setMessage("遊んでいただきありがとうございます！\nよろしければレビューをお願いします。");
				alertDialogBuilder.setPositiveButton("レビューする", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						rate(activity);
					}
				});
				// A null listener still closes the dialog when the button is tapped.
				alertDialogBuilder.setNegativeButton("あとで", null);
				alertDialogBuilder.create().show();
			}
		});
	}

	public static void rate(Activity activity) {
		Log.v(TAG, "rate");
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
		activity.startActivity(intent);
	}
}
