/*
 * Shows one competitor's result within a race and category, and can reload it from the server. The
 * score, race and category arrive as serializable intent extras built by createIntent. onCreate
 * checks the extras, binds the views and calls setValues, which fills every field from those three
 * objects. refresh fetches the race's scores through Api, swaps in the entry with the same id and
 * calls setValues again.
 */
package cz.eltelio.stopnito.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cz.eltelio.stopnito.R;
import cz.eltelio.stopnito.RaceUtils;
import cz.eltelio.stopnito.api.Api;
import cz.eltelio.stopnito.api.json.Category;
import cz.eltelio.stopnito.api.json.Race;
import cz.eltelio.stopnito.api.json.Score;
import cz.eltelio.stopnito.api.json.Scores;
import cz.eltelio.stopnito.api.listener.Result;
import cz.eltelio.stopnito.api.listener.ResultListener;

public class DetailActivity extends BaseActivity {

    /**
     * The score is replaced on refresh; race and category stay as received.
     */
    Score score;
    Race race;
    Category category;

    TextView tvNumber;
    TextView tvName;
    TextView tvClub;
    TextView tvTitleCompanion;
    TextView tvCompanion;
    TextView tvTime;
    TextView tvPosition;
    TextView tvAbsolutePosition;
    TextView tvRace;
    TextView tvTrack;
    TextView tvCategory;
    View pbWait;
    View llContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        score = (Score) getIntent().getSerializableExtra("score");
        race = (Race) getIntent().getSerializableExtra("race");
        category = (Category) getIntent().getSerializableExtra("category");

        // All three extras are required: a missing one throws at once instead of failing later in
        // setValues.
        if (score == null) {
            throw new RuntimeException("score not set!");
        }
        if (race == null) {
            throw new RuntimeException("race not set!");
        }
        if (category == null) {
            throw new RuntimeException("category not set!");
        }

        pbWait = findViewById(R.id.pbWait);
        llContent = findViewById(R.id.llContent);
        tvNumber = (TextView) findViewById(R.id.tvNumber);
        tvName = (TextView) findViewById(R.id.tvName);
        tvClub = (TextView) findViewById(R.id.tvClub);
        tvTitleCompanion = (TextView) findViewById(R.id.tvTitleCompanion);
        tvCompanion = (TextView) findViewById(R.id.tvCompanion);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvPosition = (TextView) findViewById(R.id.tvPosition);
        tvAbsolutePosition = (TextView) findViewById(R.id.tvAbsolutePosition);
        tvRace = (TextView) findViewById(R.id.tvRace);
        tvTrack = (TextView) findViewById(R.id.tvTrack);
        tvCategory = (TextView) findViewById(R.id.tvCategory);

        setValues();
    }

    private void setValues() {
        tvNumber.setText(score.getNumber());
        tvName.setText(score.getName());
        // An empty or null club hides the row instead of showing a blank line.
        if (TextUtils.isEmpty(score.getClub())) {
            tvClub.setVisibility(View.GONE);
        } else {
            tvClub.setVisibility(View.VISIBLE);
            tvClub.setText(score.getClub());
        }
        // The companion label and value are shown or hidden together.
        if (TextUtils.isEmpty(score.getCompanion())) {
            tvTitleCompanion.setVisibility(View.GONE);
            tvCompanion.setVisibility(View.GONE);
        } else {
            tvTitleCompanion.setVisibility(View.VISIBLE);
            tvCompanion.setVisibility(View.VISIBLE);
            tvCompanion.setText(score.getCompanion());
        }
        // Gives null, and so an empty field, when there is no finish time; otherwise a value such
        // as 01:02:03,4.
        tvTime.setText(RaceUtils.getTimeString(score.getFinishTime()));
        // Positions get a trailing dot, so a position of 3 reads 3.
        tvPosition.setText(score.getPosition() + ".");
        tvAbsolutePosition.setText(score.getAbsolutePosition() + ".");
        tvRace.setText(race.getName());
        // Track and category hide their whole container rows, not just the value views, when
        // empty.
        if (TextUtils.isEmpty(category.getTrack())) {
            findViewById(R.id.llTrack).setVisibility(View.GONE);
        } else {
            findViewById(R.id.llTrack).setVisibility(View.VISIBLE);
            tvTrack.setText(category.getTrack());
        }
        if (TextUtils.isEmpty(category.getName())) {
            findViewById(R.id.llCategory).setVisibility(View.GONE);
        } else {
            findViewById(R.id.llCategory).setVisibility(View.VISIBLE);
            tvCategory.setText(category.getName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        // Only the refresh item is handled here; other items, including the up arrow, go to
        // BaseActivity.
        if (item.getItemId() == R.id.action_refresh) {
            refresh();
            processed = true;
        } else {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    private void refresh() {
        // The spinner replaces the content until either callback runs.
        pbWait.setVisibility(View.VISIBLE);
        llContent.setVisibility(View.GONE);
        Api.getScores(race.getId(), this, new ResultListener() {
            @Override
            public void onResult(Result result) {
                Scores scores = (Scores) result.getData();
                if (scores != null && scores.getScores() != null) {
                    for (Score item : scores.getScores()) {
                        // Matches by score id; if the competitor is missing from the new list, the
                        // old values stay on screen.
                        if (item.getId().equals(score.getId())) {
                            score = item;
                            setValues();
                            break;
                        }
                    }
                }
                pbWait.setVisibility(View.GONE);
                llContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Result result) {
                // On error the previous values are kept and shown again.
                pbWait.setVisibility(View.GONE);
                llContent.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Puts the three extras under the keys onCreate reads; all three must be non-null or the new
     * screen throws.
     */
    public static Intent createIntent(Context context, Score score, Category category, Race race) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("score", score);
        intent.putExtra("category", category);
        intent.putExtra("race", race);
        return intent;
    }

}
