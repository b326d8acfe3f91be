/*
 * Lists races as the app's start screen and opens RaceActivity for a tapped race. Each onResume
 * and the refresh menu item call refresh, which asks Api for races and passes the result to
 * actualizeListView. That method either shows the empty text or builds a RacesAdapter. The scroll
 * position is kept in listPosition and listOffset across refreshes and saved instance state, and
 * reapplied after each new adapter is set.
 */
package cz.eltelio.stopnito.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cz.eltelio.stopnito.App;
import cz.eltelio.stopnito.R;
import cz.eltelio.stopnito.api.Api;
import cz.eltelio.stopnito.api.json.Race;
import cz.eltelio.stopnito.api.json.Races;
import cz.eltelio.stopnito.api.listener.Result;
import cz.eltelio.stopnito.api.listener.ResultListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class MainActivity extends BaseActivity {

    ListView lvRaces;
    View pbWait;
    TextView tvEmpty;

    /**
     * First visible row index and its top pixel offset, reapplied with setSelectionFromTop.
     */
    int listPosition = 0;
    int listOffset = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that BaseActivity skips the up arrow; the logo is shown
        // instead.
        hideBackButton = true;
        setTitle(getString(R.string.title_activity_main));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(R.drawable.ic_logo);
        }

        // Restores the scroll position after recreation; the list itself is filled later, in
        // onResume.
        if (savedInstanceState != null) {
            listPosition = savedInstanceState.getInt("listPosition", 0);
            listOffset = savedInstanceState.getInt("listOffset", 0);
        }

        lvRaces = (ListView) findViewById(R.id.lvRaces);
        pbWait = findViewById(R.id.pbWait);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back into view, for example when returning from a
        // race.
        refresh();
    }

    private void refresh() {
        pbWait.setVisibility(View.VISIBLE);
        // Captures the scroll position only when a list is shown, so on the first load the
        // restored values are kept.
        if (lvRaces.getAdapter() != null) {
            listPosition = lvRaces.getFirstVisiblePosition();
            View v = lvRaces.getChildAt(0);
            listOffset = (v == null) ? 0 : v.getTop();
        }
        Api.getRaces(this, new ResultListener() {
            @Override
            public void onResult(Result result) {
                pbWait.setVisibility(View.GONE);
                Races data = (Races) result.getData();
                actualizeListView(data);
            }

            @Override
            public void onError(Result result) {
                pbWait.setVisibility(View.GONE);
                // With code 1, the result's data is used only if no list is shown yet, and no
                // dialog appears. Any other error shows a dialog and falls back to App.races; when
                // that is null, the empty text is shown.
                if (result.getCode() == 1) {
                    if (lvRaces.getAdapter() == null) {
                        Races data = (Races) result.getData();
                        actualizeListView(data);
                    }
                } else {
                    showErrorDialog(getString(R.string.app_name),
                            getString(R.string.error_load_races));
                    actualizeListView(App.races);
                }
            }
        });
    }

    private void actualizeListView(Races data) {
        // Null data, a null race list and an empty list all show the empty text; clearing the
        // adapter also makes the next refresh skip capturing the scroll position.
        if (data == null || data.getRaces() == null || data.getRaces().isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            lvRaces.setAdapter(null);
            lvRaces.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            lvRaces.setAdapter(new RacesAdapter(data));
            lvRaces.setVisibility(View.VISIBLE);
            lvRaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Race race = (Race) parent.getAdapter().getItem(position);
                    // Resets the shared scores update time to 0 before opening the race.
                    App.lastUpdateScores = 0;
                    startActivity(RaceActivity.createIntent(MainActivity.this, race));
                }
            });
            // Each reload sets a new adapter, which starts the list at the top, so the saved
            // position is reapplied here.
            lvRaces.setSelectionFromTop(listPosition, listOffset);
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
        if (item.getItemId() == R.id.action_refresh) {
            refresh();
            processed = true;
        } else {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // getTop of the first child is zero or negative when that row is partly scrolled off; for
        // example, -40 keeps it 40 pixels above the list top.
        listPosition = lvRaces.getFirstVisiblePosition();
        View v = lvRaces.getChildAt(0);
        listOffset = (v == null) ? 0 : v.getTop();
        outState.putInt("listPosition", listPosition);
        outState.putInt("listOffset", listOffset);
    }

    private class RacesAdapter extends BaseAdapter {

        List<Race> list;

        public RacesAdapter(Races data) {
            this.list = data.getRaces();
        }

        @Override
        public int getCount() {
            // A null race list gives an empty adapter instead of throwing.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The race id serves as the row id.
            return ((Race) getItem(position)).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every field is set on each call, including null when a
            // value is missing.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_race, parent, false);
            }
            Race race = (Race) getItem(position);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            TextView tvPlace = (TextView) convertView.findViewById(R.id.tvPlace);
            TextView tvCategories = (TextView) convertView.findViewById(R.id.tvCategories);

            tvName.setText(race.getName());
            if (race.getDate() != null) {
                // The date is shown with App.DATE_FORMAT: two-digit day and month and a four-digit
                // year, separated by dots.
                SimpleDateFormat sdf = new SimpleDateFormat(App.DATE_FORMAT);
                tvDate.setText(sdf.format(race.getDate()));
            } else {
                tvDate.setText(null);
            }
            tvPlace.setText(race.getPlace());

            List<String> categories = race.getCategories();
            // Categories are joined with a comma and a space, so A and B give "A, B".
            if (categories != null && !categories.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < categories.size(); i++) {
                    String category = categories.get(i);
                    if (i != 0) {
                        sb.append(", ");
                    }
                    sb.append(category);
                }
                tvCategories.setText(sb.toString());
            } else {
                tvCategories.setText(null);
            }

            return convertView;
        }
    }


}
