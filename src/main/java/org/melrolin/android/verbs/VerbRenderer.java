/*
 * Turns the parsed records of VerbDatabase into names, translations, single conjugated forms and
 * an HTML table for one verb. The constructor copies the infinitives from the database's sorted
 * verb list into mNames, so GetVerbId can binary-search them and the id it returns is also an
 * index into mDb.mVerbs. Verb maps a negative id to null, and each public method taking an id
 * checks for that first. Form builds one person's form for one tense from the present, preterite,
 * participle and -ing fields, borrowing "be" for the continuous and "do"/"does" for negations and
 * questions; Conjugate and renderVerbHtml both go through it. Tense order, long names, pronoun
 * keys and translations are read from the database's maps on each call.
 */
package org.melrolin.android.verbs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Conjugates and renders the verbs of a VerbDatabase. A verb id is its index in the sorted
 * infinitive list; an unknown verb has a negative id and renders as nothing.
 */
public class VerbRenderer
{
    final VerbDatabase mDb;
    final String mLanguage;
    final String[] mNames;

    public VerbRenderer(VerbDatabase db, String language)
    {
        mDb = db;
        mLanguage = language;
        // mNames runs parallel to db.mVerbs index by index; the database sorted its list with
        // String.compareTo, the same order Arrays.binarySearch expects here.
        mNames = new String[db.mVerbs.size()];
        for (int i = 0; i < mNames.length; ++i) {
            mNames[i] = db.mVerbs.get(i)[0];
        }
    }

    public String Language()
    {
        return mLanguage;
    }

    public List<String> getTenseList()
    {
        // A copy, so a caller can reorder or trim it without touching the tense order that
        // renderVerbHtml walks.
        return new ArrayList<String>(mDb.mTenses);
    }

    public Map<String, String> nameTenseLongMap()
    {
        return mDb.mTenseNames;
    }

    // a tag without a name, such as "Translation", is its own name
    public String nameTenseLong(String tense)
    {
        String name = mDb.mTenseNames.get(tense);
        return name == null ? tense : name;
    }

    public List<String> getFormList()
    {
        // Keys in the order of the pronoun lines, since mPronouns is a LinkedHashMap.
        return new ArrayList<String>(mDb.mPronouns.keySet());
    }

    public String namePronoun(String key)
    {
        String name = mDb.mPronouns.get(key);
        // An unknown key gives "", which Join then drops instead of leaving a gap.
        return name == null ? "" : name;
    }

    public boolean hasTensePronouns(String tense)
    {
        // An unknown tense and a tense with an empty persons field both count as having no
        // pronouns; Form then leaves the present part empty.
        String persons = mDb.mTensePersons.get(tense);
        return persons != null && !persons.isEmpty();
    }

    public String[] getAllInfinitiveNamesSorted()
    {
        // A clone, so callers cannot reorder mNames and break the binary search that ids depend
        // on.
        return mNames.clone();
    }

    public int GetVerbId(String name)
    {
        // A name not in the list gives a negative insertion point (for example -1 for a name
        // sorting before all others), which Verb treats as unknown.
        return Arrays.binarySearch(mNames, name);
    }

    private String[] Verb(int id)
    {
        // Ids must come from GetVerbId: a negative one gives null, while one past the end makes
        // List.get throw.
        return id < 0 ? null : mDb.mVerbs.get(id);
    }

    public List<String> getVerbsMatchingConjugation(String conjugation)
    {
        List<String> verbs = new ArrayList<String>();
        for (String[] v : mDb.mVerbs) {
            if (v[1].equals(conjugation)) {
                verbs.add(v[0]);
            }
        }
        return verbs;
    }

    private static boolean HasLabel(String[] v, String label)
    {
        // Labels are a comma list matched whole, so "auxiliary,important" has both labels; an
        // empty field splits to [""] and matches no real label.
        return Arrays.asList(v[2].split(",")).contains(label);
    }

    public List<String> getVerbsMatchingLabel(String label)
    {
        List<String> verbs = new ArrayList<String>();
        for (String[] v : mDb.mVerbs) {
            if (HasLabel(v, label)) {
                verbs.add(v[0]);
            }
        }
        return verbs;
    }

