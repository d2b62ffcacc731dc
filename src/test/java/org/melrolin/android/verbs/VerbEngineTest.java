/*
 * Tests the verb engine against the shipped raw files without Android. The files are loaded once,
 * when the class initializes, into a shared static VerbRenderer, while an AtomicInteger counts the
 * progress callbacks. progress is declared before r because load hands progress::incrementAndGet
 * to the database while r is being initialized. A load failure becomes a RuntimeException in
 * static initialization, which fails every test in the class.
 */
package org.melrolin.android.verbs;

import static org.junit.Assert.*;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The verb engine over the shipped data: loading and the English conjugation rules.
 */
public class VerbEngineTest
{
    static final AtomicInteger progress = new AtomicInteger();
    static final VerbRenderer r = load();

    static VerbRenderer load()
    {
        try {
            // The paths are relative to the working directory, so the tests expect to run from the
            // module root.
            return new VerbRenderer(new VerbDatabase(new FileInputStream("src/main/res/raw/str"),
                new FileInputStream("src/main/res/raw/vf"), progress::incrementAndGet), "en");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String form(String verb, String tense, String pronoun)
    {
        // Only the first form returned is compared, and an unknown verb yields an empty list, so
        // get(0) throws.
        return r.Conjugate(verb, tense, pronoun).get(0);
    }

    @Test
    public void loadsDataWithTwentyFiveProgressCalls()
    {
        // The count comes from the single static load, so it holds only while no other code
        // creates a VerbDatabase with this callback.
        assertEquals(25, progress.get());
        assertEquals(50, r.getAllInfinitiveNamesSorted().length);
        assertEquals(new HashSet<String>(Arrays.asList("de", "es")), r.mDb.getTranslationLanguages());
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), r.getFormList());
    }

    @Test
    public void conjugatesWithDoSupportAndThirdPerson()
    {
        assertEquals("I go", form("go", "Present", "1"));
        assertEquals("he/she/it goes", form("go", "Present", "3"));
        assertEquals("he/she/it does not go", form("go", "PresentNegative", "3"));
        assertEquals("do we go?", form("go", "PresentQuestion", "4"));
        assertEquals("they are going", form("go", "PresentContinuous", "6"));
        assertEquals("he/she/it has", form("have", "Present", "3"));
        assertEquals("you went", form("go", "Preterite", "2"));
        // The participle takes an empty pronoun and is returned bare.
        assertEquals("gone", form("go", "Participle", ""));
        assertEquals("go!", form("go", "Imperative", "2"));
    }

    @Test
    public void beIsAnAuxiliaryWithFormsPerPerson()
    {
        assertEquals("I am not", form("be", "PresentNegative", "1"));
        assertEquals("is he/she/it?", form("be", "PresentQuestion", "3"));
        assertEquals("I am being", form("be", "PresentContinuous", "1"));
        assertEquals("we were", form("be", "Preterite", "4"));
        assertEquals("he/she/it was", form("be", "Preterite", "3"));
    }

    @Test
    public void translationTenseAndUnknownVerbsRenderNothing()
    {
        assertFalse(r.hasTensePronouns("Translation"));
        assertEquals("Translation", r.nameTenseLong("Translation"));
        // An unknown verb renders an empty translation rather than throwing.
        assertEquals("", r.renderTranslation(r.GetVerbId("@error@"), "es"));
        assertEquals(Collections.emptyList(), r.Conjugate("@error@", "Present", "1"));
    }
}
