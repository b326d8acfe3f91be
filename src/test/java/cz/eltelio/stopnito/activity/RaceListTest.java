/*
 * Checks the race list screen reached through the app's launcher intent: title and logo, one row
 * per race with its formatted fields, the empty state, and refresh behaviour against the cached
 * App.races. Each test starts from the data file StandIn resets, and launch runs the pending race
 * request before returning.
 */
package cz.eltelio.stopnito.activity;

import static cz.eltelio.stopnito.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cz.eltelio.stopnito.App;
import cz.eltelio.stopnito.R;
import cz.eltelio.stopnito.StandIn;
import cz.eltelio.stopnito.api.json.Races;

@RunWith(RobolectricTestRunner.class)
public class RaceListTest {

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
    }

    /**
     * Starts whatever activity the launch intent names and casts it, so the test fails if the
     * launcher is not MainActivity.
     */
    private MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        StandIn.load();
        return (MainActivity) activity;
    }

    @Test
    public void startOpensRaceListWithTitleAndLogo() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // getTracker must hand back the same instance on repeated calls.
        assertSame(App.getTracker(app), App.getTracker(app));
        MainActivity activity = launch();
        assertEquals("Races", activity.getTitle().toString());
        int options = activity.getSupportActionBar().getDisplayOptions();
        // Masks out every other option: home must be shown and the up arrow must not.
        assertEquals(ActionBar.DISPLAY_SHOW_HOME, options & (ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP));
        assertNotNull(((Toolbar) activity.findViewById(R.id.action_bar)).getLogo());
    }

    @Test
    public void raceListShowsOneRowPerRace() throws Exception {
        ListView list = launch().findViewById(R.id.lvRaces);
        // The data file holds three races.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Běh Žďárskými vrchy", text(row, R.id.tvName));
        // The race date is shown as day.month.year, with two-digit day and month.
        assertEquals("11.05.2024", text(row, R.id.tvDate));
        assertEquals("Žďár nad Sázavou", text(row, R.id.tvPlace));
        // Category names are joined with a comma and a space.
        assertEquals("Muži, Ženy, Páry", text(row, R.id.tvCategories));
        // The third race has no categories, so this field shows an empty string.
        assertEquals("", text(list.getAdapter().getView(2, null, list), R.id.tvCategories));
    }

    @Test
    public void noRacesShowsEmptyText() throws Exception {
        // An envelope with no races: the empty text replaces the list and the progress bar is
        // hidden.
        StandIn.write("{\"races\": [], \"scores\": {}}");
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lvRaces).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pbWait).getVisibility());
    }

    @Test
    public void refreshKeepsCachedRacesAndShowsErrors() throws Exception {
        MainActivity activity = launch();
        ListView list = activity.findViewById(R.id.lvRaces);
        // Held so the refresh below can be checked by identity to leave the cache object in place.
        Races cached = App.races;

        // nothing new since lastUpdate: code 1, the cache stays
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        StandIn.load();
        // The same object, so no new race list was stored, and this reply opens no dialog.
        assertSame(cached, App.races);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(ShadowDialog.getLatestDialog() == null);

        // a reply that is not the envelope: the error dialog over the cached races
        StandIn.write("not json");
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        StandIn.load();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message comes from R.string.error_load_races, and the list still shows the three
        // cached races.
        assertEquals(activity.getString(R.string.error_load_races), text(dialog.getWindow().getDecorView(), android.R.id.message));
        assertEquals(3, list.getAdapter().getCount());
    }

}