    public List<String> getImportantVerbs()
    {
        return getVerbsMatchingLabel("important");
    }

    // meanings joined by ";", or "" when there is none
    public String renderTranslation(int verbId, String language)
    {
        Map<String, String> tr = mDb.mTranslations.get(language);
        String[] v = Verb(verbId);
        // Either a language with no translations or an unknown verb falls through to "".
        String s = (tr == null || v == null) ? null : tr.get(v[0]);
        return s == null ? "" : s;
    }

    public void renderHtmlTranslation(StringBuilder sb, int verbId, String language)
    {
        sb.append("<translation><h3>" + renderTranslation(verbId, language).replace(";", "; ")
                  + "</h3></translation>");
    }

    // the principal parts after the infinitive: "went, gone"
    private String Forms(String[] v)
    {
        // Only the first comma-separated preterite form is shown, so a six-form field
        // "was,were,was,were,were,were" with participle "been" gives "was, been".
        return v[4].split(",")[0] + ", " + v[5];
    }

    /**
     * Plain text: the infinitive, then optionally the preterite and participle in brackets, the
     * translation and the labels.
     */
    public void renderTitle(StringBuilder sb, int verbId, String language, boolean infinitive,
                            boolean forms, boolean translation, boolean labels)
    {
        String[] v = Verb(verbId);
        if (v == null) {
            return;
        }
        if (infinitive) {
            sb.append(v[0]);
        }
        if (forms) {
            sb.append(" (" + Forms(v) + ")");
        }
        // Translation is only appended when asked for and non-empty, so no bare " - " is ever
        // written.
        String tr = renderTranslation(verbId, language);
        if (translation && !tr.isEmpty()) {
            sb.append(" - " + tr);
        }
        if (labels && !v[2].isEmpty()) {
            sb.append(" [" + v[2] + "]");
        }
    }

    /**
     * The infinitive as a heading; the translation and the principal parts follow inside the
     * <translation> and <conjugation> tags that a card's style may hide.
     */
    public void renderHtmlTitle(StringBuilder sb, int verbId, String language,
                                boolean translation, boolean conjugation)
    {
        String[] v = Verb(verbId);
        if (v == null) {
            return;
        }
        sb.append("<h1>" + v[0] + "</h1>");
        if (conjugation) {
            sb.append("<conjugation>" + Forms(v) + "</conjugation><br>");
        }
        if (translation) {
            renderHtmlTranslation(sb, verbId, language);
        }
    }

    // form of person 1 to 6 from a field with one form (only for the third person when
    // thirdOnly) or six
    private static String Person(String field, String base, String pronoun, boolean thirdOnly)
    {
        String[] f = field.split(",");
        if (f.length == 6) {
            // With six forms the pronoun key "1" to "6" picks the form: "4" takes f[3]. Here the
            // key must be a digit, or parseInt throws.
            return f[Integer.parseInt(pronoun) - 1];
        }
        // A single form is the third person's when thirdOnly, so present "goes" serves key "3" and
        // every other key gets the infinitive passed as base; without thirdOnly the one form
        // serves all persons.
        return (!thirdOnly || pronoun.equals("3")) ? f[0] : base;
    }

