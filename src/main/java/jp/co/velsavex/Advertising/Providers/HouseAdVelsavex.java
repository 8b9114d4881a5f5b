/*
 * Builds a WebView that shows the house ad page from the HouseAd_icons_url string resource and
 * passes the network operator name as a career query parameter. Links to the ad page's own host
 * stay inside the WebView, and any other URL goes to an ACTION_VIEW intent so another app opens
 * it. The host is held in a static field, so the latest call decides which host counts as the ad's
 * own.
 */
package jp.co.velsavex.Advertising.Providers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.velsavex.EgyKoi1.R;

public class HouseAdVelsavex {

	final private static String TAG = "HouseAdVelsavex";
	
	private static String houseAdServer;

	@SuppressLint("SetJavaScriptEnabled")
	public static WebView getWebView(final Activity activity) {

		// Determine carrier
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String career = telephonyManager.getNetworkOperatorName();
		// An empty operator name is sent as other, so the query never carries an empty value.
		if (career.equals("")) career = "other";

		String HouseAd_icons_url = activity.getResources().getString(R.string.HouseAd_icons_url) + "?career=" + Uri.encode(career);

		houseAdServer = Uri.parse(HouseAd_icons_url).getHost();
		
		WebView webVelsavexAd = new WebView(activity);
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean retVal = false;
				String host = Uri.parse(url).getHost();
				// A URL that parses without a host is treated as external and handed to another
				// app.
				if (host != null && host.equals(houseAdServer)) {
					Log.v(TAG, "Ad reloaded on url: " + url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(intent);
					Log.v(TAG, "Opening a new url: " + url);
					retVal = true;
				}
				return retVal;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs a small script after each page load to center the page body horizontally.
				view.loadUrl("javascript:(" + "function() {" + "document.body.style.textAlign='center';" + "})()");
			}
		};
		webVelsavexAd.setWebViewClient(webViewClient);
		ViewGroup.LayoutParams paramsWeb = new ViewGroup.LayoutParams(	ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		webVelsavexAd.setLayoutParams(paramsWeb);
		webVelsavexAd.loadUrl(HouseAd_icons_url);
		webVelsavexAd.setBackgroundColor(0);
		webVelsavexAd.getSettings().setJavaScriptEnabled(true);
		webVelsavexAd.getSettings().setAppCacheEnabled(false);

		return webVelsavexAd;
	}
}
