/*
 * Replaces each static method that would enter native code with one that appends its name and
 * arguments to calls, so tests can read back, in order, what the app told the native side. The
 * shadows of EgyKoi1, PurchaseActivity and IncentiveActivity extend ShadowActivity, which keeps
 * Robolectric's activity behaviour for those classes. calls is a CopyOnWriteArrayList, so adds
 * from worker threads can run while a test streams over it. AppStart.start and PurchaseTest clear
 * it between tests.
 */
package egykoi1.tests;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velsavex.EgyKoi1.EgyKoi1;
import jp.co.velsavex.GameUtils.Rewards.HintHelper;
import jp.co.velsavex.GameUtils.Rewards.TwitterRewardHelper;
import jp.co.velsavex.Incentive.IncentiveActivity;
import jp.co.velsavex.Purchase.PurchaseActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Records the app's calls into native code (the game's C++ side, not here) through shadows of the
 * classes that declare them. The shadows are listed in robolectric.properties.
 */
public final class NativeCalls {

    /** Each call as name[arguments], e.g. "hintNormCompleted[true]". */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void record(String name, Object... args) {
        // deepToString prints array arguments by content: record("DidGetPrices", names, prices)
        // gives DidGetPrices[[a, b], [$0.99, $1.99]], and no arguments give "[]".
        calls.add(name + Arrays.deepToString(args));
    }

    @Implements(EgyKoi1.class)
    public static class ShadowEgyKoi1 extends ShadowActivity {
        @Implementation
        protected static void requestPermissionsResultExternalStorage(boolean result) {
            record("requestPermissionsResultExternalStorage", result);
        }
    }

    @Implements(PurchaseActivity.class)
    public static class ShadowPurchaseActivity extends ShadowActivity {
        @Implementation
        protected static void appStoreUtilCallbackDidFinishBuyItemOperation(String itemId) {
            record("DidFinishBuyItemOperation", itemId);
        }

        @Implementation
        protected static void appStoreUtilCallbackDidBuyItem(String itemId) {
            record("DidBuyItem", itemId);
        }

        @Implementation
        protected static void appStoreUtilCallbackDidFinishRestoreOperation() {
            record("DidFinishRestoreOperation");
        }

        @Implementation
        protected static void appStoreUtilCallbackDidGetPrices(String[] nameList, String[] priceList) {
            record("DidGetPrices", nameList, priceList);
        }
    }

    @Implements(IncentiveActivity.class)
    public static class ShadowIncentiveActivity extends ShadowActivity {
        @Implementation
        protected static void videoAdCompleted(boolean result) {
            record("videoAdCompleted", result);
        }
    }

    @Implements(HintHelper.class)
    public static class ShadowHintHelper {
        @Implementation
        protected static void hintNormCompleted(boolean result) {
            record("hintNormCompleted", result);
        }
    }

    @Implements(TwitterRewardHelper.class)
    public static class ShadowTwitterRewardHelper {
        @Implementation
        protected static void twitterRewardCompleted(boolean result) {
            record("twitterRewardCompleted", result);
        }
    }
}
