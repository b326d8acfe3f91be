/*
 * Checks the participant detail screen: each case opens race 1's scores through
 * RaceScreenTest.open, taps a row, and builds DetailActivity from the intent the tap started,
 * because Robolectric records started activities without launching them. Values come from the data
 * file StandIn resets before each test, and the refresh case rewrites that file before loading.
 */
package cz.eltelio.stopnito.activity;

import static cz.eltelio.stopnito.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.eltelio.stopnito.R;
import cz.eltelio.stopnito.StandIn;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
    }

    /** Opens race 1 and taps the score row at the given position. */
    private static DetailActivity openDetail(int row) {
        RaceActivity race = RaceScreenTest.open(1, "Běh Žďárskými vrchy").get();
        ListView scores = race.findViewById(R.id.lvRaces);
        // No row view is passed; the position picks the score, row 0 being Jan Novák and row 3 the
        // pair.
        scores.performItemClick(null, row, 0L);
        Intent next = shadowOf(race).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(DetailActivity.class, next).setup().get();
    }

    private static int visibility(DetailActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void tappedScoreShowsParticipantDetail() {
        DetailActivity activity = openDetail(0);
        View content = activity.findViewById(R.id.llContent);
        assertEquals("12", text(content, R.id.tvNumber));
        assertEquals("Jan Novák", text(content, R.id.tvName));
        assertEquals("TJ Sokol Žďár", text(content, R.id.tvClub));
        // Jan Novák has no companion, so the companion title and value are both hidden.
        assertEquals(View.GONE, visibility(activity, R.id.tvTitleCompanion));
        assertEquals(View.GONE, visibility(activity, R.id.tvCompanion));
        // finishTime 2345600 ms is 39 min 5.6 s.
        assertEquals("00:39:05,6", text(content, R.id.tvTime));
        assertEquals("1.", text(content, R.id.tvPosition));
        assertEquals("1.", text(content, R.id.tvAbsolutePosition));
        assertEquals("Běh Žďárskými vrchy", text(content, R.id.tvRace));
        assertEquals("10 km", text(content, R.id.tvTrack));
        assertEquals("Muži", text(content, R.id.tvCategory));

        // Row 3 has a companion and no club, so the visibility rules flip.
        DetailActivity pair = openDetail(3);
        assertEquals(View.GONE, visibility(pair, R.id.tvClub));
        assertEquals(View.VISIBLE, visibility(pair, R.id.tvTitleCompanion));
        assertEquals("Lucie Čermáková", text(pair.findViewById(R.id.llContent), R.id.tvCompanion));
        assertEquals("4.", text(pair.findViewById(R.id.llContent), R.id.tvAbsolutePosition));
        // For the pair the track row is hidden while the category row stays.
        assertEquals(View.GONE, visibility(pair, R.id.llTrack));
        assertEquals(View.VISIBLE, visibility(pair, R.id.llCategory));
    }

    @Test
    public void refreshShowsFreshValuesAndKeepsOldOnError() throws Exception {
        DetailActivity activity = openDetail(0);
        View content = activity.findViewById(R.id.llContent);
        // Edits the data file so the refresh reply carries a new name and 100 ms more: 2345700 ms
        // shows as 00:39:05,7.
        StandIn.write(StandIn.ORIGINAL.replace("\"Jan Novák\"", "\"Jan Novák ml.\"")
                .replace("\"finishTime\": 2345600", "\"finishTime\": 2345700"));
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        StandIn.load();
        assertEquals("Jan Novák ml.", text(content, R.id.tvName));
        assertEquals("00:39:05,7", text(content, R.id.tvTime));

        // An unreadable reply must leave the last values on screen, keep the content visible and
        // hide the progress bar again.
        StandIn.write("not json");
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        StandIn.load();
        assertEquals("Jan Novák ml.", text(content, R.id.tvName));
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, visibility(activity, R.id.pbWait));
    }

}
