/*
 * Shows the about screen: onCreate builds the preference helper and the shared Glue, starts a
 * background update check, inflates the layout, and then fills two text views with standard info
 * and extra info. Each button handler logs a Tracker event and then opens a URL through
 * UpdateHelper. The URL comes from a preference, a string resource, the package name, or
 * BaseActivityAbout's mail helpers. onStart and onStop bracket the visible period for Tracker.
 */
package org.melrolin.android.trainer_pro_en;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.logging.Logger;

import org.melrolin.android.base.BaseActivityAbout;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityAbout extends Activity {

	private static Logger logger = Logger.getLogger("trainer");
	private Glue mGlue;
	private PreferenceHelper mPrefs;

	/**
	 * Must run after setContentView, because it looks up views, and after mPrefs and mGlue are
	 * set, because it reads both.
	 */
	protected void Hookup(PreferenceHelper prefs) {
		logger.info("gui hook up");

		TextView t = (TextView) findViewById(R.id.about_info);
		t.setText(BaseActivityAbout.GetStandardInfo(mPrefs, this));

		t = (TextView) findViewById(R.id.about_extra);
		t.setText(mGlue.GetExtraAboutInfo());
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

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		logger.info("@@ activity about");

		System.gc();
		// The helpers are created before the layout so that Hookup, which runs last, can use them.
		mPrefs = new PreferenceHelper(this);
		mGlue = Glue.GetSingleton(null, this);
		mPrefs.MaybeInitPrefs();

		// Update App
		UpdateHelper.refreshUpdateInfoBackground(this, mPrefs, true);

		// GUI and Prefs
		setContentView(R.layout.about);

		Hookup(mPrefs);

	}

	protected String getPhoneInfo() {
		return (Build.MANUFACTURER + "," + Build.MODEL + "," + Build.PRODUCT
				+ "," + Build.DEVICE + "," + Build.BRAND);
	}

	protected String getOSInfo() {
		return (Build.DISPLAY + "," + Build.USER + "," + Build.TAGS);
	}

	protected String getOSVersionInfo() {

		return (Build.VERSION.CODENAME + "," + Build.ID + ","
				+ Build.VERSION.INCREMENTAL + "," + Build.VERSION.RELEASE + ","
				+ Build.VERSION.SDK_INT);

	}

	/**
	 * Settings.Secure.getString returns null when this setting has no value.
	 */
	protected String getTTSInfo() {

		return Settings.Secure.getString(getContentResolver(),
				Settings.Secure.TTS_DEFAULT_SYNTH);
	}

	public String MakeEmailUrl(String subject) {
		return BaseActivityAbout.MakeEmailUrl(mPrefs, this, subject);
	}

	public String MakeTellUrl(String subject) {
		return BaseActivityAbout.MakeTellUrl(mPrefs, this, subject);
	}

	public void buttonMoreApps(View v) {
		Tracker.trackEvent(this, "About", "Click", "MoreApps");
		String url = mPrefs.getStringPreference("Ad:Misc:Url");
		// Keeps only the part before the first "@". A value with no "@" is used whole.
		url = url.split("@")[0];
		UpdateHelper.launchUrlApp(this, url);
	}

	public void buttonAppFAQ(View v) {
		Tracker.trackEvent(this, "About", "Click", "FAQ");
		UpdateHelper.launchUrlApp(this, getString(R.string.app_url));
	}

	public void buttonRateApp(View v) {
		Tracker.trackEvent(this, "About", "Click", "RateApp");
		// Opens the store listing for this app's own package through a market: URI.
		UpdateHelper.launchUrlApp(this, "market://details?id=" + getPackageName());
	}

	public void buttonSuggestions(View v) {
		Tracker.trackEvent(this, "About", "Click", "Suggestion");
		UpdateHelper.launchUrlApp(this, MakeEmailUrl(getString(R.string.app_name)));
	}

	public void buttonTellFriend(View v) {
		Tracker.trackEvent(this, "Splash", "Click", "TellFriend");
		UpdateHelper.launchUrlApp(this, MakeTellUrl(getString(R.string.app_name)));
	}
}
