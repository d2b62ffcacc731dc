/*
 * Lists the drill files in the app storage directory, one row each with a decoded name and a
 * status line, and sends taps to the trainer or the editor. onResume creates sample drills when
 * the directory is empty or a preference asks for it. Reload then rebuilds three parallel vectors
 * from the directory and hands the names and statuses to the list adapter. Row ids index these
 * vectors in the click and context-menu handlers. onCreate may show a help dialog and a once-a-day
 * tip. onStart sets up or hides the ad buttons and asks for storage permission, and hidden keys
 * reset preferences, tips and log level.
 */
package org.melrolin.android.trainer_pro_en;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Logger;

import org.melrolin.android.base.FileCache;
import org.melrolin.android.base.FlashCardSet;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.TwoLineListAdaptor;
import org.melrolin.android.base.UpdateHelper;

public class ActivityBrowse extends ListActivity {

	private static Logger logger = Logger.getLogger("trainer");

	/**
	 * Parallel lists rebuilt by Reload: index i in each one refers to the same file, holding its
	 * stored name, its decoded display name and its status text.
	 */
	private Vector<String> mFiles;
	private Vector<String> mNames;
	private Vector<String> mStatus;

	/**
	 * Picked anew in each onStart and read by buttonAdsHome for its URL.
	 */
	PreferenceHelper.AdInfo adInfo;

	private PreferenceHelper mPrefs;
	private MenuHelper mMenuHelper;
	private Glue mGlue;
	private Random mGenerator;

	/**
	 * Loads the whole drill to compute its status. If any card is scheduled for today the result
	 * is the review-due text, checked first. Otherwise, if NumCardsBads equals NumCards, it is the
	 * not-started text, and otherwise empty. Any load or read failure yields the broken text
	 * instead of propagating, so one bad file does not stop the listing.
	 */
	private String GetStatus(String filename, short today) {
		String res = "";

		// load unit
		final String full_name = UpdateHelper.appStorageDir(this) + "/"
				+ filename;
		logger.info("loading [" + full_name + "]");

		FlashCardSet unit = null;
		long start = System.currentTimeMillis();
		try {
			unit = (FlashCardSet) FileCache.ReadFromFile(full_name, true, true);

			int due = unit.NumCardScheduled(today);
			if (due > 0) {
				res = getString(R.string.drill_review_is_due);
			} else if (unit.NumCardsBads() == unit.NumCards()) {
				res = getString(R.string.drill_not_started);
			}
		} catch (Exception e) {
			logger.severe("cannot load  unit " + e);
			res = getString(R.string.drill_broken);
		}
		logger.info("time used: "
				+ (System.currentTimeMillis() - start) + "ms");

		return res;
	}

	/**
	 * Shown on every creation until the user presses the never-again button, which clears the
	 * preference. The OK button only dismisses the dialog.
	 */
	private void MaybeShowHelp() {
		if (mPrefs.getPreferenceBool("Main:Misc:ShowGeneralHelp")) {
			OnClickListener closer = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					mPrefs.setBooleanPreference("Main:Misc:ShowGeneralHelp",
							false);
					dialog.dismiss();
				}
			};

			String msg = getString(R.string.read_help_texts);

