/*
 * Calls EgyKoi1's static methods for sharing, review, leaderboard, notification, permission,
 * network and the busy indicator on a freshly started activity. Results are checked through
 * Robolectric: started intents via the activity's shadow, dialogs via ShadowDialog, and alarms,
 * notifications and connectivity through their service shadows. Methods that post to the main
 * looper need idle() before their effect shows.
 */
package egykoi1.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;

import jp.co.velsavex.EgyKoi1.EgyKoi1;
import jp.co.velsavex.EgyKoi1.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;

/** Sharing, review, leaderboard, notification, permission, network and indicator jobs. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    private EgyKoi1 activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        activity = AppStart.start();
        shadow = shadowOf(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void webPageAndTwitterShares() {
        EgyKoi1.launchWebView("https://www.example.com/news");
        // launchWebView starts an activity whose data is the given URL.
        assertEquals(Uri.parse("https://www.example.com/news"), shadow.getNextStartedActivity().getData());

        EgyKoi1.launchTwitterWithMessage("ステージ クリア!");
        // A share without an image opens a web intent that carries the message in its text query
        // parameter.
        Intent web = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("ステージ クリア!", web.getData().getQueryParameter("text"));

        EgyKoi1.launchTwitterWithImage("見て", "/sdcard/shot.png");
        // When no app resolves Twitter's image ACTION_SEND, launchTwitterWithImage starts nothing.
        assertNull("no Twitter app, nothing sent", shadow.getNextStartedActivity());
        Intent send = new Intent(Intent.ACTION_SEND).setPackage("com.twitter.android").setType("image/*");
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new android.content.pm.ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        // Once a Twitter composer is registered for image ACTION_SEND, the second call starts it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, twitter);
        EgyKoi1.launchTwitterWithImage("見て", "/sdcard/shot.png");
        Intent image = shadow.getNextStartedActivity();
        assertEquals("見て", image.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file:///sdcard/shot.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void reviewDialogAndStorePage() {
        // Both the dialog's positive button and showReview open the store page for the app's
        // package id.
        Uri store = Uri.parse("market://details?id=jp.co.velsavex.EgyKoi1");
        EgyKoi1.showReviewPopup();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(store, shadow.getNextStartedActivity().getData());
        EgyKoi1.showReview();
        assertEquals(store, shadow.getNextStartedActivity().getData());
    }

    @Test
    public void leaderboardKeepsScoreAndShows() {
        String id = activity.getString(R.string.GooglePlay_LeaderboardID);
        EgyKoi1.rankingReportScore(1200, 1);
        EgyKoi1.rankingReportScore(800, 1);
        // The leaderboard keeps the best score, so 1200 followed by 800 leaves 1200.
        assertEquals(Long.valueOf(1200), PlayGames.getLeaderboardsClient(activity).getBestScore(id));
        EgyKoi1.rankingShowLeaderBoard(1);
        idle();
        // The leaderboard opens for a result and carries the leaderboard id from resources.
        Intent shown = shadow.getNextStartedActivityForResult().intent;
        assertEquals(id, shown.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
    }

    @Test
    public void localNotificationScheduledShownAndCancelled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        long now = ShadowSystem.currentTimeMillis();
        EgyKoi1.showFelloLocalNotification("またあそんでね", 60, "leader");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The delay is in seconds: the alarm is due 60000 ms after now, within a tolerance of 2000
        // ms.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 2000);

        alarms.fireAlarm(alarm);
        idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing the alarm posts notification id 100, with the message as text and EgyKoi1 as
        // title.
        Notification shown = shadowOf(manager).getNotification(100);
        assertEquals("またあそんでね", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("EgyKoi1", shown.extras.getString(Notification.EXTRA_TITLE));

        EgyKoi1.showFelloLocalNotification("またあそんでね", 60, "leader");
        // Cancelling with the same tag "leader" removes the alarm scheduled just before.
        EgyKoi1.cancelFelloLocalNotification("leader");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void storagePermissionIsAskedOnceAndAnswerReachesNativeCode() {
        // Without the permission, the check is false and the request returns true because a
        // request was made.
        assertFalse(EgyKoi1.permissionCheckExternalStorage());
        assertTrue(EgyKoi1.requestPermissionExternalStorage());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        int granted = PackageManager.PERMISSION_GRANTED;
        // Three answers: a grant with the right code, an empty result, and a grant under request
        // code 1; only the first reaches native code as true.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { granted });
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] { granted });
        assertEquals(java.util.List.of("requestPermissionsResultExternalStorage[true]",
                "requestPermissionsResultExternalStorage[false]", "requestPermissionsResultExternalStorage[false]"),
                NativeCalls.calls);

        shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the check is true and the request returns false without
        // asking.
        assertTrue(EgyKoi1.permissionCheckExternalStorage());
        assertFalse(EgyKoi1.requestPermissionExternalStorage());
    }

    @Test
    public void connectedOnlyOnMobileOrWifi() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network and a Bluetooth network both count as not connected; a mobile network
        // counts as connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(EgyKoi1.getIsConnected());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(EgyKoi1.getIsConnected());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_BLUETOOTH, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(EgyKoi1.getIsConnected());
    }

    @Test
    public void indicatorShowsAndHides() {
        // Hiding when no indicator is shown is allowed; showIndicator then shows a ProgressDialog
        // that hideIndicator dismisses.
        EgyKoi1.hideIndicator();
        EgyKoi1.showIndicator();
        idle();
        Dialog busy = ShadowDialog.getLatestDialog();
        assertTrue(busy instanceof ProgressDialog && busy.isShowing());
        EgyKoi1.hideIndicator();
        idle();
        assertFalse(busy.isShowing());
    }
}
