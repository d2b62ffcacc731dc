/*
 * Edits one drill. onCreate either starts an empty unit or loads the file whose path arrives as
 * the intent type, and it keeps the unit and its Glue.BitFlags in static fields. Selector buttons
 * start activities whose intents BitFlags builds. An OK result is fed back into BitFlags, and
 * UpdateUnit joins the ids it then generates into the unit. SaveUnit checks the title and the card
 * count, then WriteUnitToDisk stores the unit in the app storage directory, and the editor
 * finishes on success.
 */
package org.melrolin.android.trainer_pro_en;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

import org.melrolin.android.base.FileCache;
import org.melrolin.android.base.FileIO;
import org.melrolin.android.base.FlashCardSet;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityEdit extends Activity {

	private static Logger logger = Logger.getLogger("trainer");

	private Glue mGlue;
	private PreferenceHelper mPrefs;
	private MenuHelper mMenuHelper;

	private EditText mTitleView;
	/**
	 * The path given in the intent type, empty for a new drill. An empty path also turns off
	 * overwriting in SaveUnit and selects the create title.
	 */
	private String mDrillPath;

	/**
	 * These are static so they outlive a recreated activity. onCreate loads or creates a unit only
	 * when icicle is null or no unit survived (a new process), so on restore the previous unit and
	 * flags are reused.
	 */
	private static FlashCardSet mUnit;
	private static Glue.BitFlags mBitFlags;

	/**
	 * Needs mTitleView, so it can only run after Hookup. It creates BitFlags for the new unit and
	 * runs UpdateUnit, so ids from those flags are joined in at once.
	 */
	private void NewUnit() {
		mUnit = new FlashCardSet();
		mUnit.SetTitle("");
		mTitleView.setText(mUnit.Title());
		mBitFlags = mGlue.new BitFlags(mUnit);
		UpdateUnit();
		mMenuHelper.SetUnit(mUnit);
	}

	protected void Hookup(PreferenceHelper prefs) {
		mTitleView = (EditText) findViewById(R.id.editor_title);

		Button buttonAds = (Button) findViewById(R.id.editor_ad);

		if (!UpdateHelper.appIsDemoVersion(this)) {
			buttonAds.setVisibility(View.GONE);
		}
	}

	public void buttonAdsHome(View v) {
		Tracker.trackEvent(this, "Edit", "Click", "Ads");
		String url = mPrefs.getStringPreference("Ad:Misc:Url");
		url = url.split("@")[0];
		UpdateHelper.launchUrlApp(this, url);
	}

	public void buttonSave(View v) {
		Tracker.trackEvent(this, "Edit", "Click", "Save");
		SaveUnit();
	}

	public void buttonSelector(View v) {
		String id = (String) v.getTag();
		Tracker.trackEvent(this, "Edit", "Click", "Choose" + id);
		logger.info("clicked choose " + id);
		startActivityForResult(mBitFlags.MakeSelectorIntent(id, mPrefs, this),
				0);
	}

	/**
	 * After a failed read, NewUnit has already set a unit, so the block below runs in both
	 * outcomes unless the read returned null.
	 */
	private void LoadUnit(String type) {
		logger.warning("LoadUnit " + type);
		try {
			mUnit = (FlashCardSet) FileCache.ReadFromFile(type, true, true);
			mBitFlags = mGlue.new BitFlags(mUnit);
		} catch (Exception e) {
			logger.warning("cannot load  unit " + e);

			Glue.Alert(this, R.string.error_load_drill, e.toString());
			// A unit left by an earlier editor must not be shown or saved: start an empty one.
			NewUnit();
		}
		if (mUnit != null) {
			// set title
			mTitleView.setText(mUnit.Title());
			logger.warning("LoadUnit title " + mUnit.Title());
			logger.warning("LoadUnit cards " + mUnit.NumCards());

			UpdateWindowTitle();
			mMenuHelper.SetUnit(mUnit);
		}
	}

	private void UpdateWindowTitle() {
		// mDrillPath is "" when creating. The format string receives the card count.
		int idTitle = mDrillPath.equals("") ?  R.string.title_edit_create
				: R.string.title_edit;
		setTitle((String.format(getString(idTitle), mUnit.NumCards())));
	}

	/**
	 * Regenerates ids from the current flags and passes them to JoinCards. It then refreshes the
	 * title so the shown card count matches the unit.
	 */
	private void UpdateUnit() {
		logger.info("update unit cards before " + mUnit.NumCards());

		List<String> new_ids = mBitFlags.GenerateIds();
		logger.info("new ids: " + new_ids.size());
		int num = mUnit.JoinCards(new_ids);
		logger.info("new cards: " + num);

		UpdateWindowTitle();
	}

	/**
	 * Static, so it takes the activity and unit as arguments. It returns true only when the file
	 * was written, and each failure path reports through Glue.Alert.
	 */
	public static boolean WriteUnitToDisk(Activity activity, FlashCardSet unit,
			boolean overwrite) {
		boolean success = false;

		// find dir
		final String dir = UpdateHelper.appStorageDir(activity);
		File dirf = new File(dir);
		if (!dirf.exists()) {
			logger.info("create directory " + dirf);
			dirf.mkdirs();
		}

		logger.info("actual path is " + dirf.getAbsolutePath());

		// Checked again because mkdirs can fail to create the directory.
		if (!dirf.exists()) {
			Glue.Alert(activity, R.string.error_sd_card, null);
		} else {

			// write unit
			final String full_name = dir + "/" + unit.Filename();
			logger.warning("saving  unit " + full_name);

			// With overwrite false, an existing file with the same name is refused rather than
			// replaced.
			if (!overwrite && FileIO.FileExists(full_name)) {
				logger.warning("cannot overwrite existing file ");
				Glue.Alert(activity, R.string.error_cannot_overwrite,
						unit.Filename());
			} else {

				try {
					// write to disk
					FileCache.WriteToFile(full_name, unit, true, 111, true);
					success = true;
				} catch (Exception e) {
					logger.warning("cannot save  unit " + e);
					Glue.Alert(activity, R.string.error_save_drill,
							e.toString());
				}
			}
		}

		return success;
	}

	private void SaveUnit() {
		// get title
		final String newTitle = mTitleView.getText().toString();

		// Editing an existing drill overwrites its file, while a new drill must not replace one
		// already stored.
		final boolean overwrite = !mDrillPath.equals("");

		// scream if title empty
		if (newTitle.equals("")) {
			Glue.Alert(this, R.string.error_no_name, null);
			return;
		}

		logger.warning("saving  unit [" + newTitle + "]");

		Tracker.trackEvent(this, "Edit", "Save", newTitle);

		// set title
		mUnit.SetTitle(newTitle);

		// scream if no drills
		if (mUnit.NumCards() == 0) {
			// The title was already set on the unit, so it stays set after this early return.
			Glue.Alert(this, R.string.error_zero_items, null);
			return;
		}

		// write
		if (WriteUnitToDisk(this, mUnit, overwrite)) {
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tracker.activityStop(this);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);
		final String type = intent.getType();
		logger.info("@@ creating editor " + intent.getAction() + " "
				+ intent.getData() + " " + type);

		mPrefs = ActivityViewPrefs.GetPreferences(this);
		mGlue = Glue.GetSingleton(null, this);
		mMenuHelper = new MenuHelper(this, 4);

		// Init GUI
		setContentView(R.layout.editor);
		setTitle("");

		Hookup(mPrefs);

		// Assigned before the load branch because LoadUnit and UpdateWindowTitle read it.
		mDrillPath = type;

		// state restore and fresh start
		if (icicle == null || mUnit == null) {
			// A null icicle is a fresh start. A non-null icicle with a null unit means the static
			// fields were lost with the process, so the unit is rebuilt from the path.
			if (type.equals("")) {
				NewUnit();
			} else {
				LoadUnit(type);
			}
		} else {
			// Restored case: the surviving static unit and flags are reused without reading the
			// file again.
			UpdateWindowTitle();
			mMenuHelper.SetUnit(mUnit);
		}

		// A transparent drawable with zero bounds is set as the action bar icon, so no icon is
		// visible.
		ColorDrawable b = new ColorDrawable(getResources()
				.getColor(android.R.color.transparent));
		b.setBounds(0, 0, 0, 0);
		getActionBar().setIcon(b);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result goes to BitFlags regardless of requestCode, which buttonSelector always
		// sets to 0.
		if (resultCode == RESULT_OK) {
			mBitFlags.ConsumeResultIntent(data);
			UpdateUnit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		logger.warning("key pressed " + keyCode);
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		mMenuHelper.Register(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		mMenuHelper.HandleSelection(item);
		return true;
	}

}