			(new AlertDialog.Builder(this))
					.setMessage(msg)
					.setPositiveButton(getString(R.string.button_never_again), closer)
					.setNegativeButton(getString(R.string.button_ok), null).show();
		}
	}

	/**
	 * Shows a random tip when none was shown today, then stores today's date.
	 */
	private void MaybeShowTip() {
		// Uses day granularity and a fixed locale, so the stored string compares equal for the
		// whole day. The date is saved as soon as the dialog is shown, not when it is dismissed.
		String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());
		if (!today.equals(mPrefs.getStringPreference("Dialog:Misc:LastTipShowing"))) {
			String[] tips = getResources().getStringArray(R.array.tips);
			(new AlertDialog.Builder(this))
					.setMessage(tips[mGenerator.nextInt(tips.length)])
					.setPositiveButton(getString(R.string.button_ok), null).show();
			mPrefs.setStringPreference("Dialog:Misc:LastTipShowing", today);
		}
	}

	/**
	 * Clears and refills the three vectors. If the directory is missing or unreadable, it returns
	 * with them empty.
	 */
	private void Reload(String dir) {
		logger.info("recreate browse adapter " + dir);

		mFiles = new Vector<String>(50);
		mNames = new Vector<String>(50);
		mStatus = new Vector<String>(50);

		boolean showBackups = mPrefs.getPreferenceBool("Main:Misc:ShowBackups");

		// get file list
		File dirf = new File(dir);
		if (!dirf.isDirectory() || !dirf.canRead()) {
			logger.info("cannot read or not dir ");
			return;
		}

		String files[] = dirf.list();
		// Sorting the raw file names fixes the row order, and the decoded names follow that order.
		Arrays.sort(files);
		logger.info("dir adapter num files found " + files.length);

		// filter out and decode
		short today = FlashCardSet.Now();
		for (int i = 0; i < files.length; i++) {
			final String filename = files[i];
			// Names ending in "]" count as backups and are skipped unless ShowBackups is on.
			if (showBackups || !filename.endsWith("]")) {

				String name = "@encoding-problem@";

				try {
					// URL-decodes the stored name, so "My%20Drill" becomes "My Drill". On a decode
					// failure the placeholder is kept, so the row still appears.
					name = URLDecoder.decode(filename, "UTF-8");
				} catch (Exception e) {
				}

				mNames.add(name);
				mFiles.add(filename);
				// Each file is fully loaded here, so listing time grows with the number and size
				// of the drills.
				mStatus.add(GetStatus(filename, today));
			}
		}

		logger.info("dir adapter num files found " + mFiles.size());
		this.setListAdapter(new TwoLineListAdaptor(this,
				R.layout.browser_row, mNames, mStatus));
	}

	protected void Hookup(PreferenceHelper prefs) {
		logger.info("gui hook up");
	}

	public void buttonAdsHome(View v) {
		Tracker.trackEvent(this, "Browse", "Click", "Ad");
		// Uses the ad picked in the latest onStart.
		UpdateHelper.launchUrlApp(this, adInfo.url);
	}

	public void buttonNewDrill(View v) {
		Tracker.trackEvent(this, "Browse", "Click", "CreateNewDrill");
		// The editor treats an empty path as the case of creating a new drill.
		CreateOrEditEntry("");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// find dir
		final String dir = UpdateHelper.appStorageDir(this);
		// The file count decides whether samples are created. Reload below runs on every resume,
		// so drills saved, reset or deleted elsewhere show up.
		int num = 0;
		File dirf = new File(dir);
		if (dirf.isDirectory() && dirf.canRead()) {
			// list() is only called when the directory is readable. Otherwise num stays 0 and
			// samples are created.
			num = dirf.list().length;
		}
		logger.info("drills found: " + num);

		// Look at drill samples
		if (num == 0 || mPrefs.getPreferenceBool("Main:Misc:CreateSampleDrill")) {
			// Runs when the directory has no entries or the flag is set. The flag is then cleared,
			// so samples come back on a later resume only if the directory is empty again.
			mGlue.CreateSampleDrills(this);
			mPrefs.setBooleanPreference("Main:Misc:CreateSampleDrill", false);
		}

		// Update Main List
		Reload(dir);

		logger.info("update house ad");
	}

	@Override
	protected void onStart() {
		super.onStart();

		Tracker.activityStart(this);

		// A new random ad is chosen each time the screen becomes visible.
		adInfo = mPrefs.GetRandomAd();

		boolean is_lite = UpdateHelper.appIsDemoVersion(this);
		Button buttonAd = (Button) findViewById(R.id.browser_ad1);
		Button buttonAd2 = (Button) findViewById(R.id.browser_ad2);

		if (is_lite) {
			buttonAd.setText(adInfo.text);
			// Parses a hex color. For a six-digit value such as FF0000 (16711680), subtracting
			// 0x1000000 gives -65536. Its bits are 0xFFFF0000, the same color with a fully opaque
			// alpha byte.
			buttonAd.setBackgroundColor(Integer.parseInt(adInfo.color, 16)
					- 0x1000000);
			buttonAd2.setText(adInfo.text);
			buttonAd2.setBackgroundColor(Integer.parseInt(adInfo.color, 16)
					- 0x1000000);
		} else {
			buttonAd.setVisibility(View.GONE);
			buttonAd2.setVisibility(View.GONE);
		}
		// The second ad button ends up hidden in both branches.
		buttonAd2.setVisibility(View.GONE);

        // Runtime permission requests exist only from API 23 (M). Older versions grant permissions
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        666);
            }
        }
	}

	@Override
	protected void onStop() {
		super.onStop();

		Tracker.activityStop(this);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);

		Intent intent = getIntent();
		logger.info("active browser " + intent.getAction() + " "
				+ intent.getData());

		mGenerator = new Random();
		mGlue = Glue.GetSingleton(null, this);
		mPrefs = ActivityViewPrefs.GetPreferences(this);
		mMenuHelper = new MenuHelper(this, 5);
		setContentView(R.layout.browser);

		Hookup(mPrefs);

		// this has one long click menu
		registerForContextMenu(getListView());

		// message window
		MaybeShowHelp();
		MaybeShowTip();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Requires the adapter's row id to equal the row's index in mFiles.
		final String filename = mFiles.get((int) id);
		final String full_name = UpdateHelper.appStorageDir(this) + "/"
				+ filename;
		logger.warning("SHORT click on " + full_name);
		UpdateHelper.launchActivityWithType(this, "ActivityTrainer", full_name);
	}

	/**
	 * Item ids 0 to 4 are the cases handled in onContextItemSelected: delete, reset, edit, start
	 * and cancel.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// build the menu
		menu.add(Menu.NONE, 0, Menu.NONE,
				getResources().getText(R.string.button_delete))
				.setIcon(android.R.drawable.ic_menu_delete);

		menu.add(Menu.NONE, 1, Menu.NONE,
				getResources().getText(R.string.menu_reset))
				.setIcon(android.R.drawable.ic_menu_edit);

		menu.add(Menu.NONE, 2, Menu.NONE,
				getResources().getText(R.string.button_edit))
				.setIcon(android.R.drawable.ic_menu_edit);

		menu.add(Menu.NONE, 3, Menu.NONE,
				getResources().getText(R.string.button_start))
				.setIcon(android.R.drawable.ic_media_play);

		menu.add(Menu.NONE, 4, Menu.NONE,
				getResources().getText(R.string.button_cancel))
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The row id indexes mFiles, as in onListItemClick. The filename built below is the full
		// path, unlike the bare names stored in mFiles.
		final int row_id = (int) info.id;
		int itemId = item.getItemId();

		final String filename = UpdateHelper.appStorageDir(this) + "/"
				+ mFiles.get(row_id);

		logger.warning("context menu click " + itemId + " " + filename);
		switch (itemId) {
		// Deletion waits for confirmation. The listener captures the path and reloads the list
		// afterwards, so the removed row disappears.
		case 0: {
			final ActivityBrowse activity = this;
			OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int listener_id) {
					// delete drill file
					activity.DeleteEntry(filename);

					// list
					activity.Reload(UpdateHelper.appStorageDir(activity));
				}
			};
			(new AlertDialog.Builder(this))
					.setMessage(R.string.dialog_delete_drill)
					.setPositiveButton(R.string.button_ok, listener)
					.setNegativeButton(R.string.button_cancel, null).show();
		}
			break;
		// Reset also asks first, then reloads so the row's status text reflects the reset drill.
		case 1: {
			final ActivityBrowse activity = this;
			OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int listener_id) {
					activity.ResetEntry(filename);
					activity.Reload(UpdateHelper.appStorageDir(activity));
				}
			};
			(new AlertDialog.Builder(this))
					.setMessage(R.string.dialog_reset_drill)
					.setPositiveButton(R.string.button_ok, listener)
					.setNegativeButton(R.string.button_cancel, null).show();
		}
			break;
		case 2: // edit
			CreateOrEditEntry(filename);
			break;
		case 3: // start
			UpdateHelper.launchActivityWithType(this, "ActivityTrainer",
					filename);
			break;
		case 4: // cancel
			// nothing
			break;
		default:
			// Reached only if an item id outside the five added in onCreateContextMenu arrives.
			throw new RuntimeException("unreachable");
		}
		return true;
	}

	protected void CreateOrEditEntry(String filename) {
		logger.warning("create or edit entry " + filename);
		UpdateHelper.launchActivityWithType(this, "ActivityEdit", filename);
	}

	protected void DeleteEntry(String filename) {
		logger.warning("delete entry " + filename);
		// A failed delete is only logged. The caller still reloads, so the row stays if the file
		// remains.
		if (!FileCache.Delete(filename)) {
			logger.severe("could not delete entry");
		}
	}

	protected void ResetEntry(String filename) {
		// Reads the drill, calls Reset and writes it back under the same path. Any failure is
		// logged and shown in an error dialog.
		try {
			// read unit
			FlashCardSet unit = (FlashCardSet) FileCache.ReadFromFile(filename,
					true, true);

			// reset drill
			unit.Reset();

			// write to disk
			FileCache.WriteToFile(filename, unit, true, 111, true);
		} catch (Exception e) {
			logger.warning("cannot save  unit " + e);

			new AlertDialog.Builder(this)
					.setMessage(R.string.error_save_drill)
					.setPositiveButton(R.string.button_ok, null)
					.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		logger.warning("key pressed " + keyCode);
		// The D and M keys do not end handling here. Only the AT, MINUS and PLUS branches skip
		// super, so every other key, D and M included, is also passed to super.
		boolean r = true;

		// recreate sample drills
		if (msg.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_D == keyCode) {
			Toast.makeText(this, "recreate sample drills", Toast.LENGTH_LONG).show();
			mGlue.CreateSampleDrills(this);
			mPrefs.setBooleanPreference("Main:Misc:CreateSampleDrill", false);
		}

		// reset tip of the day
		if (msg.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_M == keyCode) {
			// Storing a past date makes MaybeShowTip show a tip on the next creation.
			mPrefs.setStringPreference("Dialog:Misc:LastTipShowing",
					"1999/10/10");
		}

		// reset preferences
		if (msg.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_AT == keyCode) {
			logger.info("reset preferences");
			Toast.makeText(this, "preference reset", Toast.LENGTH_LONG).show();
			mPrefs.resetAllPreferences();
		} else
		// turn off log writing
		if (msg.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_MINUS == keyCode) {
			// Only the MINUS and PLUS keys set this log level preference here.
			mPrefs.setStringPreference("Debug:Misc:LogLevel", "OFF");
		} else
		// turn on log writing
		if (msg.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_PLUS == keyCode) {
			mPrefs.setStringPreference("Debug:Misc:LogLevel", "INFO");
		} else {
			r = super.onKeyDown(keyCode, msg);
		}

		return r;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		mMenuHelper.Register(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of super is ignored, and true is always returned once MenuHelper has handled
		// the item.
		super.onOptionsItemSelected(item);
		mMenuHelper.HandleSelection(item);
		return true;
	}

}
