/*
 * Decides whether to ask the user to rate the app, using a launch count and a first-launch date
 * kept in the "AppRating" preferences. showRateDialogIfNeeded first runs onStart, which reads the
 * opt-out flag and, unless the user opted out, records this launch and copies the stored values
 * into static fields. shouldShowRateDialog checks those fields against the day and launch
 * thresholds from Config, and if both are met the dialog is posted 5000 ms later. The dialog's
 * buttons close the loop: Yes opens the store and opts out, No opts out, and Later or cancel erase
 * the date and count so counting starts again.
 */
package ch.blick.shared.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import ch.blick.shared.Config;
import ch.blick.shared.R;

import java.util.Date;

public class AppRating {
    private static final String TAG = AppRating.class.getSimpleName();
    private static final String PREF_NAME = "AppRating";
    private static final String KEY_INSTALL_DATE = "apprating_install_date";
    private static final String KEY_LAUNCH_TIMES = "apprating_launch_times";
    private static final String KEY_OPT_OUT = "apprating_opt_out";
    private static final String KEY_USE_REMINDER = "apprating_use_reminder";

	/**
	 * Delay in milliseconds between the check in showRateDialogIfNeeded and the dialog appearing.
	 */
	public static final int APPRATING_WAITING_TIME = 5000;
    private static final int MAX_LAUNCH_TIMES = Config.APP_RATING_INITIAL_MAX_LAUNCH_TIMES;

    /**
     * These statics hold the values read by the last onStart, and shouldShowRateDialog reads only
     * them, so onStart must run before each check.
     */
    private static Date mInstallDate = new Date();
    private static int mLaunchTimes = 0;
    /**
     * Boxed so that null can mean "not loaded yet", which the check in onStart relies on.
     */
    private static Boolean mOptOut;
    private static boolean mUseReminder;
    /**
     * One dialog shared by all callers; showRateDialog, isActive and closeDialog all act on this
     * instance.
     */
    private static AlertDialog dialog;

    /***************************/
    /*   Activity LifeTime     */
    /***************************/

    private static void onStart(Context context) {
        if(mOptOut == null)
            mOptOut = !context.getResources().getBoolean(R.bool.app_rating_enabled);
        
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        // A stored opt-out value wins; when none is stored yet, the default is the inverse of the
        // app_rating_enabled resource, so turning that resource off opts users out until setOptOut
        // writes a value.
        mOptOut = pref.getBoolean(KEY_OPT_OUT, !context.getResources().getBoolean(R.bool.app_rating_enabled));
        if (!mOptOut) {
            // Launches are only counted while not opted out, so nothing is recorded after the user
            // picks Yes or No.
            initPreferences(pref);
            // Read back after initPreferences has committed, so the date and count already include
            // the current launch.
            mInstallDate = new Date(pref.getLong(KEY_INSTALL_DATE, 0));
            mLaunchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
            mUseReminder = pref.getBoolean(KEY_USE_REMINDER, false);

            printStatus(context);
        }
    }

    private static void initPreferences(SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();

        // If it is the first launch, save the date in shared preference.
        if (pref.getLong(KEY_INSTALL_DATE, 0) == 0L) {
            Date now = new Date();
            editor.putLong(KEY_INSTALL_DATE, now.getTime());
            log("First install: " + now.toString());
        }

        // Increment launch times
        int launchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
        // For example a stored count of 2 becomes 3; after a Later reset the absent key reads as 0
        // and becomes 1.
        launchTimes++;
        editor.putInt(KEY_LAUNCH_TIMES, launchTimes);
        log("Launch times; " + launchTimes);

        editor.commit();
    }

    /***************************/
    /*       Show Rate         */
    /***************************/

