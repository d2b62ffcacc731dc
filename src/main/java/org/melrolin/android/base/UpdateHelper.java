package org.melrolin.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.logging.Logger;

/**
 * Launching, storage and the update info. The update info is a text file of "key=value" lines
 * (preference keys and their values) at the address in "Update:Misc:Url"; its
 * "Update:Misc:LatestVersion" and "Update:Misc:MinimumVersion" are version codes.
 */
public class UpdateHelper
{
    private static Logger logger = Logger.getLogger("trainer");

    public static String getPhoneLanguage(Context context)
    {
        return Locale.getDefault().getLanguage();
    }

    // the app's folder on external storage
    public static String appStorageDir(Context context)
    {
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    // the full build's package names hold "_pro"
    public static boolean appIsDemoVersion(Context context)
    {
        return !context.getPackageName().contains("_pro");
    }

    public static void launchUrlApp(Activity activity, String url)
    {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            logger.severe("no app for url " + url);
        }
    }

    // starts the activity of that class name in this package with type as the intent's type
    public static void launchActivityWithType(Activity activity, String name, String type)
    {
        String packageName = activity.getPackageName();
        activity.startActivity(new Intent()
                               .setClassName(packageName, packageName + "." + name)
                               .setType(type));
    }

    /**
     * Fetches the update info on a thread of its own and stores its values in the preferences;
     * without force at most once a day. Returns the thread, or null when nothing is fetched.
     */
    public static Thread refreshUpdateInfoBackground(Activity activity, final PreferenceHelper prefs,
                                                     boolean force)
    {
        final String today = String.valueOf(FlashCardSet.Now());
        if (!force && today.equals(prefs.getStringPreference("Update:Misc:LastCheck"))) {
            return null;
        }
        final String url = prefs.getStringPreference("Update:Misc:Url");
        Thread thread = new Thread() {
            public void run() {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            new URL(url).openStream(), StandardCharsets.UTF_8));
                    for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                        int eq = line.indexOf('=');
                        if (!line.startsWith("#") && eq > 0) {
                            prefs.setStringPreference(line.substring(0, eq), line.substring(eq + 1));
                        }
                    }
                    reader.close();
                    prefs.setStringPreference("Update:Misc:LastCheck", today);
                } catch (Exception e) {
                    logger.warning("cannot fetch update info from " + url + ": " + e);
                }
            }
        };
        thread.start();
        return thread;
    }

    /**
     * From the stored update info: when this version is below the minimum it has expired, the
     * expired message shows, its OK ends the activity and true is returned; when a newer version
     * exists the update notice shows.
     */
    public static boolean startupChecks(final Activity activity, PreferenceHelper prefs,
                                        String updateText, String expiredText, String okText)
    {
        int version = 0;
        try {
            version = activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            logger.severe("no package info " + e);
        }
        if (version < prefs.getPreferenceInt("Update:Misc:MinimumVersion")) {
            new AlertDialog.Builder(activity)
                .setMessage(expiredText)
                .setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
            return true;
        }
        if (version < prefs.getPreferenceInt("Update:Misc:LatestVersion")) {
            new AlertDialog.Builder(activity)
                .setMessage(updateText)
                .setPositiveButton(okText, null)
                .show();
        }
        return false;
    }
}
