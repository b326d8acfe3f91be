package cz.eltelio.stopnito;

public class Constants {

    public static final boolean MOCK = false;

    /**
     * Passed to newTracker in App.getTracker.
     */
    public static final String ANALYTICS_TRACKING_ID = "UA-00000000-0";

    public static final String TAG = "Stopnito";

    public static final String API_BASE_URL = "https://www.race-results.example/api/";

}
