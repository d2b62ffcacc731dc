/*
 * Multiple-choice list where the user picks a subset of named items and hands the choice back to
 * the caller. The launching intent supplies the parallel arrays "keys" (labels) and "flags"
 * (initial checks), plus optional "secondary" and "mode", and onCreate checks rows from the flags.
 * While the user edits, the checked state lives only in the ListView. buttonSave copies it into
 * mFlags and returns flags, keys and mode with RESULT_OK; Cancel finishes without setting a
 * result. The title shows the checked count and is refreshed after every change.
 */
package org.melrolin.android.trainer_pro_en;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.logging.Logger;

import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.WordListAdapter;

public class ActivitySelector extends ListActivity
{
    private static Logger logger = Logger.getLogger("trainer");

    /**
     * One entry per row, in the same order as mNames; read from the intent and overwritten only on
     * save.
     */
    boolean[] mFlags;
    String[] mNames;
    /**
     * Optional second text per row; this class ignores it, but ActivitySelectorVerbs passes it to
     * its adapter.
     */
    String[] mSecondary;
    /**
     * Passed through unchanged into the result, so the caller can tell which selection came back.
     */
    String mMode;
    private PreferenceHelper mPrefs;
    private MenuHelper mMenuHelper;

    private PreferenceHelper InitPreferences()
    {
        PreferenceHelper pref = new PreferenceHelper(this);
        pref.MaybeInitPrefs();
        return pref;
    }

    /**
     * Counts checked rows from the ListView rather than mFlags, so unsaved clicks are included;
     * with 3 of 10 checked, title_selected is formatted with (3, 10).
     */
    public void UpdateTitle()
    {
        logger.info("selector: update title");
        ListView lv = getListView();
        int numChecked = 0;
        for (int i = 0; i < mFlags.length; i++) {
            if (lv.isItemChecked(i)) {
                numChecked++;
            }
        }
        String selected = getString(R.string.title_selected);
        selected = String.format(selected, numChecked, mFlags.length);
        this.setTitle(selected);
    }

    public void buttonSelectAll(View v)
    {
        Tracker.trackEvent(this, "Selector", "Click", "SelectAll");
        ListView lv = getListView();
        logger.info("select all " + mFlags.length);

        for (int i = 0; i < mFlags.length; i++) {
            lv.setItemChecked(i, true);
        }
        UpdateTitle();
    }

    public void buttonSelectNone(View v)
    {
        Tracker.trackEvent(this, "Selector", "Click", "SelectNone");
        ListView lv = getListView();
        logger.info("select none " + mFlags.length);

        for (int i = 0; i < mFlags.length; i++) {
            lv.setItemChecked(i, false);
        }
        UpdateTitle();
    }

    public void buttonSave(View v)
    {
        Tracker.trackEvent(this, "Selector", "Click", "Save");
        ListView lv = getListView();
        // The on-screen state reaches mFlags only here, so Cancel returns no flags at all.
        for (int i = 0; i < mFlags.length; i++) {
            mFlags[i] = lv.isItemChecked(i);
        }
        Intent returnIntent = new Intent();
        returnIntent.putExtra("flags", mFlags);
        returnIntent.putExtra("keys", mNames);
        returnIntent.putExtra("mode", mMode);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Finishing without setResult gives the caller RESULT_CANCELED.
     */
    public void buttonCancel(View v)
    {
        Tracker.trackEvent(this, "Selector", "Click", "Cancel");
        finish();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // In multiple-choice mode the ListView has already toggled the row by the time this
        // callback runs, so the title reflects the click.
        super.onListItemClick(l, v, position, id);
        UpdateTitle();
    }

    /**
     * Overridable hook; a subclass can supply a different adapter over the same arrays.
     */
    protected void setupAdaptor()
    {
        setListAdapter(new WordListAdapter(this,
                android.R.layout.simple_list_item_multiple_choice, mNames));
    }

    @Override protected void onStart() {
        super.onStart();
        Tracker.activityStart(this);
    }

    @Override protected void onStop() {
        super.onStop();
        Tracker.activityStop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        logger.info("@@activity Selector");

        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
        mPrefs = InitPreferences();
        mMenuHelper = new MenuHelper(this, 4);

        setContentView(R.layout.selector);

        Intent intent = getIntent();
        // "flags" and "keys" must both be present and the same length, because the log lines below
        // dereference them and the loops index rows by mFlags.
        mFlags = intent.getBooleanArrayExtra("flags");
        logger.info("@@@found values " + mFlags.length);
        mNames = intent.getStringArrayExtra("keys");
        logger.info("@@@found names " + mNames.length);
        mSecondary = intent.getStringArrayExtra("secondary");
        if (mSecondary != null) {
            logger.info("@@@found secondary " + mSecondary.length);
        }
        mMode = intent.getStringExtra("mode");
        setupAdaptor();
        ListView lv = getListView();
        lv.setItemsCanFocus(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        // Must come after setChoiceMode, because the ListView keeps checked state only in a choice
        // mode.
        for (int i = 0; i < mFlags.length; i++) {
            lv.setItemChecked(i, mFlags[i]);
        }
        UpdateTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        // Menu items and their handling are delegated to MenuHelper; returning true keeps the menu
        // shown and marks selections as handled.
        mMenuHelper.Register(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        mMenuHelper.HandleSelection(item);
        return true;
    }
}
