/*
 * Launches the app the way each test needs it: clears the recorded native calls, makes the billing
 * bind intent resolve to the given billing object, builds EgyKoi1 through full setup and drains
 * the main looper. controller keeps the last activity so tests can pause, resume and destroy it,
 * and idleUntil waits for work that other threads finish.
 */
package egykoi1.tests;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBillingStandIn;

import java.util.function.BooleanSupplier;

import jp.co.velsavex.EgyKoi1.EgyKoi1;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start: the Play Store billing stand-in offered as Android would offer the service,
 * then EgyKoi1 built and resumed as Android launches it.
 */
public final class AppStart {

    /** The controller of the activity last started, for lifecycle steps. */
    public static ActivityController<EgyKoi1> controller;

    public static EgyKoi1 start(PlayStoreBillingStandIn billing) {
        // calls is static and would otherwise carry entries over from earlier tests.
        NativeCalls.calls.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        // Both steps are needed: the package manager entry lets the app find the service, and the
        // bind entry makes bindService hand back billing as the binder.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), billing);
        controller = Robolectric.buildActivity(EgyKoi1.class).setup();
        // Runs main-looper tasks posted during setup before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    public static EgyKoi1 start() {
        return start(new PlayStoreBillingStandIn());
    }

    /** Runs the main looper until done holds, for work that a worker thread hands back to it. */
    public static void idleUntil(BooleanSupplier done) {
        // Polls every 10 ms for up to 10 seconds; the final assert fails the test if done never
        // becomes true.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
