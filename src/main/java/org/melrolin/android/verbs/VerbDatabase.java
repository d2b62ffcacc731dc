package org.melrolin.android.verbs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * The verb data, read from two plain text files with one '|'-separated entry a line ('#' starts a
 * comment line).
 * str: "tense|Tag|persons|Long name" (persons: the pronoun keys the tense takes, none for a tense
 * without persons), "pronoun|Key|Name" and "tr|language|infinitive|meaning;meaning".
 * vf: "infinitive|class|labels|present|preterite|participle|ing". Present is the form of the third
 * person singular, preterite the form of every person; either may instead list six forms, one a
 * person. The label "auxiliary" makes negations and questions without "do".
 */
public class VerbDatabase
{
    private static Logger logger = Logger.getLogger("trainer");

    // the loader calls its Runnable this many times
    static final int STEPS = 25;

    final List<String[]> mVerbs = new ArrayList<String[]>(100);
    final List<String> mTenses = new ArrayList<String>(10);
    final Map<String, String> mTenseNames = new LinkedHashMap<String, String>();
    final Map<String, String> mTensePersons = new HashMap<String, String>();
    final Map<String, String> mPronouns = new LinkedHashMap<String, String>();
    // language -> infinitive -> meanings
    final Map<String, Map<String, String>> mTranslations = new TreeMap<String, Map<String, String>>();

    public VerbDatabase(InputStream str, InputStream vf, Runnable progress)
    {
        List<String> lines = ReadLines(str);
        int numStr = lines.size();
        lines.addAll(ReadLines(vf));
        int n = lines.size();
        for (int i = 0; i < n; ++i) {
            String[] f = lines.get(i).split("[|]", -1);
            if (i >= numStr) {
                mVerbs.add(f);
            } else if (f[0].equals("tense")) {
                mTenses.add(f[1]);
                mTensePersons.put(f[1], f[2]);
                mTenseNames.put(f[1], f[3]);
            } else if (f[0].equals("pronoun")) {
                mPronouns.put(f[1], f[2]);
            } else if (f[0].equals("tr")) {
                if (!mTranslations.containsKey(f[1])) {
                    mTranslations.put(f[1], new HashMap<String, String>());
                }
                mTranslations.get(f[1]).put(f[2], f[3]);
            }
            if (progress != null && (i + 1) * STEPS / n > i * STEPS / n) {
                progress.run();
            }
        }
        Collections.sort(mVerbs, new Comparator<String[]>() {
            public int compare(String[] a, String[] b) {
                return a[0].compareTo(b[0]);
            }
        });
        logger.info("verbs loaded: " + mVerbs.size());
    }

    private static List<String> ReadLines(InputStream in)
    {
        List<String> lines = new ArrayList<String>(200);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            logger.severe("cannot read verb data " + e);
        }
        return lines;
    }

    public Set<String> getTranslationLanguages()
    {
        return mTranslations.keySet();
    }
}
