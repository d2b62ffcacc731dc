package org.melrolin.android.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.Locale;
import java.util.logging.Logger;

/**
 * Speech in one language through Android's TextToSpeech; what is asked for before the engine is
 * ready is spoken once it is. When the engine or the language fails to
 * start, a dialog with the init error offers disable (DisableCallback), OK and install (the
 * engine's data install screen).
 */
public class TtsHelper implements TextToSpeech.OnInitListener
{
    private static Logger logger = Logger.getLogger("trainer");

    private final Context mContext;
    private final String mLanguage, mDisable, mOk, mInstall, mInitError;
    private final TextToSpeech mTts;
    private boolean mReady = false;
    // the text asked for before the engine was ready
    private String mPending;

    public TtsHelper(Context context, String language, String disable, String ok,
                     String install, String initError)
    {
        mContext = context;
        mLanguage = language;
        mDisable = disable;
        mOk = ok;
        mInstall = install;
        mInitError = initError;
        mTts = new TextToSpeech(context, this);
    }

    public void onInit(int status)
    {
        mReady = status == TextToSpeech.SUCCESS
            && mTts.setLanguage(new Locale(mLanguage)) >= TextToSpeech.LANG_AVAILABLE;
        logger.info("tts " + mLanguage + " ready: " + mReady);
        if (mReady && mPending != null) {
            Speak(mPending);
        } else if (!mReady) {
            new AlertDialog.Builder(mContext)
                .setMessage(String.format(mInitError, mLanguage))
                .setNegativeButton(mDisable, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DisableCallback();
                    }
                })
                .setPositiveButton(mOk, null)
                .setNeutralButton(mInstall, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA));
                    }
                })
                .show();
        }
    }

    // called when the user chooses to disable speech
    public void DisableCallback()
    {
    }

    public void Speak(String text)
    {
        if (mReady) {
            mTts.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        } else {
            mPending = text;
        }
    }

    public void Shutdown()
    {
        mTts.shutdown();
    }
}
