/*
 * Shows the scoring table of one race, passed in through the intent, as a list that can be
 * narrowed by a category spinner and a search field. Each onResume and the refresh menu item call
 * refresh, which loads scores through Api.getScores and hands them to actualize. actualize
 * rebuilds the spinner and installs a new ScoresAdapter, and the inner adapter applies the current
 * filters. Scroll position, search text and spinner index are saved across recreation and
 * reapplied once data arrives.
 */
package cz.eltelio.stopnito.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cz.eltelio.stopnito.App;
import cz.eltelio.stopnito.Normalizer;
import cz.eltelio.stopnito.R;
import cz.eltelio.stopnito.RaceUtils;
import cz.eltelio.stopnito.api.Api;
import cz.eltelio.stopnito.api.json.Category;
import cz.eltelio.stopnito.api.json.Race;
import cz.eltelio.stopnito.api.json.Score;
import cz.eltelio.stopnito.api.json.Scores;
import cz.eltelio.stopnito.api.listener.Result;
import cz.eltelio.stopnito.api.listener.ResultListener;

import java.util.ArrayList;
import java.util.List;

public class RaceActivity extends BaseActivity {

	EditText etSearch;
	Spinner spCategories;
	ListView lvScores;
	View pbWait;
	TextView tvEmpty;
    Race race;
    TextWatcher searchWatcher = null;
    ScoresAdapter scoresAdapter = null;
    /**
     * Null means no category filter; the spinner listener turns the leading "all" entry (id -1)
     * into null, though initCategories may store that entry itself, which the adapter also treats
     * as no filter.
     */
    Category filterCategory = null;
    String filterString = null;
    /**
     * Index into the spinner items, where 0 is the inserted "all" entry, so real categories start
     * at 1.
     */
    int categoryPosition = 0;

