/*
 * Builds the about screen's texts and URLs: a block of app, phone, system and language details, a
 * store link for this package, a feedback email URL whose body carries that block, and a
 * share-by-mail URL carrying the store link. The email address comes from the preference
 * "Debug:Misc:UrlEmail".
 */
package org.melrolin.android.base;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * The about screen's texts and links, shared by the screens that offer them.
 */
public class BaseActivityAbout
{
    // app name, version, phone and system
    public static String GetStandardInfo(PreferenceHelper prefs, Activity activity)
    {
        String version = "";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // The version reads as name then code, e.g. "1.2 (12)".
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // When the package can't be found, the exception text takes the version's place in the
            // info.
            version = e.toString();
        }
        return "App: " + activity.getApplicationInfo().loadLabel(activity.getPackageManager())
            + " " + version
            + "\nPhone: " + Build.MANUFACTURER + " " + Build.MODEL
            + "\nSystem: Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
            + "\nLanguage: " + UpdateHelper.getPhoneLanguage(activity) + "\n";
    }

    public static String MakeMarketUrl(Activity activity)
    {
        return "market://details?id=" + activity.getPackageName();
    }

    public static String MakeEmailUrl(PreferenceHelper prefs, Activity activity, String subject)
    {
        String info = GetStandardInfo(prefs, activity);

        final String s = "YOUR MESSAGE HERE\n\n"
                + "[Press back-button to cancel this email]\n\n"
                + "DO NOT DELETE INFO BELOW:\n\n" + info
                + "\n[Press back-button to cancel this email]\n";

        String emailURL = prefs.getStringPreference("Debug:Misc:UrlEmail");
        // Subject and body are percent-encoded, so the newlines and any '&' in them stay inside
        // their query parameters.
        emailURL += "?subject=" + Uri.encode(subject, "UTF-8");
        emailURL += "&body=" + Uri.encode(s, "UTF-8");
        return emailURL;
    }

    public static String MakeTellUrl(PreferenceHelper prefs, Activity activity, String subject)
    {
        String marketUrl = MakeMarketUrl(activity);
        // The recipient is left empty; only subject and body are set.
        return "mailto:?subject=" + Uri.encode(subject, "UTF-8")
                + "&body="
                + Uri.encode("Found this great app for my android phone\n"
                        + "link: " + marketUrl);
    }
}
