/*
 * Robolectric tests of the drill list screen, driving it only through its public callbacks:
 * context-menu items, dialog buttons, list taps and key presses. Each test starts from
 * StartTest.startBrowse, which yields the storage directory holding the sample drills. The helpers
 * grade drill files on disk, reopen a fresh activity to read the list rows back as "title :
 * status" lines, and check dialogs and started activities through Robolectric shadows.
 */
package org.melrolin.android.trainer_pro_en;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import org.melrolin.android.base.FileCache;
import org.melrolin.android.base.FlashCardItem;
import org.melrolin.android.base.FlashCardSet;
import org.melrolin.android.base.UpdateHelper;

/** The drill list, drill actions, list keys. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest
{
    static ActivityBrowse open()
    {
        // A fresh activity through its full setup, so it reflects files changed since the last one
        // was built.
        return Robolectric.buildActivity(ActivityBrowse.class).setup().get();
    }

    static String rows(ActivityBrowse b)
    {
        String s = "";
        for (int i = 0; i < b.getListView().getCount(); i++) {
            s += StartTest.row(b.getListView(), i) + "\n";
        }
        return s;
    }

    static FlashCardSet read(String path) throws Exception
    {
        return (FlashCardSet) FileCache.ReadFromFile(path, true, true);
    }

    static void grade(String path, int day) throws Exception
    {
        FlashCardSet set = read(path);
        // Grades the first card as correct on a day offset from today and writes the set back, so
        // the list shows a different status: -5 gives "review due", 0 gives an empty status.
        set.GetCards().get(0).Grade(true, (short) (FlashCardSet.Now() + day));
        FileCache.WriteToFile(path, set, true, 111, true);
    }

    static void menu(ActivityBrowse b, int id, int pos)
    {
        // Stands in for a long press on the row at pos; the view is null and the row id equals the
        // position.
        final ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, pos, pos);
        b.onContextItemSelected(new RoboMenuItem(id)
        {
            @Override
            public ContextMenuInfo getMenuInfo()
            {
                return info;
            }
        });
    }

    static void answer(ActivityBrowse b, int msg, int button)
    {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(b.getString(msg), shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        // Idling the main looper lets the click's posted work finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void started(ActivityBrowse b, Class<?> cls, String type)
    {
        Intent i = shadowOf(b).getNextStartedActivity();
        // The drill path travels as the intent's type, so class name and type are compared
        // together; "" is a new drill.
        assertEquals(cls.getName() + type, i.getComponent().getClassName() + i.getType());
    }

    static void key(ActivityBrowse b, int code)
    {
        b.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    static String last(int back)
    {
        // back counts from the newest shown dialog, so 0 is the latest and 1 the one before it.
        List<android.app.Dialog> d = ShadowDialog.getShownDialogs();
        return shadowOf((AlertDialog) d.get(d.size() - 1 - back)).getMessage().toString();
    }

    /** Statuses; backups only with ShowBackups; a sample's tenses over two lines. */
    @Test
    public void statusesBackupsAndSamples() throws Exception
    {
        String dir = UpdateHelper.appStorageDir(StartTest.startBrowse());
        grade(dir + "/Important+verbs", -5);
        grade(dir + "/Regular+verbs", 0);
        // An empty file that is not a drill is listed as "broken".
        new File(dir + "/Junk").createNewFile();
        assertEquals("Imperatives : not started\nImportant verbs : review due\n"
                     + "Irregular past forms : not started\nJunk : broken\nRegular verbs : \n", rows(open()));
        StartTest.prefs().setBooleanPreference("Main:Misc:ShowBackups", true);
        assertTrue(rows(open()).contains("\nImportant verbs[backup] : not started\n"));

        String ids = "";
        for (FlashCardItem card : read(dir + "/Irregular+past+forms").GetCards()) {
            ids += card.IdString() + ";";
        }
        // The sample's participle card has no pronoun key, while each preterite card carries one.
        assertTrue(ids.contains(";go,Participle,;") && ids.contains(";go,Preterite,3;"));
    }

    /** Long press delete and reset (confirmed), edit, start, cancel; tap; New. */
    @Test
    public void drillActions() throws Exception
    {
        String dir = UpdateHelper.appStorageDir(StartTest.startBrowse());
        grade(dir + "/Regular+verbs", 0);
        ActivityBrowse b = open();
        // Item 1 on row 3 is reset, confirmed through its dialog.
        menu(b, 1, 3);
        answer(b, R.string.dialog_reset_drill, AlertDialog.BUTTON_POSITIVE);
        assertTrue(rows(b).endsWith("Regular verbs : not started\n"));

        // Item 0 deletes; with Imperatives gone, the rows below it move up one.
        menu(b, 0, 0);
        answer(b, R.string.dialog_delete_drill, AlertDialog.BUTTON_POSITIVE);
        assertFalse(new File(dir + "/Imperatives").exists());
        assertEquals("Important verbs : not started\nIrregular past forms : not started\n"
                     + "Regular verbs : not started\n", rows(b));

        // Item 2 edits and item 3 starts the trainer, each with the drill's file as the type.
        menu(b, 2, 1);
        started(b, ActivityEdit.class, dir + "/Irregular+past+forms");
        menu(b, 3, 0);
        started(b, ActivityTrainer.class, dir + "/Important+verbs");
        // Cleared so the assertions on item 4 see only what item 4 did: no activity and no dialog.
        ShadowDialog.reset();
        shadowOf(b).clearNextStartedActivities();
        menu(b, 4, 0);
        assertNull(shadowOf(b).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(b.getListView()).performItemClick(2);
        started(b, ActivityTrainer.class, dir + "/Regular+verbs");
        ViewGroup root = (ViewGroup) b.getListView().getParent();
        // The last child of the list's parent is the New button; it opens the editor with an empty
        // type.
        root.getChildAt(root.getChildCount() - 1).performClick();
        started(b, ActivityEdit.class, "");
    }

    /** Keys D, M, @, -, +; help until never again; the tip once a day. */
    @Test
    public void keysHelpAndTip() throws Exception
    {
        ActivityBrowse b = StartTest.startBrowse();
        List<String> tips = Arrays.asList(b.getResources().getStringArray(R.array.tips));
        // The first start shows the help notice, then a tip on top of it.
        assertEquals(b.getString(R.string.read_help_texts), last(1));
        assertTrue(tips.contains(last(0)));
        ShadowDialog.reset();
        b = open();
        // Opening again the same day shows only the help notice, since the day's tip is already
        // shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        answer(b, R.string.read_help_texts, AlertDialog.BUTTON_POSITIVE);
        ShadowDialog.reset();
        b = open();
        // Once the help notice is answered with its positive button, neither it nor a tip comes
        // back the same day.
        assertNull(ShadowDialog.getLatestDialog());

        // After M the next opening shows a tip again.
        key(b, KeyEvent.KEYCODE_M);
        b = open();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(tips.contains(last(0)));

        File f = new File(UpdateHelper.appStorageDir(b), "Imperatives");
        f.delete();
        // D restores the deleted sample drill file.
        key(b, KeyEvent.KEYCODE_D);
        assertTrue(f.exists());
        // Minus and plus set the log level preference to OFF and INFO.
        key(b, KeyEvent.KEYCODE_MINUS);
        assertEquals("OFF", StartTest.prefs().getStringPreference("Debug:Misc:LogLevel"));
        key(b, KeyEvent.KEYCODE_PLUS);
        assertEquals("INFO", StartTest.prefs().getStringPreference("Debug:Misc:LogLevel"));
        key(b, KeyEvent.KEYCODE_AT);
        assertTrue(StartTest.prefs().getPreferenceBool("Main:Misc:ShowGeneralHelp"));
    }
}
