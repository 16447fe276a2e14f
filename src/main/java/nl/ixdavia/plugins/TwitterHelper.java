/*
 * Finds the first device account whose type contains "twitter", ignoring case, and returns it, or
 * null when no account matches.
 */
package nl.ixdavia.plugins;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class TwitterHelper {

  public static Account getTwitterAccountInfo(Context context) {
    final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    final Account[] accounts = accountManager.getAccounts();
    final Locale locale = Locale.getDefault();

    Account twitterAccount = null;
    for (Account account : accounts) {
      if (account == null || TextUtils.isEmpty(account.type)) {
        continue;
      }
      // Null accounts and empty types are skipped; lowercasing with the default locale lets a type
      // such as "com.Twitter.android" match.
      if (!account.type.toLowerCase(locale).contains("twitter")) {
        continue;
      }

      // the first matching account is used
      if (twitterAccount != null) {
        break;
      }

      twitterAccount = account;
    }

    return twitterAccount;
  }
}
