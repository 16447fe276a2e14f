package ch.blick.shared.utils;

import android.content.Context;
import android.os.Environment;

import ch.blick.shared.Config;

public class URLConstants {

    public static final String EXTERNAL_CACHE_DIR;

    public static final String HTTPS_PREFIX             = "https://";
    public static final String HTTP_PREFIX              = "http://";
    public static final String ASSETS_PREFIX            = "file:///android_asset/";
    public static final String FILE_PREFIX              = "file://";
    public static final String BLICKNEWS_PREFIX         = "blicknews://";
    public static final String JS_PREFIX                = "javascript://";
    public static final String ASSETS_ROOT              = "file:///android_asset/www/";
    public static final String CHARSET_CONTENT_TYPE     = "charset=";
    public static final String HTTP_URL_SCHEME          = "http://";
    public static final String HTTPS_URL_SCHEME         = "https://";
    public static final String HTTP_INDEX               = "index.html";
    public static final String DRAWER_URLSHORTCUT       = "sidebar/menu";
    public static final String MAINVIEW_URLSHORTCUT     = "seite";

    public static final String PACKAGE_NAME = "ch.blick.shared";

    public static String MAIN_ROOT;

    static
    {
        // Built once, when the class loads, from the external storage root followed by this
        // package's cache folder.
        EXTERNAL_CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + PACKAGE_NAME + "/cache/";
        MAIN_ROOT = null;
    }

    public static String getDrawerUrl(Context ctx)
    {
        // The first call decides the root; later calls reuse it.
        if (MAIN_ROOT == null)
            setUrlProfile(ctx);
        // The page route comes after the hash, for example index.html#/sidebar/menu.
        return MAIN_ROOT + HTTP_INDEX + "#/" + DRAWER_URLSHORTCUT;
    }

    public static String getMainViewUrl(Context ctx)
    {
        if (MAIN_ROOT == null)
            setUrlProfile(ctx);
        return MAIN_ROOT + HTTP_INDEX;
    }

    private static void setUrlProfile(Context ctx)
    {
        // SERVER mode loads the app from the HTTP host in Config.LOCAL_HOST. Every other mode
        // loads the bundled assets.
        switch (Config.MODE)
        {
            case SERVER:
                MAIN_ROOT = HTTP_PREFIX + Config.LOCAL_HOST + "/";
                break;
            case RELEASE:
                MAIN_ROOT = ASSETS_ROOT;
                break;
            default:
                MAIN_ROOT = ASSETS_ROOT;
        }
    }
}
