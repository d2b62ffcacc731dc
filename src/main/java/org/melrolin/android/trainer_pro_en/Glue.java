/*
 * Glue keeps one shared instance that loads a VerbDatabase from two raw resources, wraps it in a
 * VerbRenderer and holds the app, resource and translation language settings. Flashcards are
 * identified by "verb,tense,pronoun" ids: RenderedCard turns one id into HTML and spoken text for
 * a card's front, back and show-answer page. BitFlags turns a drill's ids into boolean selections
 * over verbs, tenses and pronouns, passes them to and from the selector activities as Intent
 * extras, and expands selections back into ids. CreateSampleDrills drives BitFlags to build the
 * drills described in a string resource and save them. TTS helpers are kept per language in a
 * caller-owned map that StartTts fills and StopTts empties.
 */
package org.melrolin.android.trainer_pro_en;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.melrolin.android.base.FlashCardItem;
import org.melrolin.android.base.FlashCardSet;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.TtsHelper;
import org.melrolin.android.base.UpdateHelper;
import org.melrolin.android.verbs.VerbDatabase;
import org.melrolin.android.verbs.VerbRenderer;

public class Glue
{
    /**
     * The order of steps matters: the renderer needs mDb, mTranslationLanguages comes from mDb,
     * InitPreferences calls AllTranslationLanguages, which reads mTranslationLanguages, and the
     * title array needs the renderer.
     */
    Glue(Runnable runOnVerbsProgress, Context context)
    {
        mAppLanguage = context.getString(R.string.language);
        mPhoneLanguage = UpdateHelper.getPhoneLanguage(context);
        mResourceLanguage = context.getString(R.string.resource_language);
        mStorageDir = UpdateHelper.appStorageDir(context);
        // The progress runnable is handed straight to the database; Glue itself never calls it.
        mDb = new VerbDatabase(context.getResources().openRawResource(R.raw.str),
                               context.getResources().openRawResource(R.raw.vf),
                               runOnVerbsProgress);
        mRenderer = new VerbRenderer(mDb, context.getString(R.string.language));
        mTranslationLanguages = mDb.getTranslationLanguages();
        mIsDemo = UpdateHelper.appIsDemoVersion(context);

        // Must run after mTranslationLanguages is assigned, because AllTranslationLanguages
        // iterates that set.
        ActivityViewPrefs.InitPreferences(mRenderer.getTenseList(),
                                          mRenderer.nameTenseLongMap(),
                                          mRenderer.getImportantVerbs(),
                                          AllTranslationLanguages());

        mRenderer.getAllInfinitiveNamesSorted();
        mVerbTitles = MakeTitleArray();
    }

    /**
     * Builds one display title per verb, in the order of getAllInfinitiveNamesSorted, so titles[i]
     * lines up with BitFlags.mVerbNames[i] and with mVerbFlags when both are passed to the verb
     * selector.
     */
    String [] MakeTitleArray()
    {
        String [] verbList = mRenderer.getAllInfinitiveNamesSorted();
        String [] titles = new String[verbList.length];
        StringBuilder sb = new StringBuilder(100);
        for(int i = 0; i < verbList.length; ++i)
        {
            // The builder is reused across verbs, so it is emptied before each renderTitle call;
            // otherwise each title would carry all earlier ones.
            sb.setLength(0);
            int verbId = mRenderer.GetVerbId(verbList[i]);
            mRenderer.renderTitle(sb, verbId, "",  true,  true,  false, false);
            titles[i] = sb.toString();
        }
        return titles;
    }

    /**
     * Produces translations in the same sorted verb order as MakeTitleArray, so the result can be
     * sent as the selector's "secondary" column next to the titles.
     */
    String [] MakeTranslationArray(String trlang)
    {
        String [] verbList = mRenderer.getAllInfinitiveNamesSorted();
        String [] titles = new String[verbList.length];
        for(int i = 0; i < verbList.length; ++i)
        {
            int verbId = mRenderer.GetVerbId(verbList[i]);
            titles[i] = mRenderer.renderTranslation(verbId, trlang);
        }
        return titles;
    }

