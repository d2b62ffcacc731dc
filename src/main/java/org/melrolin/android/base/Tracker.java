package org.melrolin.android.base;

import android.app.Activity;
import android.content.Context;

import java.util.logging.Logger;

/**
 * Stand-in for the analytics service: events and the activities' start and stop go to the
 * "trainer" log only.
 */
public class Tracker
{
    private static Logger logger = Logger.getLogger("trainer");

    public static void initTracker(PreferenceHelper prefs, Context context)
    {
        logger.info("track init " + context.getPackageName());
    }

    public static void activityStart(Activity activity)
    {
        logger.info("track start " + activity.getLocalClassName());
    }

    public static void activityStop(Activity activity)
    {
        logger.info("track stop " + activity.getLocalClassName());
    }

    public static void trackEvent(Context context, String category, String action, String label)
    {
        logger.info("track event " + category + "/" + action + "/" + label);
    }
}
