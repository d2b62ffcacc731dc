package org.melrolin.android.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;

import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The app's shared preferences. Their defaults come from the app's res/xml/preferences.xml; a key
 * without a value reads as "", false or 0.
 */
public class PreferenceHelper
{
    // a house ad: the link, its text and its colour as six hex digits
    public static class AdInfo
    {
        public String url, text, color;
    }

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final Random mGenerator = new Random();

    public PreferenceHelper(Context context)
    {
        mContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // writes the defaults of the keys that have no value
    public void MaybeInitPrefs()
    {
        int id = mContext.getResources().getIdentifier("preferences", "xml", mContext.getPackageName());
        PreferenceManager.setDefaultValues(mContext, id, true);
    }

    public void resetAllPreferences()
    {
        mPrefs.edit().clear().commit();
        MaybeInitPrefs();
    }

    @JavascriptInterface
    public String getStringPreference(String key)
    {
        return mPrefs.getString(key, "");
    }

    @JavascriptInterface
    public boolean getPreferenceBool(String key)
    {
        return mPrefs.getBoolean(key, false);
    }

    // an int kept as a string, as list and text preferences keep it
    @JavascriptInterface
    public int getPreferenceInt(String key)
    {
        return Integer.parseInt(mPrefs.getString(key, "0"));
    }

    // the names after prefix of the boolean preferences with that prefix that are on
    public Set<String> getStringPreferenceSet(String prefix)
    {
        Set<String> set = new HashSet<String>();
        for (Map.Entry<String, ?> e : mPrefs.getAll().entrySet()) {
            if (e.getKey().startsWith(prefix) && Boolean.TRUE.equals(e.getValue())) {
                set.add(e.getKey().substring(prefix.length()));
            }
        }
        return set;
    }

    @JavascriptInterface
    public void setBooleanPreference(String key, boolean value)
    {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    @JavascriptInterface
    public void setStringPreference(String key, String value)
    {
        mPrefs.edit().putString(key, value).apply();
    }

    /**
     * Picks one of the house ads kept in "Ad:Misc:Url", "Ad:Misc:Text" and "Ad:Misc:Color", each
     * a list of entries separated by '@', the update info's ads.
     */
    public AdInfo GetRandomAd()
    {
        String[] urls = getStringPreference("Ad:Misc:Url").split("@");
        int i = mGenerator.nextInt(urls.length);
        AdInfo ad = new AdInfo();
        ad.url = urls[i];
        ad.text = getStringPreference("Ad:Misc:Text").split("@")[i];
        ad.color = getStringPreference("Ad:Misc:Color").split("@")[i];
        return ad;
    }
}
