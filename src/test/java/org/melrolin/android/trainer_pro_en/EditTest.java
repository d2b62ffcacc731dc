/*
 * Robolectric tests of the drill editor together with its verb, tense and pronoun selectors. A
 * selector is opened by clicking the editor's view with that tag, which starts it for a result;
 * the test keeps that intent in the field started, builds the selector from it, checks rows,
 * presses a button, and hands the selector's result back to the editor by hand. open must
 * therefore run before close. The editor's title shows the card count, and saved drills are read
 * back from disk as their card ids.
 */
package org.melrolin.android.trainer_pro_en;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import org.melrolin.android.base.FileCache;
import org.melrolin.android.base.FlashCardItem;
import org.melrolin.android.base.FlashCardSet;
import org.melrolin.android.base.UpdateHelper;

/** The drill editor and its selectors. */
@RunWith(RobolectricTestRunner.class)
public class EditTest
{
    /**
     * Set by open and used by close to answer the right request.
     */
    private Intent started;

    static ActivityEdit editor(String type)
    {
        // The type carries the drill's file path; "" opens a new drill.
        return Robolectric.buildActivity(ActivityEdit.class, new Intent().setType(type)).setup().get();
    }

    static void click(Activity a, int text)
    {
        ArrayList<View> out = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(out, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // The last view holding the text is clicked, as the text may appear in more than one view.
        out.get(out.size() - 1).performClick();
    }

    ActivitySelector open(ActivityEdit editor, String tag)
    {
        editor.getWindow().getDecorView().findViewWithTag(tag).performClick();
        started = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Only the verbs selector has its own subclass.
        Class<? extends ActivitySelector> cls = tag.equals("Verbs") ? ActivitySelectorVerbs.class
            : ActivitySelector.class;
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    void close(ActivityEdit editor, ActivitySelector sel, int button)
    {
        click(sel, button);
        assertTrue(sel.isFinishing());
        shadowOf(editor).receiveResult(started, shadowOf(sel).getResultCode(),
                                       shadowOf(sel).getResultIntent());
    }

    /**
     * Checks the given row positions on top of what the selector already shows, then saves.
     */
    void choose(ActivityEdit editor, String tag, int... items)
    {
        ActivitySelector sel = open(editor, tag);
        for (int i : items) {
            sel.getListView().setItemChecked(i, true);
        }
        close(editor, sel, R.string.button_save);
    }

    static String t(Activity a)
    {
        return a.getTitle().toString();
    }

    static String dir(Activity a)
    {
        return UpdateHelper.appStorageDir(a) + "/";
    }

    static String message()
    {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String ids(String path) throws Exception
    {
        String ids = "";
        for (FlashCardItem c : ((FlashCardSet) FileCache.ReadFromFile(path, true, true)).GetCards()) {
            ids += c.IdString() + " ";
        }
        return ids;
    }

    /** New drill: verbs, tenses, pronouns chosen; card count in the title; saved. */
    @Test
    public void newDrillRoundTrip() throws Exception
    {
        ActivityEdit editor = editor("");
        assertEquals("New drill: 0 cards", t(editor));
        // Rows 15 and 0 are go and ask; with tense 0 (Present) and pronouns 1 to 3 that makes 2 x
        // 1 x 3 = 6 cards.
        choose(editor, "Verbs", 15, 0);
        choose(editor, "Tenses", 0);
        choose(editor, "Pronouns", 0, 1, 2);
        assertEquals("New drill: 6 cards", t(editor));
        ((EditText) editor.findViewById(R.id.editor_title)).setText("My drill");
        click(editor, R.string.button_save);
        assertTrue(editor.isFinishing());
        // Cards are ordered by verb, then by pronoun.
        assertEquals("ask,Present,1 ask,Present,2 ask,Present,3 go,Present,1 go,Present,2 go,Present,3 ",
                     ids(dir(editor) + "My+drill"));
    }

    /** Save refuses no title, no cards, and a new drill whose file exists. */
    @Test
    public void saveMessages() throws Exception
    {
        ActivityEdit editor = editor("");
        click(editor, R.string.button_save);
        assertEquals(editor.getString(R.string.error_no_name), message());
        ((EditText) editor.findViewById(R.id.editor_title)).setText("A&B");
        click(editor, R.string.button_save);
        assertEquals(editor.getString(R.string.error_zero_items), message());
        choose(editor, "Verbs", 1);
        choose(editor, "Tenses", 5);
        File file = new File(dir(editor) + "A%26B");
        assertTrue(file.createNewFile());
        click(editor, R.string.button_save);
        assertEquals("A drill named A%26B exists already.", message());
        // The existing file must stay empty, showing the save did not overwrite it.
        assertEquals(0, file.length());
    }

    /** A drill, kept on restore, presets the selectors; cancel keeps it; all, none, clicks: "n of m"
     *  title. An unreadable drill after it opens empty. */
    @Test
    public void existingDrillPresetsSelectors() throws Exception
    {
        FlashCardSet drill = new FlashCardSet();
        drill.SetTitle("Old");
        drill.JoinCards(Arrays.asList("be,Preterite,1", "go,Preterite,3"));
        String path = dir(editor("")) + "Old";
        FileCache.WriteToFile(path, drill, true, 111, false);
        ActivityController<ActivityEdit> c = Robolectric.buildActivity(ActivityEdit.class,
            new Intent().setType(path)).setup();
        Field unit = ActivityEdit.class.getDeclaredField("mUnit");
        unit.setAccessible(true);
        // Clearing the static field stands for a new process after the first creation; the first
        // recreate must reload the drill from its path, the second must keep what it restored.
        unit.set(null, null); // a new process after the first creation, then a rotation
        ActivityEdit editor = c.recreate().recreate().get();
        assertEquals("Old", ((EditText) editor.findViewById(R.id.editor_title)).getText().toString());
        assertEquals("Edit drill: 2 cards", t(editor));

        ActivitySelector sel = open(editor, "Verbs");
        ListView list = sel.getListView();
        // be and go sit at rows 1 and 15 of the 50 verbs.
        assertTrue(list.isItemChecked(1) && list.isItemChecked(15));
        assertEquals("2 of 50 selected", t(sel));
        list.performItemClick(null, 0, 0);
        assertEquals("3 of 50 selected", t(sel));
        click(sel, R.string.button_all);
        assertEquals("50 of 50 selected", t(sel));
        click(sel, R.string.button_none);
        assertEquals("0 of 50 selected", t(sel));
        // Cancel leaves the editor's selection, so the drill still has 2 cards.
        close(editor, sel, R.string.button_cancel);
        assertEquals("Edit drill: 2 cards", t(editor));

        assertEquals("1 of 8 selected", t(open(editor, "Tenses")));
        assertEquals("2 of 6 selected", t(open(editor, "Pronouns")));
        // Adding Present to Preterite gives 2 verbs x 2 tenses x 2 pronouns = 8 cards.
        choose(editor, "Tenses", 0);
        assertEquals("Edit drill: 8 cards", t(editor));
        click(editor, R.string.button_save);
        assertTrue(editor.isFinishing());
        assertEquals(8, ids(path).split(" ").length);
        // No file exists at this path, so the editor shows the load error and starts empty.
        editor = editor(path + "x");
        assertEquals(editor.getString(R.string.error_load_drill), message());
        assertEquals("Edit drill: 0 cards", t(editor));
    }

    /** Verb rows: translation under the title; "auto" is English, which has none. */
    @Test
    public void verbRowsShowTranslation()
    {
        ActivityEdit editor = editor("");
        String go = "go (went, gone)";
        // Pairs of translation preference value and expected text of row 15.
        String[] v = {"es", go + "\nir", "de", go + "\ngehen", "auto", go};
        for (int i = 0; i < v.length; i += 2) {
            StartTest.prefs().setStringPreference("Verb:Language:Translation", v[i]);
            ListView list = open(editor, "Verbs").getListView();
            assertTrue(list.isFastScrollEnabled());
            assertEquals(v[i + 1], ((TextView) list.getAdapter().getView(15, null, list)).getText().toString());
        }
    }
}
