/*
 * Drives EgyKoi1 the way its native side would, calling its static methods on a fresh activity
 * from AppStart. Effects are checked through Robolectric shadows and through reflection on private
 * static fields. banner() reads the house-ad banner view, idle() runs the main-looper work that
 * those methods post, and findWebView searches a dialog's view tree. ShadowFlurryAgent replaces
 * FlurryAgent.logEvent only in the test that names it in @Config, recording each event as text.
 */
package egykoi1.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.socdm.d.adgeneration.ADG;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import jp.co.velsavex.Advertising.Providers.LiveAidHelper;
import jp.co.velsavex.Advertising.Providers.NyokiAdBanner;
import jp.co.velsavex.Advertising.SceneManager;
import jp.co.velsavex.EgyKoi1.EgyKoi1;
import jp.co.velsavex.EgyKoi1.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** The launch and the ad jobs, through EgyKoi1's static methods as native code calls them. */
@RunWith(RobolectricTestRunner.class)
public class EgyKoi1Test {

    private EgyKoi1 activity;

    @Before
    public void setUp() {
        activity = AppStart.start();
    }

    /**
     * The field is read again on every call, so each assertion sees the current view.
     */
    private View banner() {
        return ReflectionHelpers.getStaticField(NyokiAdBanner.class, "houseAd");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchStartsBillingAndAdsAndLifecycleReachesThem() {
        View splash = ReflectionHelpers.getStaticField(EgyKoi1.class, "splashart");
        // Right after launch, the splash image must be a child of the activity's frame layout.
        assertEquals(ReflectionHelpers.getField(activity, "mFrameLayout"), splash.getParent());
        for (String key : new String[] { "pref_unlimit_key", "pref_saveslot_value" }) {
            SharedPreferences prefs = activity.getSharedPreferences(key, 0);
            // The inventory query stores these flags only once billing setup ends, so each wait
            // polls for the key before its value is checked; with nothing bought, both are false.
            AppStart.idleUntil(() -> prefs.contains(key));
            assertFalse(prefs.getBoolean(key, true));
        }
        // The banner wraps an ADG view, sits directly on the decor view and stays GONE until a
        // scene is entered.
        assertTrue(((ViewGroup) banner()).getChildAt(0) instanceof ADG);
        assertEquals(activity.getWindow().getDecorView(), banner().getParent());
        assertEquals(View.GONE, banner().getVisibility());

        Object exitAd = ReflectionHelpers.getStaticField(LiveAidHelper.class, "mAidExitAdController");
        AppStart.controller.pause();
        // The exit ad's preloading flag follows the lifecycle: false after pause and true again
        // after resume.
        assertFalse(ReflectionHelpers.getField(exitAd, "preloading"));
        AppStart.controller.resume();
        assertTrue(ReflectionHelpers.getField(exitAd, "preloading"));
        AppStart.controller.pause().stop().destroy();
        // Destroying the activity kills the process, which ShadowProcess records instead of
        // carrying out.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void sceneEnterRemovesSplashOnceAndShowsBanner() throws Exception {
        ViewGroup layout = ReflectionHelpers.getField(activity, "mFrameLayout");
        EgyKoi1.setWindowSize(640f, 960f);
        // Native code reports scenes from the game thread, twice before the UI thread runs.
        Thread game = new Thread(() -> {
            EgyKoi1.onSceneEnter(2);
            EgyKoi1.onSceneEnter(2);
        });
        game.start();
        game.join();
        idle();
        EgyKoi1.onSceneEnter(3);
        idle();
        // Zero children means the splash has been taken off the layout.
        assertEquals(0, layout.getChildCount());
        assertEquals(View.VISIBLE, banner().getVisibility());
        assertEquals(3, (int) ReflectionHelpers.getStaticField(SceneManager.class, "currentScene"));
        // windowSizeY holds the second argument given to setWindowSize.
        assertEquals(960f, (float) ReflectionHelpers.getStaticField(SceneManager.class, "windowSizeY"), 0f);
    }

    @Test
    public void backKeyShowsExitAdWhichEndsTheGame() {
        activity.onBackPressed();
        idle();
        // The back key shows the exit ad, and once its posted work runs, the activity is
        // finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adListsHideBannerUntilClosed() {
        // Both list ads load the house-ad icons URL with career=other appended.
        String url = activity.getString(R.string.HouseAd_icons_url) + "?career=other";
        // The same checks run for showOptionalAd(3) and for showOptionalAdRank: the banner hides
        // while the dialog shows and returns after dismiss.
        for (Runnable show : new Runnable[] { () -> EgyKoi1.showOptionalAd(3), EgyKoi1::showOptionalAdRank }) {
            EgyKoi1.onSceneEnter(1);
            show.run();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(View.GONE, banner().getVisibility());
            WebView web = findWebView(dialog.getWindow().getDecorView());
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            dialog.dismiss();
            idle();
            assertEquals(View.VISIBLE, banner().getVisibility());
        }
        // Unlike the two list ads, showIMobileOptionalAd leaves the banner visible.
        EgyKoi1.showIMobileOptionalAd();
        idle();
        assertEquals(View.VISIBLE, banner().getVisibility());
    }

    @Test
    public void onDemandAdShowsLoadingScreenUntilTheAdCloses() {
        LiveAidHelper.showOnDemandAd(activity);
        // The wait ends once exactly one dialog, the loading screen, has been shown and is no
        // longer showing, meaning the on-demand ad has closed.
        AppStart.idleUntil(() -> ShadowDialog.getShownDialogs().size() == 1
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Searches depth-first and returns the first WebView found, or null if there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void rewardVideosPlayAndReportToNativeCode() {
        // Both video networks report ready and play; each completed video reaches native code as
        // videoAdCompleted[true], in call order.
        assertTrue(EgyKoi1.isEnableShowAdColony());
        assertTrue(EgyKoi1.showVideoAdColony());
        assertTrue(EgyKoi1.isEnableShowUnityAd());
        assertTrue(EgyKoi1.showVideoUnityAd());
        assertEquals(List.of("videoAdCompleted[true]", "videoAdCompleted[true]"), NativeCalls.calls);
    }

    @Test
    public void adSettingsComeFromTheShippedFile() throws Exception {
        JSONObject file;
        try (InputStream in = activity.getAssets().open("spl_spf.json")) {
            // The pattern "\\A" matches only at the start of input, so next() returns the whole
            // file as one token; its four settings must match the getters.
            file = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        assertEquals(file.getInt("isCollaboImType"), EgyKoi1.getIsCollaboImType());
        assertEquals(file.getInt("incentiveRateAC"), EgyKoi1.getIncentiveRate_AC());
        assertEquals(file.getInt("incentiveRateUA"), EgyKoi1.getIncentiveRate_UA());
        assertEquals(file.getInt("videoAdFrequency"), EgyKoi1.getVideoAdFrequency());
    }

    @Implements(FlurryAgent.class)
    public static class ShadowFlurryAgent {
        /**
         * The list is static, so the test clears it before logging.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String event) {
            events.add(event);
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }

        @Implementation
        protected static FlurryEventRecordStatus logEvent(String event, Map<String, String> params) {
            // Appending the map uses its toString, for example GAME_COUNT{count=7}.
            events.add(event + params);
            return FlurryEventRecordStatus.kFlurryEventRecorded;
        }
    }

    @Test
    @Config(shadows = ShadowFlurryAgent.class)
    public void flurryReportsEventsAndGameCount() {
        ShadowFlurryAgent.events.clear();
        EgyKoi1.reportFlurryWithEvent("STAGE_CLEAR");
        EgyKoi1.reportFlurryWithGameCount(7);
        assertEquals(List.of("STAGE_CLEAR", "GAME_COUNT{count=7}"), ShadowFlurryAgent.events);
    }
}
