package cz.eltelio.stopnito;

public class Constants {

    public static final boolean MOCK = false;

    /**
     * Passed to newTracker in App.getTracker.
     */
    public static final String ANALYTICS_TRACKING_ID = "UA-00000000-0";

    public static final String TAG = "Stopnito";

    /**
     * Set by the system property stopnito.api.url, for example to a server on this machine.
     */
    public static final String API_BASE_URL = System.getProperty("stopnito.api.url", "https://www.race-results.example/api/");

}
