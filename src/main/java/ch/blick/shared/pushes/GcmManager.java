package ch.blick.shared.pushes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.plugin.gcm.PushPlugin;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles GCM registration and hands the registration ID to the JavaScript layer through
 * PushPlugin. All state is static and shared by the whole process.
 */
@SuppressWarnings("deprecation")
public class GcmManager
{

    public static final String GCM_MESSAGE      = "subtitle";
    public static final String GCM_TITLE        = "title";
    public static final String GCM_ARTICLE_ID   = "articleId";
    // Constants for GCM
    static final String PREF_GCM_MODULE         = "prefs.gcm";
    static final       String GCM_REG_ID        = "regId";
    static final       String GCM_APP_VERSION   = "appVersion";
    private static final String TAG = GcmManager.class.getSimpleName();
    // -1 marks the version as not yet loaded
    private static int appVersion = -1;
    private static String registrationId;

    /**
     * Stores the ID together with the version code it was obtained under, so a later version
     * change can be told apart.
     */
    private void storeRegistrationId(Context context, String regId)
    {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GCM_REG_ID, regId);
        editor.putInt(GCM_APP_VERSION, appVersion);
        // commit() writes synchronously, so both values are stored when this returns.
        editor.commit();
    }

    /**
     * @return the cached app version code, read from the context on first use
     */
    private static int getAppVersion(Context context)
    {
        // -1 means not loaded. If the lookup returns -1 (null context), the cache stays empty and
        // the next call tries again. A result of 0 is cached for good.
        return appVersion > -1 ? appVersion : (appVersion = getAppVersionFromContext(context));
    }

    /**
     * @return -1 if ctx is null, 0 if the package is unknown, else app version code
     * <p>
     * This method should never fail or throw exceptions
     */
    private static int getAppVersionFromContext(Context ctx)
    {
        int version = 0;
        try
        {
            PackageManager pm = ctx != null ? ctx.getPackageManager() : null;
            String pkgName = ctx != null ? ctx.getPackageName() : null;
            PackageInfo packageInfo = null;
            // found stays -1 when the context, package name or PackageManager is missing. It
            // becomes 0 when no PackageInfo is returned.
            int found = -1;
            if (pkgName != null && pm != null)
            {
                packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
                found = packageInfo != null ? packageInfo.versionCode : 0;
            }
            // On NameNotFoundException this line is skipped and version keeps its initial 0.
            version = found;
        } catch (PackageManager.NameNotFoundException e)
        {
        }
        return version;
    }

    private SharedPreferences getGCMPreferences(Context context)
    {
        return context.getSharedPreferences(PREF_GCM_MODULE, Context.MODE_PRIVATE);
    }

    /**
     * Unregisters from GCM.
     *
     * @param ctx application's context.
     * @throws IOException
     */
    public static void unregister(Context ctx) throws IOException
    {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ctx);
        gcm.unregister();
        // If unregister() throws, the cached ID is left unchanged.
        registrationId = "";
    }

    /**
     * Registers to given sender id.
     *
     * @param ctx application's context.
     * @param senderID sender id.
     * @throws IOException
     */
    public static String register(Context ctx, String senderID) throws IOException
    {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(ctx);
        // register() is a blocking network call. On IOException neither registrationId nor the
        // JavaScript side is updated.
        registrationId = gcm.register(new String[]{senderID});
        GcmManager.onRegistered(registrationId);
        return registrationId;
    }

    /**
     * Passes the registration ID to the JavaScript application as a "registered" event.
     */
    public static void onRegistered(String regId)
    {
        Log.v(TAG, "onRegistered: " + regId);
        JSONObject json;

        try
        {
            // The payload is {"event":"registered","regid":<id>}.
            json = new JSONObject().put("event", "registered");
            json.put("regid", regId);

            Log.v(TAG, "onRegistered: " + json.toString());

            // Send this JSON data to the JavaScript application; EVENT is the msg type,
            // in this case the registration ID
            PushPlugin.sendJavascript(json);
        } catch (JSONException e)
        {
            // No message to the user is sent, JSON failed
            Log.e(TAG, "onRegistered: JSON exception");
        }
    }
}
