/*
 * Launches the app under Robolectric against a local race-timing server started on the bundled
 * races.json, lets the race request finish, then prints the race list title and each visible row
 * and writes the screen to target/start.png. The server port and API URL are set before any
 * activity exists, and AsyncTask work is held on a paused executor until runAll, so the reply
 * arrives only after setup.
 */
package cz.eltelio.stopnito;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import racetiming.RaceTimingServer;

/**
 * The start, not a test: runs the app in Robolectric against the race-timing stand-in on this
 * machine, prints the race list screen's title and rows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next line to build
        // the URL.
        HttpServer server = RaceTimingServer.start(0, new File("stubs/racetiming/races.json"));
        System.setProperty("stopnito.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from the manifest's launch intent, so this shows whatever
        // screen the app starts with.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        executor.runAll();
        // runAll performs the queued requests; idling the main looper then delivers their results
        // to the activity.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Title: " + activity.getTitle());
        ListView list = activity.findViewById(R.id.lvRaces);
        // getChildCount counts only the rows laid out on screen, not every adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("Row " + (i + 1) + ": " + texts(list.getChildAt(i)));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as " + png.getAbsolutePath());
        server.stop(0);
    }

    /**
     * Returns a TextView's text, or joins its children's texts depth first with " | "; any other
     * view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(i > 0 ? " | " : "").append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

}
