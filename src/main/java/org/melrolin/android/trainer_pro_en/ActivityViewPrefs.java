/*
 * Keeps the verb data's tenses, tense names and translation languages in static fields set by
 * InitPreferences. GetPreferences writes every default and switches on each tense that has no
 * stored value. onCreate fills the translation list and adds one checkbox per tense. onCreate
 * reads these fields without a null check, so they must be set before this screen opens.
 */
package org.melrolin.android.trainer_pro_en;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Map;

import org.melrolin.android.base.PreferenceHelper;

/**
 * The preferences screen of res/xml/preferences.xml, with the translation languages and the verb
 * table's tenses ("View:Tenses:" and the tag, on by default) taken from the verb data.
 */
public class ActivityViewPrefs extends PreferenceActivity
{
    private static List<String> sTenses;
    private static Map<String, String> sTenseNames;
    private static List<String> sImportantVerbs;
    private static String[] sLanguages;

    // called once the verb data is loaded
    static void InitPreferences(List<String> tenses, Map<String, String> tenseNames,
                                List<String> importantVerbs, String[] languages)
    {
        sTenses = tenses;
        sTenseNames = tenseNames;
        sImportantVerbs = importantVerbs;
        sLanguages = languages;
    }

    // the preferences with their defaults written, those of the tenses once the data is loaded
    static PreferenceHelper GetPreferences(Context context)
    {
        PreferenceHelper prefs = new PreferenceHelper(context);
        prefs.MaybeInitPrefs();
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        // Before the verb data is loaded there are no tense keys to default; a later call fills
        // them in.
        if (sTenses != null) {
            for (String tense : sTenses) {
                // Only missing keys are written, so a tense the user switched off stays off.
                if (!shared.contains("View:Tenses:" + tense)) {
                    prefs.setBooleanPreference("View:Tenses:" + tense, true);
                }
            }
        }
        return prefs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Glue.GetSingleton(null, this);
        // Defaults, tenses included, are written before the screen binds to stored values, so each
        // new tense checkbox starts checked.
        GetPreferences(this);
        addPreferencesFromResource(R.xml.preferences);

        ListPreference languages = (ListPreference) findPreference("Verb:Language:Translation");
        // Entries and values are the same strings, so the stored value is exactly the string
        // shown.
        languages.setEntries(sLanguages);
        languages.setEntryValues(sLanguages);

        PreferenceCategory tenses = (PreferenceCategory) findPreference("View:Tenses");
        for (String tense : sTenses) {
            CheckBoxPreference box = new CheckBoxPreference(this);
            // The key matches the one GetPreferences defaults, so the box shows that stored value.
            box.setKey("View:Tenses:" + tense);
            box.setTitle(sTenseNames.get(tense));
            tenses.addPreference(box);
        }
    }
}
