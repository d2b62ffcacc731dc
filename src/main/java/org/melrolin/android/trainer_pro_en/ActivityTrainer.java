/*
 * Runs one training session over a drill file. onCreate loads the FlashCardSet from the path in
 * the intent type, takes today's cards as a queue, and NextCard renders the head of that queue
 * into the two WebViews. The show button reveals the back. A grade button removes the head, grades
 * it, saves the whole set and moves on, until an empty queue leads to Glue.AlertExit. Speech
 * helpers per language live in mTts; they are started in onCreate and handed to mGlue.StopTts in
 * onDestroy.
 */
package org.melrolin.android.trainer_pro_en;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.melrolin.android.base.FileCache;
import org.melrolin.android.base.FlashCardItem;
import org.melrolin.android.base.FlashCardSet;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.TtsHelper;

/**
 * Trains the drill whose full path is the intent type: the cards due, then those not learned yet,
 * one at a time. Each shows its front and the show-answer page, then its back; the grade is
 * written back to the drill file.
 */
public class ActivityTrainer extends Activity
{
    private static Logger logger = Logger.getLogger("trainer");

    private Glue mGlue;
    private PreferenceHelper mPrefs;
    private MenuHelper mMenuHelper;
    /**
     * Speech helpers keyed by the language strings the rendered cards carry, filled by
     * mGlue.StartTts.
     */
    private final Map<String, TtsHelper> mTts = new HashMap<String, TtsHelper>();

    private String mFilename;
    private FlashCardSet mUnit;
    /**
     * Today's queue, head first; each grade removes index 0, so a card graded not known is not
     * shown again in this session.
     */
    private List<FlashCardItem> mCards;
    /**
     * The card on screen; buttonShow and buttonTable read it, so they rely on NextCard having set
     * it.
     */
    private Glue.RenderedCard mCard;

    private WebView mFront, mBack;
    private View mShowButton, mGradeButtons;

    private void LoadHtml(WebView view, String html)
    {
        view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private void Speak(String language, String text)
    {
        // A language with no helper in mTts is skipped silently.
        TtsHelper tts = mTts.get(language);
        if (tts != null) {
            tts.Speak(text);
        }
    }

    private void NextCard()
    {
        // An empty queue, at start or after the last grade, stops here before mCards.get(0) could
        // throw.
        if (mCards.isEmpty()) {
            Glue.AlertExit(this, R.string.trainer_no_cards);
            return;
        }
        mCard = mGlue.NewRenderedCard(mCards.get(0), mPrefs, getString(R.string.trainer_show_answer));
        LoadHtml(mFront, mCard.mFrontHtml);
        // The back view first holds the show-answer page; only buttonShow swaps in the real back.
        LoadHtml(mBack, mCard.mShowAnswer);
        mShowButton.setVisibility(View.VISIBLE);
        mGradeButtons.setVisibility(View.GONE);
        Speak(mCard.mFrontLanguage, mCard.mFrontVoice);
    }

    public void buttonShow(View v)
    {
        Tracker.trackEvent(this, "Trainer", "Click", "Show");
        LoadHtml(mBack, mCard.mBackHtml);
        mShowButton.setVisibility(View.GONE);
        mGradeButtons.setVisibility(View.VISIBLE);
        Speak(mCard.mBackLanguage, mCard.mBackVoice);
    }

    private void Grade(boolean known)
    {
        // Now() is today's day number; a known card becomes due that many days later by its new
        // interval, and a card not known becomes bad again.
        mCards.remove(0).Grade(known, FlashCardSet.Now());
        try {
            // The whole set is rewritten after every grade, compressed, with version 111 and a
            // backup, matching the compressed, versioned read in onCreate.
            FileCache.WriteToFile(mFilename, mUnit, true, 111, true);
        } catch (Exception e) {
            logger.warning("cannot save  unit " + e);
            Glue.Alert(this, R.string.error_save_drill, e.toString());
        }
        // Training goes on even after a failed save.
        NextCard();
    }

    public void buttonKnown(View v)
    {
        Tracker.trackEvent(this, "Trainer", "Click", "Known");
        Grade(true);
    }

    public void buttonNotKnown(View v)
    {
        Tracker.trackEvent(this, "Trainer", "Click", "NotKnown");
        Grade(false);
    }

    // the table of the card's verb, its tense highlighted
    public void buttonTable(View v)
    {
        Tracker.trackEvent(this, "Trainer", "Click", "Table");
        // The head of mCards is still the card on screen, because only grading removes it; the
        // tense is the second part of its id.
        String tense = Glue.IdToTriple(mCards.get(0).IdString())[1];
        LoadHtml(mBack, mGlue.renderVerbHtml(mCard.mKey, tense, mPrefs));
        mShowButton.setVisibility(View.GONE);
        // The table takes the show-answer page's place, so the grade buttons appear as after
        // buttonShow, but nothing is spoken.
        mGradeButtons.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Tracker.activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Tracker.activityStop(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mGlue.StopTts(mTts);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mFilename = getIntent().getType();
        logger.info("@@ trainer " + mFilename);

        mGlue = Glue.GetSingleton(null, this);
        mPrefs = ActivityViewPrefs.GetPreferences(this);
        mMenuHelper = new MenuHelper(this, 0);
        // Speech starts before the cards load because NextCard speaks the first front at once;
        // TtsHelper keeps that text until its engine is ready.
        mGlue.StartTts(mTts, mPrefs, "View:Misc:UseTTS", this);

        setContentView(R.layout.trainer);
        mFront = (WebView) findViewById(R.id.trainer_front);
        mBack = (WebView) findViewById(R.id.trainer_back);
        mShowButton = findViewById(R.id.trainer_show);
        mGradeButtons = findViewById(R.id.trainer_grade);
        // the verb table's "tts:" links speak their form
        mBack.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link is taken as "tts:" plus an encoded form: the first four characters
                // are cut, the rest decoded and spoken in the app's language, and true keeps the
                // WebView from navigating.
                Speak(mGlue.mAppLanguage, Uri.decode(url.substring(4)));
                return true;
            }
        });

        try {
            mUnit = (FlashCardSet) FileCache.ReadFromFile(mFilename, true, true);
        } catch (Exception e) {
            logger.warning("cannot load  unit " + e);
            // The return skips title, menu and queue, leaving mUnit and mCards null.
            Glue.AlertExit(this, R.string.error_load_drill);
            return;
        }
        setTitle(mUnit.Title());
        mMenuHelper.SetUnit(mUnit);
        // The list is a new one, so removing from it leaves the set's card list whole, while the
        // shared card objects still receive the grades.
        mCards = mUnit.CardsToTrain(FlashCardSet.Now());
        NextCard();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        mMenuHelper.Register(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every item goes to mMenuHelper, and true marks it handled whatever the superclass
        // returned.
        super.onOptionsItemSelected(item);
        mMenuHelper.HandleSelection(item);
        return true;
    }
}
