/*
 * Runs the app's hint and reward tweet flows end to end under Robolectric, with the tweets landing
 * on the local TwitterApiServer. Each test calls a static EgyKoi1 entry point and answers the
 * TwitterOAuthLogInActivity that the app starts through login(). It then checks the posts the
 * server kept and the strings recorded in NativeCalls.calls. setUp starts the server before
 * AppStart.start() builds the app, so the server's twitter4j system properties are already set.
 * The main looper is idled after each step, so posted dialogs and callbacks run before any
 * assertion.
 */
package egykoi1.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.twitter.standin.TwitterApiServer;
import com.twitter.standin.TwitterApiServer.Post;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import jp.co.velsavex.EgyKoi1.EgyKoi1;
import jp.co.velsavex.GameUtils.Rewards.HintHelper;
import jp.co.velsavex.Social.TwitterOAuthLogInActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Hint and Twitter reward tweets, through the login activity and the local Twitter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    /**
     * This is the server's static list, shared across the whole JVM: start() returns early once
     * the server runs, so setUp clears tweets left by earlier tests.
     */
    private final List<Post> posts = TwitterApiServer.posts;
    private String server;
    private EgyKoi1 app;
    private File image;

    @Before
    public void setUp() throws Exception {
        server = TwitterApiServer.start();
        posts.clear();
        // tweet_hlp is static on HintHelper, so it is reset before each test to keep an earlier
        // test's value from carrying over.
        HintHelper.tweet_hlp = null;
        app = AppStart.start();
        // Any non-empty file will do, because the server counts a tweet as having media when its
        // media[] part has content.
        image = File.createTempFile("shot", ".png");
        image.deleteOnExit();
        Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
    }

    /**
     * Runs every task queued on the main looper, so dialogs and callbacks the app posts have
     * happened before the next step or assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts exact matches among the recorded native calls; for example, two successful reward
     * tweets give 2 for "twitterRewardCompleted[true]".
     */
    private static long calls(String call) {
        return NativeCalls.calls.stream().filter(call::equals).count();
    }

    /** Answers the started login activity: ok as the WebView reaching the callback, else back. */
    private void login(boolean ok) throws Exception {
        // Takes the pending start off the queue, so a later call returns null unless the app
        // starts another login.
        IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(TwitterOAuthLogInActivity.class.getName(), started.intent.getComponent().getClassName());
        String url = started.intent.getStringExtra("URL");
        assertTrue(url, url.startsWith(server));
        // Makes the WebView's request for the login page directly; with redirects off, the
        // Location header (e.g. <callback>?oauth_token=request-1&oauth_verifier=verifier-2) is
        // read rather than followed.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        // On cancel the header is never read, so no request reaches the server and the result
        // carries no data, as a back press would.
        Intent data = ok ? new Intent().setData(Uri.parse(c.getHeaderField("Location"))) : null;
        // onActivityResult is protected, so it is called by reflection with the request code the
        // app used, as the framework would call it.
        ReflectionHelpers.callInstanceMethod(app, "onActivityResult",
                ClassParameter.from(int.class, started.requestCode),
                ClassParameter.from(int.class, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED),
                ClassParameter.from(Intent.class, data));
        idle();
    }

    private void chooseHint(int item) {
        // The 3 passed here is what the hint test finds in the tweet as ステージ3; dialog item 0 goes
        // on to the login and item 1 refuses.
        EgyKoi1.showHintAlert(image.getPath(), 3);
        idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void hint() throws Exception {
        chooseHint(0);
        login(true);
        assertEquals(1, posts.size());
        assertTrue(posts.get(0).text, posts.get(0).text.contains("ステージ3"));
        assertTrue(posts.get(0).media);
        // After the tweet the app shows a second dialog; clicking its positive button is what the
        // test does before counting hintNormCompleted[true].
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ヒントを獲得", shadowOf(done).getTitle().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, calls("hintNormCompleted[true]"));
    }

    @Test
    public void hintRefused() {
        chooseHint(1);
        assertEquals(1, calls("hintNormCompleted[false]"));
        // Refusing starts no login and sends nothing to the server.
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        assertTrue(posts.isEmpty());
    }

    @Test
    public void reward() throws Exception {
        // The first launch has no session, so it starts the login and posts "login" once that
        // succeeds; the second launch reuses the session.
        EgyKoi1.oauthLaunchTwitterWithImage("login", image.getPath());
        login(true);
        EgyKoi1.oauthLaunchTwitterWithImage("報酬", image.getPath());
        idle();
        // No second login activity is started.
        assertNull(shadowOf(app).getNextStartedActivityForResult());
        assertEquals(2, posts.size());
        assertEquals("報酬", posts.get(1).text);
        assertTrue(posts.get(1).media);
        // Both tweets report success, hence 2.
        assertEquals(2, calls("twitterRewardCompleted[true]"));
    }

    @Test
    public void rewardLoginCancelled() throws Exception {
        EgyKoi1.oauthLaunchTwitterWithMessage("報酬");
        // Cancelling gives RESULT_CANCELED with no data; the app reports false once and never
        // true.
        login(false);
        assertTrue(posts.isEmpty());
        assertEquals(1, calls("twitterRewardCompleted[false]"));
        assertFalse(NativeCalls.calls.contains("twitterRewardCompleted[true]"));
    }
}
