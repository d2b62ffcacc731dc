/*
 * Robolectric tests of ActivityTrainer: card flow, schedule, speech, translation hints and the
 * verb table. drill writes a two-card FlashCardSet into app storage through FileCache, and open
 * starts the trainer with that file path carried as the intent's type. html reads whatever HTML
 * was last loaded into the front or back WebView, click presses buttons by their position in the
 * layout, and schedule reads the file back to sum up its state. Speech needs init after open,
 * because the shadow engine reports readiness only when the test invokes its listener. press and
 * exits act on the most recently shown dialog.
 */
package org.melrolin.android.trainer_pro_en;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import org.melrolin.android.base.FileCache;
import org.melrolin.android.base.FlashCardSet;
import org.melrolin.android.base.UpdateHelper;

/** Training a drill: cards, schedule, speech, translations, verb table. */
@RunWith(RobolectricTestRunner.class)
public class TrainerTest
{
    // due: the second card is due today
    static String drill(boolean due) throws Exception
    {
        FlashCardSet set = new FlashCardSet();
        set.SetTitle("T");
        // Each entry is verb, tense and pronoun; the Translation card has an empty pronoun.
        set.JoinCards(List.of("go,Translation,", "go,Present,3"));
        if (due) {
            set.GetCards().get(1).Grade(true, (short) (FlashCardSet.Now() - 1));
        }
        // The returned path is passed both to the trainer as the intent type and to schedule for
        // reading back.
        String path = UpdateHelper.appStorageDir(RuntimeEnvironment.getApplication()) + "/T";
        FileCache.WriteToFile(path, set, true, 111, true);
        return path;
    }

    static ActivityTrainer open(String path, String... languages)
    {
        for (String l : languages) {
            // Only the listed locales are registered as available on the shadow engine; open(path)
            // with none registers no new ones.
            ShadowTextToSpeech.addLanguageAvailability(new Locale(l));
        }
        // The trainer takes the drill file path from the intent's type, which is also how
        // listDrillTrainsAndKeepsSchedule reads it back.
        return Robolectric.buildActivity(ActivityTrainer.class,
            new Intent(RuntimeEnvironment.getApplication(), ActivityTrainer.class).setType(path)).setup().get();
    }

    static String html(Activity a, boolean front)
    {
        // Only the latest loadDataWithBaseURL call is kept, so this reflects the current card
        // face.
        return shadowOf((WebView) a.findViewById(front ? R.id.trainer_front : R.id.trainer_back))
            .getLastLoadDataWithBaseURL().data;
    }

    // 0 known, 1 not known, 2 show, 4 table
    static void click(Activity a, int b)
    {
        // The buttons are reached through the parent of trainer_show: for b below 2 they are
        // children of the group at index 3, so click(t, 1) presses child 1 of child 3, while 2 and
        // 4 are direct children.
        ViewGroup root = (ViewGroup) a.findViewById(R.id.trainer_show).getParent();
        (b < 2 ? ((ViewGroup) root.getChildAt(3)).getChildAt(b) : root.getChildAt(b)).performClick();
    }

    // cards due today, in 1 and in 2 days; cards learned
    static String schedule(String path) throws Exception
    {
        FlashCardSet s = (FlashCardSet) FileCache.ReadFromFile(path, true, true);
        String r = "";
        for (int d = 0; d < 3; d++) {
            // Three counts, for today and the next two days, are joined as digits and followed by
            // the learned count (cards minus bad ones), so "0111" reads 0, 1, 1 and 1.
            r += s.NumCardScheduled((short) (FlashCardSet.Now() + d));
        }
        return r + (s.NumCards() - s.NumCardsBads());
    }

