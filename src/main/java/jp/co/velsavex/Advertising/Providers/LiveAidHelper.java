/*
 * Manages two ad SDK controllers, one for on-demand popups and one for exit popups, each built
 * from its own media code resource. doOnCreate must run before doOnResume and doOnPause, because
 * both of those use the controllers without a null check; the show methods check for null and log
 * an error instead. Preloading follows the activity: it starts on resume and stops on pause. An
 * on-demand ad is shown from a background thread that covers the screen with a loading dialog
 * until the ad closes.
 */
package jp.co.velsavex.Advertising.Providers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import jp.co.velsavex.EgyKoi1.R;
import jp.live_aid.aid.AdController;

public class LiveAidHelper {
	
	private final static String TAG = "LiveAidHelper";

	static AdController mAidAdController = null;
	private static AdController mAidExitAdController = null;

	public static void doOnCreate(Activity activity) {

		Log.v(TAG, "doOnCreate");

		mAidAdController = new AdController(activity.getResources().getString(
				R.string.AID_MediaCode), activity);
		mAidAdController.setCreativeStyle(AdController.CreativeStyle.POPUP_IMAGE);

		mAidExitAdController = new AdController(activity.getResources().getString(
				R.string.AID_MediaCode_Exit), activity);
		mAidExitAdController.setCreativeStyle(AdController.CreativeStyle.POPUP_IMAGE);
	}

	public static void doOnResume() {
		Log.v(TAG, "Starting ads preload...");		
		mAidAdController.startPreloading();
		mAidExitAdController.startPreloading();	
	}

	public static void doOnPause() {
		Log.v(TAG, "Stopping ads preload...");		
		mAidAdController.stopPreloading();
		mAidExitAdController.stopPreloading();			 
	}

	public static void showExitAd(final Activity activity) {
		if (mAidExitAdController != null) {
			Log.v(TAG, "Showing Live Aid exit ad...");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					mAidExitAdController.showDialog(AdController.DialogType.ON_EXIT);
				}
			});

		} else {
			Log.e(TAG, "Instantiate Live Aid provider before using it");
		}

	}

	public static void showOnDemandAd(final Activity activity) {
		if (mAidAdController != null) {
			Log.v(TAG, "Showing Live Aid on demand ad...");
			// Each call starts a new thread, because the runnable polls the dialog state with
			// sleeps and would otherwise block the UI thread.
			Thread mShowAdLoadingScreenThread = new Thread(
					new ShowAdLoadingScreenRunnable(activity));
			mShowAdLoadingScreenThread.start();
		} else {
			Log.e(TAG, "Instantiate Live Aid provider before using it");
		}

	}
	
	
	/* 
	 * Shows a loading screen while the on-demand ad dialog is displayed
	 */
	private static class ShowAdLoadingScreenRunnable implements Runnable {
		private Dialog mLoadingScreenDialog;
		private Activity mCaller;

		ShowAdLoadingScreenRunnable(Activity caller) {
			mCaller = caller;
		}
		
		public void run() {
			// show loading screen here
			// A dialog needs the UI thread's looper, so it is posted there, ahead of the ad and of
			// the dismissal below.
			mCaller.runOnUiThread(new Runnable() {

				public void run() {
					mLoadingScreenDialog = new Dialog(mCaller);
					Window window = mLoadingScreenDialog.getWindow();
					window.setBackgroundDrawableResource(android.R.color.transparent);
					window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
							WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
					mLoadingScreenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

					ProgressBar progressBar = new ProgressBar(mCaller);
					mLoadingScreenDialog.setContentView(progressBar);
					mLoadingScreenDialog.show();
				}
			});

			// show ad now
			boolean isShowing = mAidAdController.showDialog(AdController.DialogType.ON_DEMAND);

			// Polls every 500 ms until the controller reports the dialog closed; if showDialog
			// returned false, the loop is skipped and the ad is refreshed at once.
			while (isShowing) {
				isShowing = mAidAdController.isShowingDialog();
				
				// wait for a while
				Thread.yield();
				
				// An interrupt only cuts one sleep short, and the loop keeps polling.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}

			// ad is released, refresh ad immediately
			mAidAdController.refreshAd();

			// The dismissal is posted to the main looper, where it is queued after the earlier
			// runOnUiThread post, so the dialog has already been created when it runs.
			Handler mainHandler = new Handler(mCaller.getMainLooper());
			mainHandler.post(new Runnable() {

				public void run() {
					mLoadingScreenDialog.dismiss();
					
				}
			});
		}
		
	}

}
