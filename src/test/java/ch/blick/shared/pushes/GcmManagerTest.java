/*
 * Checks that GcmManager.register returns an id and logs it under the tag PushPlugin as a
 * registered event meant for the page's JavaScript. It also checks that unregister makes the next
 * registration return a different id, and that a refused registration throws IOException and logs
 * nothing.
 */
package ch.blick.shared.pushes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GcmManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void registerHandsThePageTheIdAndUnregisterClearsIt() throws Exception {
        String id = GcmManager.register(context, "123456789");

        assertEquals("sendJavascript: {\"event\":\"registered\",\"regid\":\"" + id + "\"}",
                ShadowLog.getLogsForTag("PushPlugin").get(0).msg);
        GcmManager.unregister(context);
        assertNotEquals(id, GcmManager.register(context, "123456789"));
    }

    @Test
    public void refusedRegistrationHandsThePageNothing() {
        // An empty sender id is refused with an IOException.
        assertThrows(IOException.class, () -> GcmManager.register(context, ""));
        assertTrue(ShadowLog.getLogsForTag("PushPlugin").isEmpty());
    }
}