    /**
     * First visible row index and that row's top offset in pixels, captured before a reload and on
     * save, then passed to setSelectionFromTop after a new adapter is set.
     */
    int listPosition = 0;
    int listOffset = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_race);
        // A race with an id is required; without one the activity throws at once, so callers
        // should build the intent with createIntent.
        race = (Race)getIntent().getSerializableExtra("race");
        if (race==null || race.getId()==null) throw new RuntimeException("raceId not set!");
        setTitle(race.getName());

		etSearch = (EditText)findViewById(R.id.etSearch);
		spCategories = (Spinner)findViewById(R.id.spCategories);
		lvScores = (ListView)findViewById(R.id.lvRaces);
		pbWait = findViewById(R.id.pbWait);
		tvEmpty = (TextView)findViewById(R.id.tvEmpty);

		// The progress view stays visible until a callback from refresh, which onResume starts,
		// hides it.
		pbWait.setVisibility(View.VISIBLE);

        // Only a recreated activity gets a bundle; the values read here are used later by refresh,
        // actualize and initCategories, not applied directly.
        if (savedInstanceState!=null){
            listPosition = savedInstanceState.getInt("listPosition", 0);
            listOffset = savedInstanceState.getInt("listOffset", 0);
            filterString = savedInstanceState.getString("search", null);
            // Restores the field's visibility together with its text; toggleSearch shows the
            // field and attaches searchWatcher.
            if (!TextUtils.isEmpty(filterString)){
                etSearch.setText(filterString);
                toggleSearch();
            }else{
                etSearch.setText(filterString);
                etSearch.setVisibility(View.GONE);
            }
            // onSaveInstanceState stores the position only when it is above 0, so the default 0
            // selects "all".
            categoryPosition = savedInstanceState.getInt("categoryPosition", 0);
        }
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Scores are reloaded on every resume, including a return from DetailActivity.
        refresh();
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.race, menu);
	    return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        if (item.getItemId() == R.id.action_refresh) {
            refresh();
        } else if (item.getItemId() == R.id.action_search) {
            toggleSearch();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Hiding clears the filter and the field; once the watcher is attached, setText(null) also
     * runs afterTextChanged, which sets filterString to an empty string and filters before the
     * explicit doFilter call.
     */
    private void toggleSearch() {
        if (etSearch.getVisibility()==View.VISIBLE){
            filterString = null;
            etSearch.setText(null);
            etSearch.setVisibility(View.GONE);
            doFilter();
        }else{
            etSearch.setVisibility(View.VISIBLE);
            // The watcher is created and attached once and then kept, so later toggles only change
            // visibility and never add a second listener.
            if (searchWatcher == null) {
                searchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        filterString = s.toString();
                        doFilter();
                    }
                };
                etSearch.addTextChangedListener(searchWatcher);
            }
        }
    }

    private void refresh() {
        pbWait.setVisibility(View.VISIBLE);

        // Only an existing list has a position worth keeping; on the first load the values
        // restored in onCreate stay. Example: row 12 first visible with top -30 gives listPosition
        // 12 and listOffset -30.
        if (lvScores.getAdapter()!=null){
            listPosition = lvScores.getFirstVisiblePosition();
            View v = lvScores.getChildAt(0);
            listOffset = (v == null) ? 0 : v.getTop();
        }
        // Keeps the user's category choice so the rebuilt spinner can select the same index.
        if (spCategories.getAdapter()!=null){
            categoryPosition = spCategories.getSelectedItemPosition();
        }

        Api.getScores(race.getId(), this, new ResultListener(){
            @Override
            public void onError(Result result) {
                pbWait.setVisibility(View.GONE);
                // For result code 1 the data is shown only when the list has no adapter yet; an
                // already shown list is left unchanged.
                if (result.getCode()==1){
                    if (lvScores.getAdapter()==null){
                        actualize((Scores)result.getData());
                    }
                }else {
                    // Any other error shows a dialog and falls back to App.scores; if that is
                    // null, actualize shows the empty message.
                    showErrorDialog(getString(R.string.app_name), getString(R.string.error_load_scores));
                    actualize(App.scores);
                }
            }

            @Override
            public void onResult(Result result) {
                pbWait.setVisibility(View.GONE);
                actualize((Scores) result.getData());
            }
        });
    }

    /**
     * Called after every load; a fresh adapter starts with no category or text, so doFilter
     * reapplies the activity's current filters. Example: with filterString "nov" the adapter sees
     * a text change from null and runs filterText.
     */
    private void actualize(Scores scores) {
        initCategories(scores != null ? scores.getCategories() : null);

        if (scores!=null && scores.getScores()!=null && !scores.getScores().isEmpty()){
            tvEmpty.setVisibility(View.GONE);
            scoresAdapter = new ScoresAdapter(scores);
            lvScores.setAdapter(scoresAdapter);
            lvScores.setVisibility(View.VISIBLE);
            lvScores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Score score = (Score) parent.getAdapter().getItem(position);
                    startActivity(DetailActivity.createIntent(RaceActivity.this,
                            score,
                            App.getCategory(score.getCategoryId()),
                            race));
                }
            });
            doFilter();
            // Runs after filtering, so the restored position refers to rows of the filtered list.
            lvScores.setSelectionFromTop(listPosition, listOffset);
        } else {
            tvEmpty.setText(R.string.empty_score);
            tvEmpty.setVisibility(View.VISIBLE);
            lvScores.setAdapter(null);
            lvScores.setVisibility(View.GONE);
            // initCategories runs first and may have shown the spinner, so it is hidden again when
            // there are no scores.
            spCategories.setVisibility(View.GONE);
        }
    }

    private void initCategories(List<Category> categories) {
        if (categories!=null && !categories.isEmpty()) {
            // A copy, so inserting the "all" entry leaves the list inside Scores unchanged.
            ArrayList<Category> allCategories = new ArrayList<>(categories);
            // id -1 stands for "all categories"
            allCategories.add(0,new Category(-1L, getString(R.string.category_all),""));
            ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<Category>(RaceActivity.this, R.layout.row_spinner, allCategories);
            categoryAdapter.setDropDownViewResource(R.layout.row_spinner);
            spCategories.setAdapter(categoryAdapter);
            spCategories.setVisibility(View.VISIBLE);
            // A saved index beyond the new item count makes getItem throw; the exception is
            // swallowed, leaving filterCategory and the selection as they were.
            try {
                filterCategory = categoryAdapter.getItem(categoryPosition);
                spCategories.setSelection(categoryPosition);
            } catch (Exception e) { }
            // The listener is set from a posted runnable, so it is registered after this method
            // and setSelection have run; each call replaces the previous listener.
            spCategories.post(new Runnable() {
                @Override
                public void run() {
                    spCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            filterCategory = (Category) parent.getAdapter().getItem(position);
                            if (filterCategory!=null && filterCategory.getId() == -1L) filterCategory = null;
                            doFilter();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                }
            });
        } else {
            spCategories.setAdapter(null);
            spCategories.setVisibility(View.GONE);
        }
    }


    /**
     * Does nothing until actualize has created an adapter.
     */
    private void doFilter() {
        if (scoresAdapter!=null) scoresAdapter.filter(filterCategory, filterString);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The search text is saved only when the field is visible and non-empty, so a hidden field
        // comes back hidden.
        listPosition = lvScores.getFirstVisiblePosition();
        View v = lvScores.getChildAt(0);
        listOffset = (v == null) ? 0 : v.getTop();
        outState.putInt("listPosition", listPosition);
        outState.putInt("listOffset", listOffset);
        if (etSearch.getVisibility()==View.VISIBLE && !TextUtils.isEmpty(etSearch.getText())){
            outState.putString("search",etSearch.getText().toString());
        }
        if (spCategories.getSelectedItemPosition()>0) outState.putInt("categoryPosition",spCategories.getSelectedItemPosition());
    }

    /**
     * Keeps three lists: allList holds every score, allCategoryList holds those in the chosen
     * category, and list holds those that also match the text and are displayed. The text filter
     * always works on allCategoryList, so the category step must run before it.
     */
    private class ScoresAdapter extends BaseAdapter {

        List<Score> allList, list,allCategoryList;
        Category category;
        String text;

        public ScoresAdapter(Scores scores) {
            allList = scores.getScores();
            allCategoryList= new ArrayList<>(allList);
            list = new ArrayList<>(allList);
        }

        /**
         * Each filter only runs when its input changed, and a category change also forces the text
         * filter because its input list was replaced. Example: same category, text "a" to "ab"
         * runs filterText alone.
         */
        public void filter(Category category, String text) {Log.v("RaceActivity","filter("+category+" , "+text+")");
            boolean doRefresh = false;
            boolean doCategory = false;
            boolean doText = false;
            if (this.category==null){
                doCategory = (category!=null);
            } else if (!this.category.equals(category)){
                 doCategory = true;
            }
            this.category=category;

            if (doCategory){
                filterCategories();
                doRefresh = true;
                doText = true;
            }else{
                if (this.text==null){
                    doText = (text!=null);
                } else if (!this.text.equals(text)){
                      doText = true;
                }
            }
            this.text=text;

            if (doText){
                filterText();
                doRefresh = true;
            }

            if (doRefresh){
                notifyDataSetChanged();
                // Reads the activity's adapter field, which is this adapter whenever the call
                // comes through doFilter.
                if (scoresAdapter.getCount()==0){
                    tvEmpty.setText(R.string.empty_filter);
                    tvEmpty.setVisibility(View.VISIBLE);
                }else{
                    tvEmpty.setVisibility(View.GONE);
                }
            }
        }

        private void filterCategories(){Log.v("RaceActivity","filterCategories()");
            // A null category, a null id or the -1 "all" id all select the whole list, which is
            // shared by reference, not copied.
            if (category==null || category.getId() == null || category.getId().longValue()==-1L){
                allCategoryList = allList;
            }else{
                allCategoryList = new ArrayList<Score>();
                Long filterCategoryId = category.getId();
                for (Score item : allList) {
                    // Long.equals on the filter id is false for scores whose category id is null,
                    // so those scores are dropped.
                    if (filterCategoryId.equals(item.getCategoryId())) allCategoryList.add(item);
                }
            }
            list = allCategoryList;
        }

        private void filterText(){
            long start = System.currentTimeMillis();
            Log.v("RaceActivity","filterText()");
            // The query and each field are lower-cased and passed through
            // Normalizer.removeDiacritic before the substring test.
            if (!TextUtils.isEmpty(text)) {
                String smallText = Normalizer.removeDiacritic(text.toLowerCase());
                List<Score> newList = new ArrayList<Score>();
                // A score matches if its number, name, companion or club contains the query;
                // continue after a match adds each score at most once. Example: query "Nov"
                // becomes "nov" and matches a club "Nováci" after normalising.
                for (Score item : allCategoryList) {
                    if (!TextUtils.isEmpty(item.getNumber())) {
                        if (Normalizer.removeDiacritic(item.getNumber().toLowerCase()).contains(smallText)) { newList.add(item); continue; }
                    }
                    if (!TextUtils.isEmpty(item.getName())) {
                        if (Normalizer.removeDiacritic(item.getName().toLowerCase()).contains(smallText)) { newList.add(item); continue; }
                    }
                    if (!TextUtils.isEmpty(item.getCompanion())) {
                        if (Normalizer.removeDiacritic(item.getCompanion().toLowerCase()).contains(smallText)) { newList.add(item); continue; }
                    }
                    if (!TextUtils.isEmpty(item.getClub())) {
                        if (Normalizer.removeDiacritic(item.getClub().toLowerCase()).contains(smallText)) newList.add(item);
                    }
                }
                list = newList;
            }else{
                list = allCategoryList;
            }
            Log.v("RaceActivity","filterText() - "+(System.currentTimeMillis()-start)+"ms");
        }

        @Override
        public int getCount() {
            // Guards against a null list, in which case the list shows no rows.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return ((Score)getItem(position)).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every view is set on each call, and an empty club or number
            // hides its view so an old value cannot show through.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_score, parent, false);
            }
            Score score = (Score) getItem(position);

            TextView tvPosition = (TextView) convertView.findViewById(R.id.tvPosition);
            TextView tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
            TextView tvClub = (TextView) convertView.findViewById(R.id.tvClub);
            TextView tvTime = (TextView) convertView.findViewById(R.id.tvTime);

            tvPosition.setText(score.getPosition() + ".");
            tvName.setText(score.getName());
            if (!TextUtils.isEmpty(score.getClub())) {
                tvClub.setText(score.getClub());
                tvClub.setVisibility(View.VISIBLE);
            } else {
                tvClub.setText(null);
                tvClub.setVisibility(View.GONE);
            }
            tvTime.setText(RaceUtils.getTimeString(score.getFinishTime()));
            if (!TextUtils.isEmpty(score.getNumber())){
                tvNumber.setText(score.getNumber());
                tvNumber.setVisibility(View.VISIBLE);
            } else {
                tvNumber.setText(null);
                tvNumber.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

	/**
	 * Stores the race under the "race" key that onCreate reads with getSerializableExtra.
	 */
	public static Intent createIntent(Context c, Race race){
		Intent ret = new Intent(c, RaceActivity.class);
        ret.putExtra("race",race);
		return ret;
	}
}
