/*
 * Stand-in for the LiveAid ad SDK's controller (jp.live_aid.aid): no ad network is reached. An
 * on-demand dialog shows and closes at once; the exit dialog ends the activity it was made with,
 * as the real exit dialog's quit button does.
 */
package jp.live_aid.aid;

import android.app.Activity;

public class AdController {

    public enum CreativeStyle {
        POPUP_IMAGE
    }

    public enum DialogType {
        ON_DEMAND, ON_EXIT
    }

    private final Activity activity;
    private boolean preloading = false;

    public AdController(String mediaCode, Activity activity) {
        this.activity = activity;
    }

    /** Only one style, the popup image, is shown here. */
    public void setCreativeStyle(CreativeStyle style) {
    }

    public void startPreloading() {
        preloading = true;
    }

    public void stopPreloading() {
        preloading = false;
    }

    /** Returns whether the dialog was shown. */
    public boolean showDialog(DialogType type) {
        if (type == DialogType.ON_EXIT) {
            activity.finish();
        }
        // True for any type, with nothing drawn.
        return true;
    }

    public boolean isShowingDialog() {
        return false;
    }

    public void refreshAd() {
    }
}
