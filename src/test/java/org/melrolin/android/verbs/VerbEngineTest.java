package org.melrolin.android.verbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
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
            return new VerbRenderer(new VerbDatabase(new FileInputStream("src/main/res/raw/str"),
                new FileInputStream("src/main/res/raw/vf"), progress::incrementAndGet), "en");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String form(String verb, String tense, String pronoun)
    {
        return r.Conjugate(verb, tense, pronoun).get(0);
    }

    @Test
    public void loadsDataWithTwentyFiveProgressCalls()
    {
        assertEquals(25, progress.get());
        assertEquals(50, r.getAllInfinitiveNamesSorted().length);
        assertEquals(new HashSet<String>(Arrays.asList("de", "es")), r.mDb.getTranslationLanguages());
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), r.getFormList());
        assertTrue(r.getVerbsMatchingLabel("important").containsAll(Arrays.asList("be", "have", "do")));
        assertTrue(r.getVerbsMatchingConjugation("irregular").contains("go"));
        assertFalse(r.getVerbsMatchingConjugation("regular").contains("go"));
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
    public void tensesWithoutPersonsAndUnknownVerbs()
    {
        assertFalse(r.hasTensePronouns("Participle"));
        assertFalse(r.hasTensePronouns("Translation"));
        assertTrue(r.hasTensePronouns("Imperative"));
        assertEquals("Translation", r.nameTenseLong("Translation"));
        assertEquals("", r.renderTranslation(r.GetVerbId("@error@"), "es"));
        assertEquals(Collections.emptyList(), r.Conjugate("@error@", "Present", "1"));
        StringBuilder sb = new StringBuilder();
        r.renderTitle(sb, r.GetVerbId("go"), "es", true, true, true, false);
        assertEquals("go (went, gone) - ir", sb.toString());
    }

    @Test
    public void verbTableShowsChosenTensesInColumns()
    {
        String html = r.renderVerbHtml("go", "Preterite", "es",
            new HashSet<String>(Arrays.asList("Present", "Preterite", "Participle")), 2,
            true, true, false, false);
        assertTrue(html.contains("<translation><h3>ir</h3></translation>"));
        assertTrue(html.contains("<td valign=top bgcolor=yellow><b>Past simple</b><br>went"));
        assertTrue(html.contains("</tr><tr><td valign=top><b>Past participle</b><br>gone</td>"));
        assertFalse(html.contains("Present continuous"));
        assertFalse(html.contains("I go"));
    }
}
