/*
 * Stand-in for the i-mobile SDK's ad listener (see ImobileSdkAd).
 */
package jp.co.imobile.sdkads.android;

public abstract class ImobileSdkAdListener {
    public void onAdCloseCompleted() {
    }
}
