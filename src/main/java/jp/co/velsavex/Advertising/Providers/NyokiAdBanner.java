/*
 * Builds a banner ad container on top of the window's content. doOnCreate creates a hidden
 * FrameLayout that holds an ADG banner and a close button, then adds it to the window's root view;
 * showGenuineAd later shows or hides it on the UI thread. The container is a single static field,
 * so doOnCreate must run before showGenuineAd. A second call to doOnCreate replaces the reference,
 * while the earlier container stays attached. Two private helpers check connectivity and installed
 * packages.
 */
package jp.co.velsavex.Advertising.Providers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGListener;

import java.util.List;

import jp.co.velsavex.EgyKoi1.R;

public class NyokiAdBanner {

	private final static String TAG = "NyokiAdBanner";
	
	private static FrameLayout houseAd;
	
	@SuppressLint("SetJavaScriptEnabled")
	public static void doOnCreate(final Activity activity)
	{

		// Create ad banner container
		houseAd = new FrameLayout(activity);
		FrameLayout.LayoutParams houseAdParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		houseAdParams.gravity = Gravity.CENTER_HORIZONTAL;
		houseAd.setLayoutParams(houseAdParams);
		// Starts hidden; only showGenuineAd(true) makes it visible.
		houseAd.setVisibility(View.GONE);
		
		ADG adgAdBanner = new ADG(activity);
		adgAdBanner.setLocationId(activity.getResources().getString(R.string.AdGene_NyokiAdBannerID));
		adgAdBanner.setAdFrameSize (ADG.AdFrameSize.LARGE);
		adgAdBanner.setAdListener(new ADGListener(){
            @Override
            public void onReceiveAd(){
                // 広告受信成功時の処理
                Log.d(TAG,"onReceiveAd");
            }
            @Override
            public void onFailedToReceiveAd(){
                // 広告受信失敗時の処理
                Log.d(TAG,"onFailedToReceiveAd");
            }
		});
		houseAd.addView(adgAdBanner);
		
		Button btn = new Button(activity);
		// The button is a fixed 80 by 80 pixels with no density scaling, and it sits over the
		// banner's top-left corner because a FrameLayout stacks children at its origin.
		ViewGroup.LayoutParams paramsBtn = new ViewGroup.LayoutParams(80,80);
		btn.setLayoutParams(paramsBtn);
		Drawable dwb = activity.getResources().getDrawable(R.drawable.close_button);
		btn.setBackgroundDrawable(dwb);
		
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closing only hides the container; the banner stays inside it and appears again
				// on the next showGenuineAd(true).
				houseAd.setVisibility(View.GONE);
			}
		});
		houseAd.addView(btn);
		FrameLayout root = (FrameLayout)activity.getWindow().getDecorView().getRootView();
		root.addView(houseAd);
	}

	public static void showGenuineAd(final Activity activity, Boolean adFlag) {
		
		Log.v(TAG,"showGenuineAd(adFlag) :: adFlag ='" + adFlag + "'");
		
		// A null adFlag throws NullPointerException on unboxing; false hides the container and
		// true shows it.
		if (adFlag == false) {
			// 現在表示中の広告をクリアする場合
			activity.runOnUiThread(new Runnable() {
		    	public void run() {
		    		houseAd.setVisibility(View.GONE);
		    	}
		    });
			
		} else {
			// 現在表示中の広告を表示する場合
			activity.runOnUiThread(new Runnable() {
		    	public void run() {
		    		houseAd.setVisibility(View.VISIBLE);
		    	}
		    });
		}
	}
	
	private static boolean isOnline(final Activity activity) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		if (info != null) {
			int type = info.getType();
			// Only mobile and Wi-Fi connections count as online; any other active network type
			// gives false.
			if(type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI) {
				result = true;
				Log.d("myTag", "NetworkInfo:" + info.getTypeName() );
			}
		}
		return result;
	}
	
	/* パッケージ名からインストール済みチェック */	
	private static boolean checkInstalled(Activity activity, String pkgName) {
		boolean installFlag = false;
		PackageManager pm = activity.getPackageManager();
		// Walks every installed application and compares package names; an unknown name yields
		// false, and a null pkgName throws on equals.
		List<ApplicationInfo> applicationInfoList = pm.getInstalledApplications(0);
		for (ApplicationInfo applicationInfo : applicationInfoList) {
			if (pkgName.equals(applicationInfo.packageName)) {
				installFlag = true;
				break;
			}
		}
		return installFlag;
	}
}
