/*
 * Robolectric tests that start the app the way the launcher would and follow it to the drill list.
 * launch finds the launcher activity through the package manager and builds it. waitVisible runs
 * the main looper until the splash's continue button appears. next builds whatever activity the
 * previous one started, and startBrowse chains these steps to reach ActivityBrowse. The three
 * tests cover data loading and the drill list, the skip-splash and log-level debug preferences,
 * and the minimum and latest version dialogs.
 */
package org.melrolin.android.trainer_pro_en;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.melrolin.android.base.PreferenceHelper;

/**
 * The app's start: the manifest's launcher activity, as Android starts it, loads the
 * verb data, Continue opens the drill list, which this prints.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    /**
     * A new helper is built on every call over the Robolectric application, so the tests chain
     * calls such as prefs().setStringPreference(...) instead of keeping one.
     */
    static PreferenceHelper prefs()
    {
        return new PreferenceHelper(RuntimeEnvironment.getApplication());
    }

    // the activity the manifest starts from the launcher
    static ActivitySplash launch() throws Exception
    {
        // Limiting the query to this package means only this app's launcher entries can match, and
        // get(0) throws if the manifest declares none.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
            .queryIntentActivities(main, 0).get(0);
        // The class is resolved by name so the test follows the manifest; the later cast fails
        // with ClassCastException if the launcher activity is not an ActivitySplash.
        Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return (ActivitySplash) Robolectric.buildActivity(cls, main).setup().get();
    }

    // runs the main looper until the view shows (the data loads on a background thread)
    static void waitVisible(View view) throws InterruptedException
    {
        // Each round runs the tasks posted to the main thread and then sleeps 10 ms so the loader
        // thread can make progress, which gives up after 1000 rounds (about 10 s plus idling).
        for (int i = 0; i < 1000 && view.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If the loop ran out of rounds, this assertion fails the test instead of letting a click
        // hit a hidden button.
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    // starts the activity that the given one started last
    static <T extends Activity> T next(Activity from, Class<T> cls)
    {
        // getNextStartedActivity removes the recorded intent and returns null if none was started,
        // and that null then fails on getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Passing the captured intent on keeps its extras and type, which the trainer later reads
        // back as the drill path.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static ActivityBrowse startBrowse() throws Exception
    {
        ActivitySplash splash = launch();
        View button = splash.findViewById(R.id.splash_continue);
        waitVisible(button);
        button.performClick();
        return next(splash, ActivityBrowse.class);
    }

    static String row(ListView list, int i)
    {
        // A null convertView makes the adapter inflate a fresh row; text1 and text2 are joined,
        // for example "Imperatives" and "not started" become "Imperatives : not started".
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(android.R.id.text1)).getText() + " : "
            + ((TextView) v.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void startLoadsDataAndContinueListsSampleDrills() throws Exception
    {
        // Clearing the static Glue.singleton keeps state from an earlier test in the same JVM out
        // of this launch.
        Glue.singleton = null;
        ActivitySplash splash = launch();
        View button = splash.findViewById(R.id.splash_continue);
        ProgressBar bar = splash.findViewById(R.id.splash_progress);
        waitVisible(button);
        System.out.println("Splash: verb data loaded, progress " + bar.getProgress());
        assertEquals(100, bar.getProgress());
        button.performClick();
        // The click must finish the splash, so the back stack holds only the drill list.
        assertTrue(splash.isFinishing());
        ActivityBrowse browse = next(splash, ActivityBrowse.class);

        ListView list = browse.getListView();
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows += row(list, i) + "\n";
        }
        System.out.println("Drill list:\n" + rows);
        // Expected rows in adapter order, each with its title and status text.
        assertEquals("Imperatives : not started\nImportant verbs : not started\n"
                     + "Irregular past forms : not started\nRegular verbs : not started\n", rows);
    }

    @Test
    public void skipSplashGoesOnByItselfAndLogLevelIsApplied() throws Exception
    {
        prefs().MaybeInitPrefs();
        prefs().setBooleanPreference("Debug:Misc:SkipSplash", true);
        prefs().setStringPreference("Debug:Misc:LogLevel", "OFF");
        ActivitySplash splash = launch();
        // The level is applied at launch to the parent of the "trainer" logger, so it is checked
        // right after launch() and before the looper runs.
        assertEquals(Level.OFF, Logger.getLogger("trainer").getParent().getLevel());
        // Each round idles, sleeps 10 ms and moves the main looper clock on by 100 ms, so delayed
        // posts up to about 30 s of looper time can fire in at most 300 rounds.
        for (int i = 0; i < 300 && !splash.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertTrue(splash.isFinishing());
        // java.util.logging loggers are JVM-wide and outlive the test, so the level is set back to
        // INFO to keep later tests logging.
        Logger.getLogger("trainer").getParent().setLevel(Level.INFO);
    }

    @Test
    public void expiredVersionStopsWithMessageAndNewerOneIsTold() throws Exception
    {
        prefs().setStringPreference("Update:Misc:MinimumVersion", "2");
        ActivitySplash splash = launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.expired), shadowOf(dialog).getMessage().toString());
        // With the expired dialog shown, the continue button is never found in the view tree.
        assertNull(splash.findViewById(R.id.splash_continue));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());

        // A minimum of "1" with a latest of "2" yields only an update notice; the activity keeps
        // running.
        prefs().setStringPreference("Update:Misc:MinimumVersion", "1");
        prefs().setStringPreference("Update:Misc:LatestVersion", "2");
        splash = launch();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.update_available), shadowOf(dialog).getMessage().toString());
        assertFalse(splash.isFinishing());

        prefs().setStringPreference("Update:Misc:LatestVersion", "1");
        // The reset clears the last recorded dialog, so the null check sees only what this third
        // launch shows.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
