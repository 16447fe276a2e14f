/*
 * Sends an install-referrer broadcast through the Robolectric application. It checks that exactly
 * one receiver, the dispatching one, is registered for that action. It then checks that the
 * referrer reaches both campaign tracking and conversion tracking, and that each logs it under its
 * own tag.
 */
package ch.blick.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DispatchingInstallRefReceiverTest {

    @Test
    public void installReferrerReachesAnalyticsAndConversionTracking() {
        Application app = RuntimeEnvironment.getApplication();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");

        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(referrer);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof DispatchingInstallRefReceiver);

        app.sendBroadcast(referrer);
        // Broadcasts are delivered on the main looper, so the looper must run before the log lines
        // exist.
        shadowOf(Looper.getMainLooper()).idle();

        // Both log lines carry the referrer extra unchanged, each behind its own prefix.
        assertEquals("Campaign referrer: utm_source=test", ShadowLog.getLogsForTag("CampaignTrackingReceiver").get(0).msg);
        assertEquals("Conversion referrer: utm_source=test", ShadowLog.getLogsForTag("InstallReceiver").get(0).msg);
    }
}
