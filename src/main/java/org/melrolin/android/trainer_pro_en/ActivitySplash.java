/*
 * Startup screen that prepares the app's shared data in the background, then offers buttons to
 * continue, rate, share or send suggestions. onCreate reads preferences, sets the log level,
 * starts tracking and runs update checks; only when no restart is needed does it show the layout
 * and start InitStartup. InitStartup builds the Glue singleton off the UI thread and advances the
 * progress bar on each progress callback. It then swaps the bar for the Continue button or, with
 * the skip-splash debug flag, opens the browse activity at least one second after starting unless
 * the activity was paused meanwhile.
 */
package org.melrolin.android.trainer_pro_en;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.melrolin.android.base.BaseActivityAbout;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivitySplash extends Activity
{
    private static Logger logger = Logger.getLogger("trainer");
    private Glue mGlue;
    private PreferenceHelper mPrefs;

    private Random mGenerator;
    /**
     * Set in onPause and never cleared; once the user has left this screen, the automatic jump is
     * cancelled and the Continue button is shown instead.
     */
    private boolean mWasInterrupted = false;

    // Show a message dialog with an OK button
    private static void Alert(Activity activity, int id, String info)
    {
        // When info is given, the message resource is a format pattern and info fills its
        // placeholder.
        String okString = activity.getString(R.string.button_ok);
        String message = activity.getString(id);
        if (info != null) {
            message = String.format(message, info);
        }
        new AlertDialog.Builder(activity)
        .setMessage(message)
        .setPositiveButton(okString, null)
        .show();
    }

    public void buttonMoreApps(View v)
    {
        Tracker.trackEvent(this, "Splash", "Click", "MoreApps");
        String surl = mPrefs.getStringPreference("Ad:Misc:Url");
        // Only the text before the first "@" is used as the URL; with no "@" the whole value is
        // kept.
        surl = surl.split("@")[0];

        UpdateHelper.launchUrlApp(this, surl);
    }

    public void buttonAppFAQ(View v)
    {
        Tracker.trackEvent(this, "Splash", "Click", "FAQ");
        String surl = getString(R.string.app_url);
        UpdateHelper.launchUrlApp(this, surl);
    }

    public void buttonRateApp(View v)
    {
        Tracker.trackEvent(this, "Splash", "Click", "RateApp");
        String url = "market://details?id=" + getPackageName();

        UpdateHelper.launchUrlApp(this, url);
    }

    public void buttonSuggestions(View v)
    {
        Tracker.trackEvent(this, "Splash", "Click", "Suggestion");
        // The locals are final so the anonymous listener can capture them; the mail URL opens only
        // if the user presses OK.
        final String url = BaseActivityAbout.MakeEmailUrl(mPrefs, this,
                getString(R.string.app_name));
        final Activity activity = this;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UpdateHelper.launchUrlApp(activity, url);
            }
        };
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString( R.string.button_suggestions));
        dialog.setPositiveButton(getString(R.string.button_ok), listener);
        dialog.setNegativeButton(getString(R.string.button_cancel), null);
        dialog.show();
    }

    private void ContinueToMainActivity()
    {
        // finish() drops the splash screen, so Back from the browse screen does not return here.
        UpdateHelper.launchActivityWithType(this, "ActivityBrowse", "");
        finish();
    }

    public void buttonContinue(View v)
    {
        Tracker.trackEvent(this, "Splash", "Click", "Continue");
        ContinueToMainActivity();
    }

    public void buttonTellFriend(View v)
    {
        Tracker.trackEvent(this, "Splash", "Click", "TellFriend");
        String info = BaseActivityAbout.MakeTellUrl(mPrefs, this,
                getString(R.string.app_name));
        UpdateHelper.launchUrlApp(this, info);
    }

    private class InitStartup extends AsyncTask<Void, Void, Void>
    {
        private final ProgressBar mProgress;
        private final View mAlternative;
        /**
         * Each progress callback moves the bar by 4; with the default maximum of 100, 25 callbacks
         * fill it.
         */
        private final int mInc = 4;
        /**
         * Start time, used to make the automatic jump wait until at least one second after the
         * task began.
         */
        private final long mStart;
        private int mCurr = 0;

        public InitStartup(ProgressBar progress, View alternative)
        {
            mStart = System.currentTimeMillis();
            mProgress = progress;
            mAlternative = alternative;
        }

        @Override
            protected void onPreExecute()
        {
            // Runs on the UI thread before the background work, hiding Continue so the user cannot
            // leave before Glue exists.
            mAlternative.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
            protected Void doInBackground(Void... params)
        {
            // publishProgress is protected in AsyncTask, so this Runnable lets Glue report
            // progress from the background thread; each call reaches onProgressUpdate on the UI
            // thread.
            Runnable runOnVerbsProgress = new Runnable() {
                public void run() {
                    publishProgress();
                }
            };
            // Sets the outer activity's field from the background thread; it is assigned before
            // onPostExecute runs.
            mGlue = Glue.GetSingleton(runOnVerbsProgress, ActivitySplash.this);
            return null;
        }

        @Override protected void onProgressUpdate(Void... values) {
            mCurr += mInc;
            mProgress.setProgress(mCurr);
        }

        @Override
            protected void onPostExecute(Void unused)
        {
            long delay = 0;

            // Fast exit ?
            if (mPrefs.getPreferenceBool("Debug:Misc:SkipSplash")) {
                // If loading took 300 ms, delay = 1000 + start − now = 700 ms; if it took 1500 ms,
                // delay is −500 and is clamped to 0.
                delay = 1000 + mStart - System.currentTimeMillis();
                if (delay < 0) {
                    delay = 0;
                }
                // Created in onPostExecute on the UI thread, so the posted runnable also runs
                // there.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                        public void run() {
                            // Checked when the timer fires, so a pause during the delay also
                            // cancels the jump.
                            if (mWasInterrupted) {
                                mAlternative.setVisibility(View.VISIBLE);
                                mProgress.setVisibility(View.GONE);
                            } else {
                                ContinueToMainActivity();
                            }
                        }
                    }, delay);
            } else {
                mAlternative.setVisibility(View.VISIBLE);
                mProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hook for subclasses, called after the layout is set and before Initialization; it does
     * nothing here.
     */
    protected void Hookup(PreferenceHelper prefs)
    {
        // Nothing to do:
        logger.info("gui hook up");
    }

    protected void Initialization()
    {
        Button button = (Button) findViewById(R.id.splash_continue);
        ProgressBar progress = (ProgressBar) findViewById(R.id.splash_progress);
        // The Continue button is the alternative view that replaces the progress bar once loading
        // ends.
        final InitStartup initStartup = new InitStartup(progress, button);
        initStartup.execute();
    }

    @Override protected void onPause() {
        super.onPause();
        mWasInterrupted = true;
    }

    @Override protected void onStart() {
        super.onStart();
        Tracker.activityStart(this);
    }

    @Override protected void onStop() {
        super.onStop();
        Tracker.activityStop(this);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mPrefs = ActivityViewPrefs.GetPreferences(this);

        // Level.parse accepts level names or numbers and throws IllegalArgumentException on
        // anything else; setting it on the parent logger applies to every child logger without its
        // own level.
        Level level = Level.parse(mPrefs.getStringPreference("Debug:Misc:LogLevel"));
        logger.getParent().setLevel(level);

        Tracker.initTracker(mPrefs, this);

        // True means the app must restart; then no layout is set and no loading starts.
        boolean needRestart = UpdateHelper.startupChecks(this, mPrefs,
                getString(R.string.update_available),
                getString(R.string.expired),
                getString(R.string.button_ok));

        if (! needRestart) {
            setContentView(R.layout.splash);
            Hookup(mPrefs);
            Initialization();
        }
    }
}