    // the engine calls back
    static TextToSpeech init()
    {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never calls its init listener by itself, so SUCCESS is delivered by
        // hand, and the trainer then checks whether its language is available.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    static AlertDialog press(int button)
    {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(button).performClick();
        // Idling after the click runs what the dialog's handler posted, such as finishing the
        // activity, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    static void exits(Activity a, int msg)
    {
        // The message is read from the dialog that was just pressed, then the activity must be
        // finishing.
        assertEquals(a.getString(msg), shadowOf(press(AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void listDrillTrainsAndKeepsSchedule() throws Exception
    {
        ActivityBrowse browse = StartTest.startBrowse();
        assertEquals("Imperatives : not started", StartTest.row(browse.getListView(), 0));
        // Clicking the first row, Imperatives, starts the trainer on that bundled drill.
        shadowOf(browse.getListView()).performItemClick(0);
        ActivityTrainer t = StartTest.next(browse, ActivityTrainer.class);
        assertTrue(html(t, true).matches("(?s).*<h1>ask</h1>.*<h2>\\[you]&nbsp;Imperative.*"));
        assertTrue(html(t, false).contains(t.getString(R.string.trainer_show_answer)));
        click(t, 2);
        // Pressing show replaces the back's prompt with the answer for the "ask" imperative card.
        assertTrue(html(t, false).contains("<h2>ask!</h2>"));
        click(t, 0);
        click(t, 1);
        assertTrue(html(t, true).contains("<h1>be</h1>"));
        // After one known and one not-known answer, nothing is due today and one card counts as
        // learned.
        assertEquals("0111", schedule(t.getIntent().getType()));
        browse = Robolectric.buildActivity(ActivityBrowse.class).setup().get();
        // A fresh list built without an intent shows an empty status once the drill has been
        // trained.
        assertEquals("Imperatives : ", StartTest.row(browse.getListView(), 0));
    }

    @Test
    public void speechPerCardLanguageAndDisable() throws Exception
    {
        StartTest.prefs().setStringPreference("Verb:Language:Translation", "es");
        String path = drill(false);
        ActivityTrainer t = open(path, "en", "es");
        TextToSpeech es = init();
        click(t, 2);
        click(t, 0);
        click(t, 2);
        // With Spanish as the translation language, the engine spoke only the Spanish translation
        // shown on the answer.
        assertEquals(List.of("ir"), shadowOf(es).getSpokenTextList());

        StartTest.prefs().setStringPreference("Verb:Language:Translation", "de");
        t = open(path);
        TextToSpeech de = init();
        // German is not registered, so initialization ends in an error dialog; its negative button
        // turns UseTTS off.
        AlertDialog d = press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(t.getString(R.string.error_tts_init, "de"), shadowOf(d).getMessage().toString());
        assertFalse(StartTest.prefs().getPreferenceBool("View:Misc:UseTTS"));
        open(path);
        // With speech off, the third open creates no TextToSpeech, so the last instance is still
        // the German one.
        assertSame(de, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void translationHintAndVerbTable() throws Exception
    {
        ActivityTrainer t = open(drill(false), "en");
        TextToSpeech tts = init();
        // The front of the first card is spoken as soon as the engine reports ready.
        assertEquals(List.of("go"), shadowOf(tts).getSpokenTextList());
        click(t, 2);
        // The hint for the Translation card reports that no English translation exists, because
        // only de and es are loaded.
        assertTrue(html(t, false).contains("No translation to language 'en'"));
        click(t, 0);
        click(t, 2);
        click(t, 4);
        String table = html(t, false);
        assertTrue(table.matches("(?s).*yellow><b>Present simple.*>he/she/it goes<.*>do I go\\?<.*>I went<.*"));
        WebView back = t.findViewById(R.id.trainer_back);
        shadowOf(back).getWebViewClient().shouldOverrideUrlLoading(back, "tts:I go");
        assertTrue(shadowOf(tts).getSpokenTextList().containsAll(
            List.of("go.  he/she/it Present simple", "he/she/it goes ", "I go")));
        StartTest.prefs().setBooleanPreference("View:Tenses:Preterite", false);
        StartTest.prefs().setBooleanPreference("View:Misc:UseTTS", false);
        click(t, 4);
        table = html(t, false);
        // With Preterite and speech off, the table drops the Past simple block and its tts: links
        // but keeps the plain forms.
        assertTrue(table.contains("<br>he/she/it goes") && !table.matches("(?s).*(Past simple|tts:).*"));
    }

    @Test
    public void dueCardsFirstAndEndsTold() throws Exception
    {
        String path = drill(true);
        ActivityTrainer t = open(path);
        // The card graded in drill(true) is due, so it comes before the unseen Translation card.
        assertTrue(html(t, true).contains("[he/she/it]&nbsp;Present simple"));
        click(t, 0);
        assertFalse(html(t, true).contains("Present simple"));
        click(t, 1);
        // Once both cards are answered, the no-cards dialog ends the session.
        exits(t, R.string.trainer_no_cards);
        assertEquals("0011", schedule(path));
        java.nio.file.Files.write(java.nio.file.Path.of(path), "junk".getBytes());
        // A file overwritten with bytes that FileCache cannot read makes the trainer show the load
        // error and exit.
        exits(open(path), R.string.error_load_drill);
    }
}