    private static String Join(String... parts)
    {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (!p.isEmpty()) {
                // Empty parts are skipped, so Join("", "goes") is "goes" with no leading space.
                sb.append(sb.length() == 0 ? "" : " ").append(p);
            }
        }
        return sb.toString();
    }

    private String Form(String[] v, String tense, String pronoun, boolean withPronoun)
    {
        String who = withPronoun ? namePronoun(pronoun) : "";
        boolean aux = HasLabel(v, "auxiliary");
        // Only tenses with persons get a present form; for the others it stays "" and Join drops
        // it.
        String present = hasTensePronouns(tense) ? Person(v[3], v[0], pronoun, true) : "";
        String doForm = pronoun.equals("3") ? "does" : "do";
        if (tense.equals("Present")) {
            return Join(who, present);
        } else if (tense.equals("PresentNegative")) {
            // An auxiliary is negated by "not" after its own form, any other verb by do/does plus
            // "not" plus the infinitive.
            return aux ? Join(who, present, "not") : Join(who, doForm, "not", v[0]);
        } else if (tense.equals("PresentQuestion")) {
            // Questions put the verb form before the pronoun name, then add "?": an auxiliary's
            // present form, otherwise do/does with the infinitive after the pronoun.
            return (aux ? Join(present, who) : Join(doForm, who, v[0])) + "?";
        } else if (tense.equals("PresentContinuous")) {
            // The continuous needs "be" in the verb data, since its present field supplies the
            // auxiliary and v[6] the -ing form.
            String[] be = Verb(GetVerbId("be"));
            return Join(who, Person(be[3], be[0], pronoun, true), v[6]);
        } else if (tense.equals("Preterite")) {
            // The preterite field is its own base, so a single form is used for every person and a
            // six-form field for each person in turn.
            return Join(who, Person(v[4], v[4], pronoun, false));
        } else if (tense.equals("Participle")) {
            return v[5];
        } else if (tense.equals("Imperative")) {
            return v[0] + "!";
        }
        // Any tense tag not handled above renders as "".
        return "";
    }

    public ArrayList<String> Conjugate(String verb, String tense, String pronoun)
    {
        // Holds at most one form; an unknown verb gives an empty list.
        ArrayList<String> forms = new ArrayList<String>(1);
        String[] v = Verb(GetVerbId(verb));
        if (v != null) {
            forms.add(Form(v, tense, pronoun, true));
        }
        return forms;
    }

    public String Info()
    {
        // Tense names come in data order; languages come sorted, because mTranslations is a
        // TreeMap.
        return "Verbs: " + mNames.length + "\nTenses: " + String.join(", ", mDb.mTenseNames.values())
            + "\nTranslations: " + String.join(", ", mDb.getTranslationLanguages());
    }

    /**
     * The verb's table: one cell a tense of the set, in data order, columns cells a row; the tense
     * given is highlighted. With useTTS each form is a "tts:" link that speaks it.
     */
    public String renderVerbHtml(String verb, String tense, String trLang, Set<String> tenses,
                                 int columns, boolean showTitle, boolean showTranslation,
                                 boolean usePronouns, boolean useTTS)
    {
        StringBuilder sb = new StringBuilder(2000);
        int verbId = GetVerbId(verb);
        String[] v = Verb(verbId);
        // An unknown verb yields "" rather than an empty page.
        if (v == null) {
            return "";
        }
        sb.append("<html><body>");
        if (showTitle) {
            renderHtmlTitle(sb, verbId, trLang, showTranslation, true);
        }
        sb.append("<table><tr>");
        int cell = 0;
        // Cells follow mDb.mTenses, so the set's own order does not matter; tenses left out of the
        // set take no cell.
        for (String t : mDb.mTenses) {
            if (!tenses.contains(t)) {
                continue;
            }
            // A row closes before every columns-th shown cell: with columns 3 and 8 tenses the
            // rows hold 3, 3 and 2 cells. columns must be positive once a second cell is reached.
            if (cell > 0 && cell % columns == 0) {
                sb.append("</tr><tr>");
            }
            cell++;
            sb.append(t.equals(tense) ? "<td valign=top bgcolor=yellow>" : "<td valign=top>");
            sb.append("<b>" + nameTenseLong(t) + "</b>");
            String persons = mDb.mTensePersons.get(t);
            // persons is a run of one-character keys, so "123456" splits into six keys; an empty
            // field yields one pass with key "", so a tense such as Participle shows a single
            // line.
            for (String p : persons.isEmpty() ? new String[]{""} : persons.split("")) {
                String form = Form(v, t, p, usePronouns);
                sb.append(useTTS ? "<br><a href='tts:" + form + "'>" + form + "</a>" : "<br>" + form);
            }
            sb.append("</td>");
        }
        sb.append("</tr></table></body></html>");
        return sb.toString();
    }
}
