/*
 * Checks the race screen that lists one race's scores: opening it from the race list, the empty
 * and error states, the category spinner, the search box and what survives recreation. open builds
 * the screen straight from a race id and name and runs the scores request, and DetailTest reuses
 * it. Race 1 holds four scores and race 3 none.
 */
package cz.eltelio.stopnito.activity;

import static cz.eltelio.stopnito.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cz.eltelio.stopnito.R;
import cz.eltelio.stopnito.StandIn;
import cz.eltelio.stopnito.api.json.Race;

@RunWith(RobolectricTestRunner.class)
public class RaceScreenTest {

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
    }

    /**
     * Parses a Race with Gson holding only id and name, so date, place and categories stay null;
     * the tap test shows the screen takes its title from the race name.
     */
    static ActivityController<RaceActivity> open(long raceId, String name) {
        Race race = new Gson().fromJson("{\"id\": " + raceId + ", \"name\": \"" + name + "\"}", Race.class);
        ActivityController<RaceActivity> controller = Robolectric.buildActivity(RaceActivity.class,
                RaceActivity.createIntent(RuntimeEnvironment.getApplication(), race)).setup();
        StandIn.load();
        return controller;
    }

    /**
     * The score list reuses the lvRaces id.
     */
    private static ListAdapter scores(RaceActivity activity) {
        return ((ListView) activity.findViewById(R.id.lvRaces)).getAdapter();
    }

    /**
     * The asserts that follow read the adapter without idling the looper, so filtering takes
     * effect as soon as the text is set.
     */
    private static void search(RaceActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.etSearch)).setText(text);
    }

    @Test
    public void tappedRaceOpensItsScores() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.load();
        ListView races = main.findViewById(R.id.lvRaces);
        // Taps the first race, passing 1 as its row id; the intent this starts is then built into
        // RaceActivity by hand.
        races.performItemClick(races.getChildAt(0), 0, 1L);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RaceActivity.class.getName(), next.getComponent().getClassName());

        RaceActivity activity = Robolectric.buildActivity(RaceActivity.class, next).setup().get();
        StandIn.load();
        assertEquals("Běh Žďárskými vrchy", activity.getTitle().toString());
        ListAdapter adapter = scores(activity);
        assertEquals(4, adapter.getCount());
        View first = adapter.getView(0, null, null);
        assertEquals("1.", text(first, R.id.tvPosition));
        assertEquals("12", text(first, R.id.tvNumber));
        assertEquals("Jan Novák", text(first, R.id.tvName));
        assertEquals("TJ Sokol Žďár", text(first, R.id.tvClub));
        assertEquals("00:39:05,6", text(first, R.id.tvTime));
        View last = adapter.getView(3, null, null);
        // The last score has no number and no club, so both views are hidden.
        assertEquals(View.GONE, last.findViewById(R.id.tvNumber).getVisibility());
        assertEquals(View.GONE, last.findViewById(R.id.tvClub).getVisibility());
        // Hours, minutes, seconds and tenths: 1 h 2 min 3.4 s, that is 3723400 ms.
        assertEquals("01:02:03,4", text(last, R.id.tvTime));
    }

    @Test
    public void raceWithoutScoresShowsEmptyTextAndErrorShowsDialog() {
        RaceActivity empty = open(3, "Noční běh").get();
        assertEquals(empty.getString(R.string.empty_score), text(empty.findViewById(android.R.id.content), R.id.tvEmpty));
        assertEquals(View.GONE, empty.findViewById(R.id.spCategories).getVisibility());
        // A race without scores shows empty_score, hides the spinner and opens no dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null);

        // Race 99 gives the error_load_scores dialog instead.
        RaceActivity unknown = open(99, "Neznámý").get();
        assertEquals(unknown.getString(R.string.error_load_scores),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    @Test
    public void categoryFilterKeepsChoiceOverRefresh() {
        RaceActivity activity = open(1, "Běh").get();
        Spinner spinner = activity.findViewById(R.id.spCategories);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Item 0 is All and the race's categories follow, so position 2 is Ženy.
        assertEquals("All", spinner.getAdapter().getItem(0).toString());
        assertEquals("Ženy", spinner.getAdapter().getItem(2).toString());

        spinner.setSelection(2);
        // Idled so the spinner's selection callback runs and the list is filtered down to the one
        // Ženy score.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scores(activity).getCount());
        assertEquals("Eva Šťastná", text(scores(activity).getView(0, null, null), R.id.tvName));

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        StandIn.load();
        // After refresh the spinner keeps position 2 and the filter still applies.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.spCategories)).getSelectedItemPosition());
        assertEquals(1, scores(activity).getCount());
    }

    @Test
    public void searchFiltersByNumberNameCompanionAndClub() {
        RaceActivity activity = open(1, "Běh").get();
        View search = activity.findViewById(R.id.etSearch);
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, search.getVisibility());

        // Matching ignores case and accents: novak finds Jan Novák, LUCIE finds Jiří Čermák
        // through his companion, 31 matches a number and kromeriz a club.
        search(activity, "novak");
        assertEquals("Jan Novák", text(scores(activity).getView(0, null, null), R.id.tvName));
        assertEquals(1, scores(activity).getCount());
        search(activity, "Dvořák");
        assertEquals("Petr Dvořák", text(scores(activity).getView(0, null, null), R.id.tvName));
        search(activity, "31");
        assertEquals("Eva Šťastná", text(scores(activity).getView(0, null, null), R.id.tvName));
        search(activity, "LUCIE");
        assertEquals("Jiří Čermák", text(scores(activity).getView(0, null, null), R.id.tvName));
        search(activity, "kromeriz");
        assertEquals("Petr Dvořák", text(scores(activity).getView(0, null, null), R.id.tvName));

        // No match shows the empty_filter text, not empty_score.
        search(activity, "zzz");
        assertEquals(0, scores(activity).getCount());
        assertEquals(activity.getString(R.string.empty_filter), text(activity.findViewById(android.R.id.content), R.id.tvEmpty));

        // Toggling search off hides the field and drops the filter, bringing back all four scores
        // and hiding the empty text.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(4, scores(activity).getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmpty).getVisibility());
    }

    @Test
    public void homeArrowGoesBackAndStateSurvivesRecreation() {
        ActivityController<RaceActivity> controller = open(1, "Běh");
        RaceActivity activity = controller.get();
        ((Spinner) activity.findViewById(R.id.spCategories)).setSelection(1);
        // Idled so category 1 applies; with the search "i" it leaves one score, and clearing the
        // text after recreation shows that category's two.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        search(activity, "i");

        // recreate builds a new activity instance; load performs any request it makes before the
        // restored state is checked.
        controller.recreate();
        StandIn.load();
        RaceActivity recreated = controller.get();
        assertEquals("i", ((EditText) recreated.findViewById(R.id.etSearch)).getText().toString());
        assertEquals(View.VISIBLE, recreated.findViewById(R.id.etSearch).getVisibility());
        assertEquals(1, ((Spinner) recreated.findViewById(R.id.spCategories)).getSelectedItemPosition());
        assertEquals(1, scores(recreated).getCount());
        search(recreated, "");
        assertEquals(2, scores(recreated).getCount());

        shadowOf(recreated).clickMenuItem(android.R.id.home);
        // The home arrow finishes the screen.
        assertTrue(recreated.isFinishing());
    }

}
