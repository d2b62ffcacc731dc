/*
 * Robolectric tests of the options menu, preferences, help pages, about screen, outward links and
 * the update and ad information. menu builds a new options menu on each call, so its size shows
 * whether the drill-info item was added. The help tests flip the translation language preference
 * and the device locale and read the page the WebView last loaded. The last test feeds update data
 * from a temporary file and waits for the background refresh to store it.
 */
package org.melrolin.android.trainer_pro_en;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.UpdateHelper;

/** Menu, preferences, help, about, links, update info and ads. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest
{
    static final String MARKET = "market://details?id=org.melrolin.android.trainer_pro_en";
    static final String HELP = "local://local/help.html";

    static void click(Activity a, int text)
    {
        ArrayList<View> v = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(v, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Unlike the editor tests, the first view holding the text is clicked.
        v.get(0).performClick();
    }

    // selects item id: title/menu size
    static String menu(Activity a, int id)
    {
        RoboMenu m = new RoboMenu(a);
        a.onCreateOptionsMenu(m);
        a.onOptionsItemSelected(m.findItem(id));
        return m.findItem(id).getTitle() + "/" + m.size();
    }

    static String help(String type)
    {
        return page(Robolectric.buildActivity(ActivityHtml.class, new Intent().setType(type)).setup().get());
    }

    static String page(Activity html)
    {
        // The page text is the data last passed to loadDataWithBaseURL.
        return shadowOf((WebView) shadowOf(html).getContentView()).getLastLoadDataWithBaseURL().data;
    }

    static String url(Activity a)
    {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return Uri.decode(i.getDataString());
    }

    static void links(Activity a, boolean ask)
    {
        // Each button must start a view intent, whose decoded data is compared.
        click(a, R.string.button_more_apps);
        assertEquals("https://a.example/", url(a));
        click(a, R.string.button_faq);
        assertEquals(a.getString(R.string.app_url), url(a));
        click(a, R.string.button_rate);
        assertEquals(MARKET, url(a));
        click(a, R.string.button_tell_friend);
        String s = url(a);
        assertTrue(s.startsWith("mailto:?subject=Verb Trainer Pro&body=") && s.endsWith(MARKET));
        click(a, R.string.button_suggestions);
        // Only where the suggestions button first asks for confirmation does it start nothing
        // until the positive button is pressed.
        if (ask) {
            assertNull(shadowOf(a).getNextStartedActivity());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        s = url(a);
        assertTrue(s.startsWith("mailto:support@example.org?subject=Verb Trainer Pro&body=")
                   && s.contains("App: Verb Trainer Pro 1.0 (1)\nPhone: "));
    }

    @Test
    public void menuPrefsAndHelpFollowingLanguage() throws Exception
    {
        ActivityBrowse browse = StartTest.startBrowse();
        click(browse, R.string.button_new_drill);
        ActivityEdit edit = StartTest.next(browse, ActivityEdit.class);
        // The editor has 4 items, the drill-info item included, and About at id 6, so its items
        // start at id 4; the list below has 3 items starting at id 5.
        assertEquals("About/4", menu(edit, 6));
        StartTest.next(edit, ActivityAbout.class);
        assertEquals("Help/3", menu(browse, 6));
        ActivityHtml h = StartTest.next(browse, ActivityHtml.class);
        assertTrue(page(h).contains("<h2>Help</h2>"));
        assertEquals("Preferences/3", menu(browse, 5));
        ActivityViewPrefs p = StartTest.next(browse, ActivityViewPrefs.class);
        ListPreference lang = (ListPreference) p.findPreference("Verb:Language:Translation");
        // Entry values are "auto" followed by each translation language in the data.
        assertEquals("[auto, de, es]", Arrays.toString(lang.getEntryValues()));
        CheckBoxPreference past = (CheckBoxPreference) p.findPreference("View:Tenses:Preterite");
        assertEquals("Past simple", past.getTitle());
        past.setChecked(false);
        assertEquals(6, StartTest.prefs().getStringPreferenceSet("View:Tenses:").size());

        lang.setValue("es");
        assertTrue(help(HELP).contains("<h2>Ayuda</h2>"));
        lang.setValue("de");
        WebView w = (WebView) shadowOf(h).getContentView();
        // A local link is handled inside the help view, which then loads that page.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "local://local/characters.html"));
        assertTrue(page(h).contains("1 I, 2 you"));
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, HELP);
        assertTrue(page(h).contains("<h2>Help</h2>"));
        // Any other link leaves the view as an outward view intent.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://x.org/");
        assertEquals("http://x.org/", url(h));
        assertTrue(help(null).contains("1 I, 2 you"));
        // With "auto" the help follows the device locale.
        RuntimeEnvironment.setQualifiers("es");
        lang.setValue("auto");
        assertTrue(help(HELP).contains("<h2>Ayuda</h2>"));
    }

    @Test
    public void aboutUpdateInfoAdsAndLinks() throws Exception
    {
        Glue.singleton = null;
        File f = File.createTempFile("upd", null);
        f.deleteOnExit();
        // Each ad key holds @-separated lists whose n-th items make one ad, giving three ads.
        Files.write(f.toPath(), "Ad:Misc:Url=https://a.example/@u1@u2\nAd:Misc:Text=t0@t1@t2\nAd:Misc:Color=c0@c1@c2\n".getBytes());
        PreferenceHelper prefs = StartTest.prefs();
        prefs.setStringPreference("Update:Misc:Url", f.toURI().toString());
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
        // Waits up to 500 x 10 ms for the background check started by the about screen to record
        // LastCheck.
        for (int i = 0; i < 500 && prefs.getStringPreference("Update:Misc:LastCheck").isEmpty(); i++) {
            Thread.sleep(10);
        }
        TreeSet<String> ads = new TreeSet<>();
        // 99 random draws are expected to hit all three ads; the TreeSet sorts them for the
        // comparison.
        for (int i = 0; i < 99; i++) {
            PreferenceHelper.AdInfo ad = prefs.GetRandomAd();
            ads.add(ad.url + ad.text + ad.color);
        }
        assertEquals("[https://a.example/t0c0, u1t1c1, u2t2c2]", ads.toString());
        String s = ((TextView) about.findViewById(R.id.about_info)).getText().toString();
        assertTrue(s.startsWith("App: Verb Trainer Pro 1.0 (1)\nPhone: "));
        s = ((TextView) about.findViewById(R.id.about_extra)).getText().toString();
        // Translation languages are listed sorted.
        assertTrue(s.startsWith("Storage: " + UpdateHelper.appStorageDir(about) + "\nVerbs: 50\n")
                   && s.endsWith("Translations: de, es"));
        links(about, false);
        ActivitySplash splash = StartTest.launch();
        StartTest.waitVisible(splash.findViewById(R.id.splash_continue));
        links(splash, true);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(splash, R.string.button_faq);

        Files.write(f.toPath(), "Ad:Misc:Text=new\n".getBytes());
        // With LastCheck just written, no refresh thread is started; setting it to "1" makes the
        // next call start one, and join waits for it.
        assertNull(UpdateHelper.refreshUpdateInfoBackground(about, prefs, false));
        prefs.setStringPreference("Update:Misc:LastCheck", "1");
        UpdateHelper.refreshUpdateInfoBackground(about, prefs, false).join();
        assertEquals("new", prefs.getStringPreference("Ad:Misc:Text"));
        // After a reset the URL no longer points at the temporary file, and the ad text ends up
        // with its default value.
        prefs.resetAllPreferences();
        UpdateHelper.refreshUpdateInfoBackground(about, prefs, false).join();
        assertEquals("More verb trainers@Verb trainer home", prefs.getStringPreference("Ad:Misc:Text"));
    }
}
