/*
 * Tests TwitterHelper.getTwitterAccountInfo against accounts added to Robolectric's shadow
 * AccountManager. An account whose type lacks "twitter" gives null. The type
 * "com.Twitter.android.auth.login" is expected to match, so the match ignores case and needs only
 * part of the type.
 */
package nl.ixdavia.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccountManager;

@RunWith(RobolectricTestRunner.class)
public class TwitterHelperTest {

    @Test
    public void findsTheFirstAccountWhoseTypeHoldsTwitter() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAccountManager accounts = shadowOf(AccountManager.get(context));
        accounts.addAccount(new Account("reader@example.org", "com.google"));
        assertNull(TwitterHelper.getTwitterAccountInfo(context));

        Account first = new Account("reader", "com.Twitter.android.auth.login");
        accounts.addAccount(first);
        // A second matching account is added after the first, which proves that the earliest added
        // match is returned.
        accounts.addAccount(new Account("other", "twitter"));
        assertEquals(first, TwitterHelper.getTwitterAccountInfo(context));
    }
}