    // return translation array
    // cache result and just return if already computed
    String [] GetTranslationArray(String trlang)
    {
        // The cache is keyed by the exact language string; an empty translation array is cached
        // too, so each language is computed at most once per Glue.
        String [] a = mVerbTranslations.get(trlang);
        if(a == null)
        {
            a = MakeTranslationArray(trlang);
            mVerbTranslations.put(trlang, a);
        }
        return mVerbTranslations.get(trlang);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // HELPER FUNCTIONS
    ////////////////////////////////////////////////////////////////////////////////

    // used for verb list, translation list, etc
    String TranslationLanguage(PreferenceHelper pref)
    {
        // The stored value "auto" means the resource language; for example "auto" with resource
        // language "es" gives "es". Any other value, even one the database lacks, is returned
        // unchanged.
        String l = pref.getStringPreference("Verb:Language:Translation");
        return l.equals("auto") ? mResourceLanguage : l;
    }

    String []
    AllTranslationLanguages()
    {
        // Slot 0 is always "auto", followed by the database languages in the set's iteration
        // order; for example {en, de} gives a three-element array beginning with "auto".
        String [] langs = new String[1 + mTranslationLanguages.size()];
        langs[0] = "auto";
        int i = 1;
        for (String s : mTranslationLanguages)
            langs[i++] = s;
        return langs;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // TTS
    ////////////////////////////////////////////////////////////////////////////////

    public void
    StartTts(final Map<String, TtsHelper> ttsOut,
             final PreferenceHelper prefs,
             final String dontSpeakKey,
             final Context context)
    {
        // Helpers are made only when the preference under dontSpeakKey is true; the
        // DisableCallback below sets it false, so later calls make no new helpers.
        boolean speak = prefs.getPreferenceBool(dontSpeakKey);

        // When both languages are equal the map keeps one entry, and one helper is made.
        if (speak)
            for(String lang : new String[]{mAppLanguage, TranslationLanguage(prefs)})
                if(!ttsOut.containsKey(lang))
                    ttsOut.put(lang, 
                        new TtsHelper(context, lang,
                            context.getString(R.string.button_tts_disable),
                            context.getString(R.string.button_ok),
                            context.getString(R.string.button_tts_install),
                            context.getString(R.string.error_tts_init))
                        {
                            // Turning the preference off leaves the helpers already in ttsOut
                            // alone; they stay until StopTts shuts them down.
                            public void
                            DisableCallback()
                            {
                                prefs.setBooleanPreference(dontSpeakKey, false);
                            };
                        });
    }

    /**
     * Shuts down every helper and then clears the map, so the next StartTts, which skips languages
     * already present, builds fresh helpers.
     */
    public void
    StopTts(Map<String, TtsHelper> ttsMap)
    {
        for(TtsHelper tts : ttsMap.values())
            tts.Shutdown();
        ttsMap.clear();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ALERTS
    ////////////////////////////////////////////////////////////////////////////////

    public static void
    AlertExit(final Activity activity, int resString)
    {
        // Both strings are read up front; the OK handler closes the dialog and finishes the
        // activity, so this alert always ends the screen that showed it.
        final String okString = activity.getString(R.string.button_ok);
        final String msgString = activity.getString(resString);

        DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                activity.finish();
            }
        };
        new AlertDialog.Builder(activity)
            .setMessage(msgString)
            .setPositiveButton(okString, onOk)
            .show();
    }

    public static void
    Alert(Context context, int resId, String optStr)
    {
        final String okString = context.getString(R.string.button_ok);
        String msg = context.getString(resId);
        // The resource text is used as a format string only when optStr is given; for example
        // "Cannot read %s" with "a.txt" shows "Cannot read a.txt". With null the text is shown as
        // is.
        if(optStr != null)
            msg = String.format(msg, optStr);

        new AlertDialog.Builder(context)
            .setMessage(msg)
            .setPositiveButton(okString, null)
            .show();
    }

    ////////////////////////////////////////////////////////////////////////////////
    // FLASHCARD DRILL OBJECTS
    ////////////////////////////////////////////////////////////////////////////////

    static Logger logger = Logger.getLogger("trainer");

    // Builds the drills listed in R.string.drill_sets and writes them to disk.
    // Each entry is "verbs|tenses|title" with an optional fourth "demo" part.
    public void
    CreateSampleDrills(Activity activity)
    {
        logger.info("create sample drills");
        // Entries are separated by ";" and parts within an entry by "|". The pipe is written as
        // the class [|] because a bare "|" is regex alternation.
        String [] drcs = activity.getString(R.string.drill_sets).split(";");
        for(int i= 0; i < drcs.length; ++i)
        {
            String [] drc = drcs[i].split("[|]");
            // Entries with fewer than three or more than four parts are skipped without a log
            // line.
            if(drc.length != 3 && drc.length != 4)
                continue;

            // A four-part entry is kept only when "fourth part is demo" equals mIsDemo:
            // "v|t|title|demo" appears only in demo builds, while any other fourth word appears
            // only in full builds. Three-part entries are always kept.
            if(drc.length == 4 && drc[3].equals("demo") != mIsDemo)
                continue;

            // Spaces and newlines are removed from the verb and tense specifiers so the resource
            // can be wrapped freely; the title keeps its spacing.
            String verbs = drc[0].replaceAll("[ \\n]", "");
            String tenses = drc[1].replaceAll("[ \\n]", "");
            String title = drc[2];

            logger.info("creating " + title + " " + verbs + " " + tenses);
            FlashCardSet drill = new FlashCardSet();

            // The new drill has no cards yet; the Set* calls below fill in every flag array that
            // GenerateIds reads.
            BitFlags bf = new BitFlags(drill);

            List<String> verbList;

            drill.SetTitle(title);

            // The prefix lengths 12 and 6 cut off "conjugation:" and "label:", so "label:common"
            // queries label "common". Because "all" is tested with startsWith, any specifier
            // starting with those letters selects every verb.
            if(verbs.startsWith("conjugation:"))
                verbList = mRenderer.getVerbsMatchingConjugation(verbs.substring(12));
            else if(verbs.startsWith("label:"))
                verbList = mRenderer.getVerbsMatchingLabel(verbs.substring(6));
            else if(verbs.startsWith("all"))
                verbList = Arrays.asList(mRenderer.getAllInfinitiveNamesSorted());
            else
            {
                logger.severe("bad verb specifier");
                // An unknown specifier gives an empty verb set, so GenerateIds returns no ids for
                // this drill.
                verbList = new ArrayList<String>();
            }
            bf.SetVerbs(new HashSet<String>(verbList));

            /////////////////////////// TENSES 
            
            Set<String> tenseSet;
            // "basic" expands to the per-language list from GetBasicTenses. Otherwise the comma
            // list is used, and names not in mTenseTags are dropped by MakeFlags; in demo builds
            // that tag list holds only the basic tenses and Translation.
            if(tenses.equals("basic"))
                tenseSet = new HashSet<String>(bf.GetBasicTenses(mRenderer));
            else
            {
                String [] tenseList = tenses.split(",");
                tenseSet = new HashSet<String>(Arrays.asList(tenseList));
            }
            
            // skip translation if no translation available
            if(tenseSet.contains("Translation")
               && !mTranslationLanguages.contains(mResourceLanguage))
            {
                logger.info("skipping unsupported translation");
                continue;
            }
            bf.SetTenses(tenseSet);

            /////////////////////////// PRONOUNS 

            List<String> allPronouns = Arrays.asList(bf.GetPronouns(mRenderer));
            bf.SetPronouns(new HashSet<String>(allPronouns));

            /////////////////////////// WRITE-OUT
            
            List<String> drillCards = bf.GenerateIds();
            int nUpdated = drill.JoinCards(drillCards);
            // A drill whose JoinCards count is zero is not written to disk.
            if(nUpdated == 0)
            {
                logger.warning("skipping drill: " + title);
                continue;
            }
            ActivityEdit.WriteUnitToDisk(activity, drill, false);
            logger.info("wrote drill  [" + drc[2] 
                                + "]  cards " + drill.NumCards());
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // FLASHCARDS
    //
    // Translate between:
    // 
    //    drillcard item  <->   activity internals
    //
    ////////////////////////////////////////////////////////////////////////////////

    static String
    TripleToId(String verbKey, String tenseKey, String pronounKey)
    {
        // Fields are joined with commas, so a pronoun-less card ends in a comma: ("hablar",
        // "Participle", "") gives "hablar,Participle,".
        return verbKey + "," + tenseKey + "," + pronounKey;
    }

    // if pronounKey not present, put in ""
    public static String []
    IdToTriple(String id)
    {
        // String.split drops trailing empty strings, so "hablar,Participle," gives two parts and
        // the third slot keeps its "" default. The id must hold at most three comma-separated
        // fields, since out has only three slots.
        String [] parts = id.split(",");
        String [] out = new String[]{"", "", ""};
        for(int i = 0; i < parts.length; ++i)
            out[i] = parts[i];
        return out;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // RENDERING
    //
    // front:
    //   verb, pronoun, tense
    //   translation optional
    // 
    // back:
    //   | verb pronoun translation 
    //   | tense:
    //   |   conjugated
    ////////////////////////////////////////////////////////////////////////////////

    // A rendered card: html and voice text for front, back and the show-answer page.
    public class
    RenderedCard
    {
        /**
         * mKey holds only the verb part of the id. The language fields name the TTS map keys used
         * for each side; these are the same keys StartTts fills (app and translation language).
         */
        public final String mKey, mFrontHtml, mBackHtml, mShowAnswer,
           mFrontVoice, mBackVoice, mFrontLanguage, mBackLanguage;

        /**
         * Emits CSS that hides the custom translation and conjugation elements unless the matching
         * preference is on. The front (showMask) checks TranslationFront and Conjugation, and the
         * back checks only TranslationBack. It opens body and center, so each call must be paired
         * with AppendEpilog.
         */
        void            
        AppendProlog(StringBuilder data, PreferenceHelper prefs,
                     boolean showMask, boolean dark)
        {
             data.append("<style " + " type='text/css'>");

             if(showMask)
             {
                 if(!prefs.getPreferenceBool("Trainer:View:TranslationFront"))
                     data.append("translation { display:none; }\n");
                 if(!prefs.getPreferenceBool("Trainer:View:Conjugation"))
                     data.append("conjugation { display:none; }\n");
             }
             else
             {
                 if(!prefs.getPreferenceBool("Trainer:View:TranslationBack"))
                     data.append("translation { display:none; }\n");
             }

             data.append("body { ");

             if(dark)
             {
                  // The dark branch is used for both card faces; only the show-answer page uses
                  // the black scheme.
                  data.append("background-color:darkblue;");
                  data.append("color:white;");
             }
             else
             {
                  // black background, gray text
                  data.append("background-color:black;");
                  data.append("color:darkgray;");
             }
             data.append(" }");
             data.append("</style>");
             data.append("<body>");
             data.append("<center class=main>");
        }

        void
        AppendEpilog(StringBuilder data)
        {
             data.append("</center></body>");
        }

        // card id is "verb,tense,pronoun"
        public  
        RenderedCard(FlashCardItem item, PreferenceHelper prefs,
                     String showAnswerString)
        {
            logger.info("@@ NextCard");
            String trLang = TranslationLanguage(prefs);
            VerbRenderer r = mRenderer;

            String key;
            // A failing IdString falls back to a Translation-tense key for the verb "@error@", so
            // the card still renders instead of throwing.
            try {
                key = item.IdString();
            } catch (Exception e) {
                key = "@error@,Translation,";
                logger.severe("bad id");
            }
            logger.info("item key is: " + key + " trlang: " + trLang);

            String[] triple = IdToTriple(key);
            // Always holds, because IdToTriple returns a three-element array whatever the input.
            assert(triple.length == 3);

            int verbId = r.GetVerbId(triple[0]);
            String tenseKey = triple[1];
            String pronounKey = triple[2];
            mKey = triple[0];
            StringBuilder sb = new StringBuilder(200);

            // If tense is translation, the verb is on the front and its
            // translation on the back.
            String trstr = r.renderTranslation(verbId, trLang);
            if(tenseKey.equals("Translation"))
            {
                // front
                sb.setLength(0);
                // The front uses the masked prolog, so the translation shows on it only when
                // TranslationFront is set.
                AppendProlog(sb, prefs, true,  true);
                r.renderHtmlTitle(sb, verbId, trLang,  true,  false);
                AppendEpilog(sb);

                mFrontHtml = sb.toString();
                sb.setLength(0);
                r.renderTitle(sb, verbId, trLang,  true,  false,  false, false);
                mFrontVoice = sb.toString();
                mFrontLanguage = mAppLanguage;

                // back
                sb.setLength(0);
                AppendProlog(sb, prefs, false,  true);
                // An empty translation string makes the back show a hint to change the translation
                // setting instead of an empty heading.
                if(trstr.equals(""))
                    sb.append("No translation to language '" + trLang + "'.<br />"
                              + "Change translation settings under preferences");
                else
                    sb.append("<h2>" + trstr + "</h2>");
                AppendEpilog(sb);

                mBackHtml = sb.toString();
                // Each ";"-separated alternative becomes its own line in the spoken text, so the
                // speech engine pauses between them.
                mBackVoice = trstr.replace(";", "\n");
                // The back is spoken in the translation language, while the front uses the app
                // language.
                mBackLanguage = TranslationLanguage(prefs);
            }
            else
            {
                // front
                sb.setLength(0);
                AppendProlog(sb, prefs, true,  true);
                r.renderHtmlTitle(sb, verbId, trLang,  true,  true);

                sb.append("<p>");
                sb.append("<h2>");
                String pronoun = r.namePronoun(pronounKey);
                // Pronoun-less tenses have an empty pronoun key, so no brackets are shown, only
                // the non-breaking space and the tense name.
                if(pronoun != null && !pronoun.equals(""))
                    sb.append("[" + pronoun + "]");
                sb.append("&nbsp;");
                sb.append(r.nameTenseLong(tenseKey));
                sb.append("</h2>");

                AppendEpilog(sb);
                mFrontHtml = sb.toString();
                sb.setLength(0);
                r.renderTitle(sb, verbId, trLang,  true,  false,  false, false);

                // Adds a sentence break between the spoken title and the pronoun for every app
                // language except French.
                if(!mAppLanguage.equals("fr"))
                    sb.append(".  ");

                sb.append(r.namePronoun(pronounKey));
                sb.append(" ");
                sb.append(r.nameTenseLong(tenseKey));
                mFrontVoice = sb.toString();
                mFrontLanguage = mAppLanguage;

                // back
                sb.setLength(0);
                AppendProlog(sb, prefs, false, true);
                r.renderHtmlTranslation(sb, verbId, trLang);
                sb.append("<p>");
                // Each conjugated form gets its own heading on the back, and the same forms,
                // joined by spaces, become the back's voice text.
                ArrayList<String> conjugated = r.Conjugate(triple[0], triple[1], triple[2]);
                for(String s : conjugated)
                    sb.append("<h2>" + s + "</h2><p>");
                AppendEpilog(sb);

                mBackHtml = sb.toString();
                // Voice the card
                sb.setLength(0);
                for(String s : conjugated)
                    sb.append(s + " ");
    
                mBackVoice = sb.toString();
                mBackLanguage = mAppLanguage;
            }

            sb.setLength(0);
            // The show-answer page is not masked (only TranslationBack decides the translation)
            // and uses the black scheme, showing just the caller's prompt string.
            AppendProlog(sb, prefs, false, false);
            sb.append("<h2>&nbsp;</h2><h3>" + showAnswerString + "<h3>");
            AppendEpilog(sb);
            mShowAnswer = sb.toString();
        }
    }

    /**
     * Holds the instance built by the first GetSingleton call.
     */
    static Glue singleton = null;

    // Given a drill, sets flags to the verbs, tenses and pronouns of its cards.
    public class
    BitFlags
    {
        // bitmasks
        boolean mTenseFlags[], mPronounFlags[], mVerbFlags[];

        // parallel arrays of keys and values
        final String[] mVerbNames = mRenderer.getAllInfinitiveNamesSorted();

        /**
         * The tense list depends on mIsDemo and always ends with the Translation pseudo-tense.
         */
        final String[] mTenseTags = GetTenses(mRenderer);
        final String[] mTenseNames = new String[mTenseTags.length];

        final String[] mPronounTags;
        final String[] mPronounNames;

        ////////////////////////////////////////////////////////////////////////////////
        // Basic tenses per language.
        ////////////////////////////////////////////////////////////////////////////////

        public List<String>
        GetBasicTenses(VerbRenderer r)
        {
            // Every list starts with Present and ends with Participle; for example "de" gives
            // Present, Preterite, Participle, and a language not named here gives only Present and
            // Participle.
            String l = r.Language();
            List<String> tenses = new ArrayList<String>(20);
            tenses.add("Present");
            if(l.equals("es") || l.equals("fr") || l.equals("pt") || l.equals("it"))
            {
                tenses.add("Imperfect");
                tenses.add("Future");
            }
            else if(l.equals("de"))
                tenses.add("Preterite");
            else if(l.equals("en"))
            {
                tenses.add("PresentNegative");
                tenses.add("PresentContinuous");
                tenses.add("PresentQuestion");
                tenses.add("Preterite");
            }
            tenses.add("Participle");
            return tenses;
        }

        String []
        GetTenses(VerbRenderer r)
        {
            List<String> t;
            if(mIsDemo)
                t = GetBasicTenses(r);
            else
                t = new ArrayList<String>(r.getTenseList());
            // Translation is added as a tense tag, so it can be chosen and flagged like any real
            // tense.
            t.add("Translation");
            return t.toArray(new String[t.size()]);
        }

        public String []
        GetPronouns(VerbRenderer r)
        {
            // Reads the form list from the outer renderer, not from the r argument.
            List<String> t = mRenderer.getFormList();
            return t.toArray(new String[t.size()]);
        }

        boolean[]
        MakeFlags(Set<String> keys, String[] allValues)
        {
            // For example keys {Present, Foo} over values [Present, Future] give [true, false];
            // Foo is ignored because it matches no value.
            boolean [] flags = new boolean[allValues.length];
            for(int i = 0; i < allValues.length; ++i)
                flags[i] = keys.contains(allValues[i]);
            return flags;
        }

        // keys not among the known values are ignored
        public void SetVerbs(Set<String> keys)  { mVerbFlags = MakeFlags(keys, mVerbNames); }
        public void SetTenses(Set<String> keys)  { mTenseFlags = MakeFlags(keys, mTenseTags); }
        public void SetPronouns(Set<String> keys)  { mPronounFlags = MakeFlags(keys, mPronounTags); }

        /**
         * For Verbs, the keys are display titles and the secondary column holds translations, both
         * in sorted infinitive order so they line up with mVerbFlags. Tenses and Pronouns send
         * long display names with no secondary column.
         */
        public Intent
        MakeSelectorIntent(String mode,
                                 PreferenceHelper prefs, Context context)
        {
            boolean[] flags;
            String[] keys, secondary = null;
            Intent intent;
            String appActivity = "ActivitySelector";

            if(mode.equals("Verbs"))
            {
                appActivity = "ActivitySelectorVerbs";
                String trLang = TranslationLanguage(prefs);
                flags = mVerbFlags;
                keys = mVerbTitles;
                secondary = GetTranslationArray(trLang);
            }
            else if(mode.equals("Tenses"))
            {
                flags = mTenseFlags;
                keys = mTenseNames;
            }
            else if(mode.equals("Pronouns"))
            {
                flags = mPronounFlags;
                keys = mPronounNames;
            }
            else
            {
                logger.severe("bad mode: " + mode);
                // An unknown mode throws before any Intent is built.
                throw new IllegalArgumentException("bad mode " + mode);
            }
            assert(keys.length == flags.length);

            String packageName = context.getPackageName();
            // The target activity is looked up as the app's package name plus "." plus the
            // activity name, so those activities must live in that package.
            intent = new Intent()
                .setClassName(packageName, packageName + "." + appActivity)
                .setType("");
            intent.putExtra("mode", mode);
            intent.putExtra("flags", flags);
            intent.putExtra("keys", keys);
            intent.putExtra("secondary", secondary);
            return intent;
        }

        public void
        ConsumeResultIntent(Intent intent)
        {
            // The result must carry "mode", "flags" and "keys" extras. The returned flag array
            // replaces the one for its mode as a whole, so it must keep the tag array's length for
            // GenerateIds to index it safely.
            String mode = intent.getStringExtra("mode");
            boolean flags[] = intent.getBooleanArrayExtra("flags");
            String keys[] = intent.getStringArrayExtra("keys");
            assert(keys.length == flags.length);

            if(mode.equals("Verbs"))
                { mVerbFlags = flags; }
            else if(mode.equals("Tenses"))
                { mTenseFlags = flags; }
            else if(mode.equals("Pronouns"))
                { mPronounFlags = flags; }
            else
            {
                logger.severe("bad mode: " + mode);
                throw new IllegalArgumentException("bad mode " + mode);
            }
        }

        public BitFlags(FlashCardSet drill)
        {
            // Display names are filled in the same order as the tags, keeping the name and tag
            // arrays parallel for the selector.
            for(int i = 0; i < mTenseTags.length; ++i)
                mTenseNames[i] = mRenderer.nameTenseLong(mTenseTags[i]);

            mPronounTags = GetPronouns(mRenderer);
            mPronounNames = new String[mPronounTags.length];
            for(int i = 0; i < mPronounTags.length; ++i)
                mPronounNames[i] = mRenderer.namePronoun(mPronounTags[i]);

            Set<String> verbSet = new HashSet<String>(mVerbNames.length);
            Set<String> tenseSet = new HashSet<String>(mTenseTags.length);
            Set<String> pronounSet = new HashSet<String>(mPronounTags.length);
            // Collects the distinct verbs, tenses and pronouns used by the drill's cards; a
            // pronoun-less card adds "", which matches no pronoun tag and so sets no flag.
            for(FlashCardItem i : drill.GetCards())
            {
                String key;
                try {
                    key = i.IdString();
                } catch (Exception e) {
                    key = "@error@:Translation:";
                    logger.severe("bad id");
                }
                String[] triple = IdToTriple(key);
                verbSet.add(triple[0]);
                tenseSet.add(triple[1]);
                pronounSet.add(triple[2]);
            }
            // All three flag arrays are set here, so GenerateIds can be called straight after
            // construction.
            SetVerbs(verbSet);
            SetTenses(tenseSet);
            SetPronouns(pronounSet);
        }

        public List<String>
        GenerateIds()
        {
            // The capacity is the largest possible count, for example 3 verbs × 2 tenses × 6
            // pronouns = 36.
            List<String> v = new ArrayList<String>(mPronounFlags.length
                                                   * mTenseFlags.length
                                                   * mVerbFlags.length);
            // Loops run verb, then tense, then pronoun, so ids come out grouped by verb in sorted
            // order, then by tense in tag order.
            for(int vi = 0; vi < mVerbFlags.length; ++vi)
            {
                if(!mVerbFlags[vi])
                    continue;
                String verb = mVerbNames[vi];
                for(int ti = 0; ti < mTenseFlags.length; ++ti)
                {
                    if(!mTenseFlags[ti])
                        continue;
                    String tense = mTenseTags[ti];
                    // add one card if this is a no-person tense
                    if(!mRenderer.hasTensePronouns(tense))
                    {
                        v.add(TripleToId(verb, tense, ""));
                        continue;
                    }
                    for(int pi = 0; pi < mPronounFlags.length; ++pi)
                    {
                        if(!mPronounFlags[pi])
                            continue;
                        String pron = mPronounTags[pi];
                        // imperative only uses pronouns "2" and "5"
                        if(tense.equals("Imperative")
                           && !(pron.equals("2") || pron.equals("5")))
                            continue;
                        String id = TripleToId(verb, tense, pron);
                        v.add(id);
                    }
                }
            }       
            return v;
        }
    }

    public String GetExtraAboutInfo()
    {
        // Adds the storage directory to the renderer's own info text, one item per line.
        return "Storage: " + mStorageDir + "\n" + mRenderer.Info();
    }

    public
    String renderVerbHtml(String verb, String tense,  PreferenceHelper prefs)
    {
        // Every display setting is read from preferences on each call, so changes take effect on
        // the next render without rebuilding Glue.
        return mRenderer.renderVerbHtml(verb, tense, TranslationLanguage(prefs),
                                        prefs.getStringPreferenceSet("View:Tenses:"),
                                        prefs.getPreferenceInt("View:Misc:DispColumns"),
                                        prefs.getPreferenceBool("View:Misc:ShowTitle"),
                                        prefs.getPreferenceBool("View:Misc:ShowTranslation"),
                                        prefs.getPreferenceBool("View:Misc:UsePronouns"),
                                        prefs.getPreferenceBool("View:Misc:UseTTS"));
    }

    public RenderedCard
    NewRenderedCard(FlashCardItem item, PreferenceHelper prefs,
                    String showAnswerString)
    {
        return new RenderedCard(item, prefs, showAnswerString);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Glue singleton
    ////////////////////////////////////////////////////////////////////////////////

    static public synchronized Glue
    GetSingleton(Runnable runOnVerbsProgress, Context context)
    {
        // The first caller's runOnVerbsProgress and context build the only instance; later
        // arguments are ignored.
        if(singleton == null)
            singleton = new Glue(runOnVerbsProgress, context);
        // Synchronized, so two first calls made at once cannot each load the database.
        return singleton;
    }

    final VerbDatabase mDb;
    final VerbRenderer mRenderer;

    /**
     * Holds one translation array per language, filled lazily by GetTranslationArray; nothing here
     * removes entries.
     */
    final Map<String, String[]> mVerbTranslations = new HashMap<String, String[]>(10);

    /**
     * Built once in the constructor, in sorted infinitive order, and passed as the verb selector's
     * keys.
     */
    final String[] mVerbTitles;

    /**
     * Comes from the database. It feeds the language list given to preferences and decides whether
     * Translation drills are built.
     */
    final Set<String> mTranslationLanguages;

    final String mAppLanguage, mPhoneLanguage, mResourceLanguage, mStorageDir;
    /**
     * Decides which sample drills are created and whether BitFlags offers only the basic tenses.
     */
    final boolean mIsDemo;
}
