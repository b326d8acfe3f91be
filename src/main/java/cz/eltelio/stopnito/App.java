/*
 * Holds process-wide state: display patterns for dates, times and race times, the last loaded
 * races and scores with their update times, and one shared analytics tracker. The tracker is built
 * in onCreate, so it exists before any screen asks for it; getCategory looks up categories in the
 * cached scores.
 */
package cz.eltelio.stopnito;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import cz.eltelio.stopnito.api.json.Category;
import cz.eltelio.stopnito.api.json.Races;
import cz.eltelio.stopnito.api.json.Scores;

public class App extends Application {

    public static final String DATE_FORMAT = "dd.MM.yyyy";
    public static final String TIME_FORMAT = "HH:mm";
    public static final String RACE_FORMAT = "HH:mm:ss,SSS";

    public static Races races;
    public static long lastUpdateRaces = 0L;
    public static Scores scores;
    public static long lastUpdateScores = 0L;

    @Override
    public void onCreate() {
        super.onCreate();
        getTracker(this);
    }

    /**
     * Linear search by equals on each category id; returns null when no scores are cached, the
     * cached scores have no categories, or no id matches.
     */
    public static Category getCategory(Long categoryId) {
        if (scores != null && scores.getCategories() != null) {
            for (Category category : scores.getCategories()) {
                if (category.getId().equals(categoryId)) {
                    return category;
                }
            }
        }
        return null;
    }

    private static Tracker tracker;
    /**
     * Synchronized so that concurrent first calls build a single tracker; later calls return that
     * tracker whatever context they pass.
     */
    public static synchronized Tracker getTracker(Context application) {
        if (tracker != null) {
            return tracker;
        } else {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
            tracker = analytics.newTracker(Constants.ANALYTICS_TRACKING_ID);
            tracker.enableExceptionReporting(true);
            tracker.enableAutoActivityTracking(true);
            return tracker;
        }
    }


}
