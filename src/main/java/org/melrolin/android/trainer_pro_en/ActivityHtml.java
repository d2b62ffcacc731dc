package org.melrolin.android.trainer_pro_en;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.logging.Logger;

import org.melrolin.android.base.HtmlArchive;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityHtml extends Activity
{
    private static Logger logger = Logger.getLogger("trainer");
    private PreferenceHelper mPrefs;
    private WebView mWebView;
    /**
     * Start page; onCreate replaces it with the launching intent's type string when that is
     * non-empty.
     */
    private String mCurrentUrl = "local://local/characters.html";

    protected void loadUrlFancy(WebView view, String url)
    {
        Tracker.trackEvent(this, "Html", "Url", url);
        logger.info("mail url load: " + url);
        mCurrentUrl = url;
        if (url.startsWith("local://local/")) {
            String lang = mPrefs.getStringPreference("Verb:Language:Translation");
            if (lang.equals("auto")) {
                lang = UpdateHelper.getPhoneLanguage(this);
            }
            HtmlArchive help = new HtmlArchive(getResources().openRawResource(R.raw.html), lang);
            byte[] data = help.getHtmlData(url.substring(14));
            view.loadDataWithBaseURL("local://local/", new String(data),
                    "text/html", "utf-8", null);
        } else {
            Uri surl = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, surl);
            try {
                startActivity(intent);
            } catch (Exception e) {
                logger.severe("could not launch: " + url);
            }
        }
    }

    @Override protected void onResume() {
        logger.info("@@ activity main resume");
        super.onResume();
        // On first start onCreate has already called Reload, and Android calls onResume right
        // after, so the page loads twice.
        Reload();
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

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String url = getIntent().getType();
        if (url != null && !url.equals("")) {
            mCurrentUrl = url;
        }
        logger.info("@@ activity main: [" + mCurrentUrl + "]");

        mPrefs = new PreferenceHelper(this);
        // mPrefs must exist before Reload, because loadUrlFancy reads the translation language
        // from it.
        mPrefs.MaybeInitPrefs();
        logger.info("@@ activity main after update check");

        mWebView = new WebView(this);
        // Page scripts reach the PreferenceHelper object as "myPrefs"; this only works because
        // JavaScript is enabled on the next line.
        mWebView.addJavascriptInterface(mPrefs, "myPrefs");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    loadUrlFancy(view, url);
                    // Returning true stops the WebView from loading the URL itself, since
                    // loadUrlFancy has already handled it.
                    return true;
                }
            });
        setContentView(mWebView);
        Reload();
    }

    void Reload() {
        loadUrlFancy(mWebView, mCurrentUrl);
    }
}
