package cz.eltelio.stopnito;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import racetiming.RaceTimingServer;

/**
 * Test helper: the race-timing stand-in on a copy of its data file, started once for the test JVM,
 * with the app pointed at it.
 */
public class StandIn {

    static final File DATA = new File("target/test-data/races.json");
    public static final String ORIGINAL = read();
    static PausedExecutorService executor;

    /** Before each test: the original data, empty caches, tasks held until load(). */
    public static void setUp() throws IOException {
        write(ORIGINAL);
        if (System.getProperty("stopnito.api.url") == null) {
            int port = RaceTimingServer.start(0, DATA).getAddress().getPort();
            System.setProperty("stopnito.api.url", "http://127.0.0.1:" + port + "/api/");
        }
        App.races = null;
        App.scores = null;
        App.lastUpdateRaces = 0L;
        App.lastUpdateScores = 0L;
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /** Runs the requests made so far and delivers their replies. */
    public static void load() {
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void write(String json) throws IOException {
        DATA.getParentFile().mkdirs();
        Files.write(DATA.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String read() {
        try {
            return new String(Files.readAllBytes(Paths.get("stubs/racetiming/races.json")), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }

}