    /**
     * If it's necessary, show the dialog
     * @param context
     */
    public static void showRateDialogIfNeeded(final Context context) {
        onStart(context);

        if (shouldShowRateDialog()) {
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one, such as the main thread, and the dialog is shown there.
            Handler delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRateDialog(context);
                }
            }, APPRATING_WAITING_TIME);
        }
    }

    private static boolean shouldShowRateDialog() {
        boolean result = false;

        if (!mOptOut) {
            // at least 5 days since install
            boolean show = (new Date().getTime() - mInstallDate.getTime() >= 24 * Config.APP_RATING_INSTALL_DAYS * 60 * 60 * 1000);
            // This is a lower bound: the dialog needs at least MAX_LAUNCH_TIMES counted launches.
            boolean minlaunches = (mLaunchTimes >= MAX_LAUNCH_TIMES);

            log("Install days; " + Config.APP_RATING_INSTALL_DAYS);
            log("show & minlaunches?:" + show + " & " + minlaunches);

            // Both conditions must hold, so ten launches within two days still wait for the day
            // threshold.
            if (show && minlaunches) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Show the rate dialog
     * @param context
     */
    public static void showRateDialog(final Context context) {
        // A dialog still showing is reused; otherwise it is built anew with this caller's context.
        if (dialog == null || !dialog.isShowing())
            dialog = AppRating.createDialog(context);

        dialog.show();
    }

    private static AlertDialog createDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.apprating_dialog_title);
        builder.setMessage(R.string.apprating_dialog_message);

        // Button; Yes
        builder.setPositiveButton(R.string.apprating_dialog_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The market scheme targets the Play Store app; when no activity
                            // handles it, ActivityNotFoundException sends the user to the web
                            // store page for the same rating_id instead.
                            context.startActivity(new Intent(
                                    Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                    + context.getString(R.string.rating_id))));
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(
                                    Intent.ACTION_VIEW, Uri
                                    .parse("http://play.google.com/store/apps/details?id="
                                            + context.getString(R.string.rating_id))));
                        }
                        // Opting out after opening the store stops further prompts; the static
                        // flag picks this up on the next onStart.
                        setOptOut(context, true);
                    }
                });

        // Button; Later
        builder.setNeutralButton(R.string.apprating_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Later erases the date and count, so both thresholds must be reached
                        // again starting from the next launch.
                        clearSharedPreferences(context);

                    }
                });

        // Button; No
        builder.setNegativeButton(R.string.apprating_dialog_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setOptOut(context, true);
                    }
                });

        // Dismissing with back or a touch outside is treated the same as Later.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                clearSharedPreferences(context);
            }
        });

        return builder.create();
    }

    /******************************/
    /*      Shared Preference     */
    /******************************/

    private static void clearSharedPreferences(Context context) {
        // The keys are removed rather than set to zero, so initPreferences treats the next launch
        // as a first launch and stores a new date.
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(KEY_INSTALL_DATE);
        editor.remove(KEY_LAUNCH_TIMES);
        editor.putBoolean(KEY_USE_REMINDER, true);
        
        editor.commit();
    }

    private static void setOptOut(final Context context, boolean optOut) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        SharedPreferences.Editor editor = pref.edit();
        // Only the stored value changes; the static mOptOut is refreshed from it on the next
        // onStart.
        editor.putBoolean(KEY_OPT_OUT, optOut);
        editor.commit();
    }

    /******************************/
    /*           Utils            */
    /******************************/

    private static void printStatus(final Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);

        log("*** AppRating Status ***");
        log("Install Date: " + new Date(pref.getLong(KEY_INSTALL_DATE, 0)));
        log("Launch Times: " + pref.getInt(KEY_LAUNCH_TIMES, 0));
        log("Opt out: " + pref.getBoolean(KEY_OPT_OUT, false));
    }
    
    private static void log(final String message) {
        // Verbose logging happens only in builds where Config.RELEASE is false.
        if(!Config.RELEASE)
            Log.v(TAG, "APP: " + message);
    }

    /******************************
     *        Dialog State        *
     ******************************/

    public static boolean isActive() {
        // False until showRateDialog has created the dialog at least once.
        return dialog != null && dialog.isShowing();
    }

    public static void closeDialog(Context ctx) {
        // Resets the counters like Later, then hides the shared dialog; it relies on
        // showRateDialog having already created that dialog, for example when isActive returns
        // true.
        clearSharedPreferences(ctx);
        dialog.hide();
    }
}
