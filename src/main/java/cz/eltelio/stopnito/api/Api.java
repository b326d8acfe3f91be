/*
 * Fetches races and scores from the server and keeps the latest copy of each in static fields on
 * App. Each request carries a last-update time, taken from App by default, and runs on a
 * PostJsonTask whose listener is wrapped. A success with a non-null list stores the data, stamps
 * the current device time and passes the result on, while a success without the list becomes an
 * error with code 88. An error with code 1 becomes a success carrying the cached copy, and other
 * errors pass through. Results arrive later on the main thread, after each method has returned.
 */
package cz.eltelio.stopnito.api;

import android.content.Context;

import cz.eltelio.stopnito.App;
import cz.eltelio.stopnito.Constants;
import cz.eltelio.stopnito.R;
import cz.eltelio.stopnito.api.json.RaceRequest;
import cz.eltelio.stopnito.api.json.Races;
import cz.eltelio.stopnito.api.json.ScoreRequest;
import cz.eltelio.stopnito.api.json.Scores;
import cz.eltelio.stopnito.api.listener.Result;
import cz.eltelio.stopnito.api.listener.ResultListener;
import cz.eltelio.stopnito.api.task.PostJsonTask;

public class Api {

    /**
     * Sends the time App holds for the last stored race list.
     */
    public static void getRaces(Context context, final ResultListener listener) {
        getRaces(context, listener, App.lastUpdateRaces);
    }

    public static void getRaces(final Context context, final ResultListener listener, long lastUpdate) {
        RaceRequest request = new RaceRequest(lastUpdate);

        PostJsonTask task = new PostJsonTask(context, Constants.API_BASE_URL + "getRaces", request, new ResultListener() {
            @Override
            public void onResult(Result result) {
                Races races = (Races) result.getData();
                if (races != null && races.getRaces() != null) {
                    App.races = races;
                    // The stamp is the device clock at the moment of storing, and the next default
                    // request sends it back.
                    App.lastUpdateRaces = System.currentTimeMillis();
                    listener.onResult(result);
                } else {
                    listener.onError(new Result(88, context.getString(R.string.server_error)));
                }
            }

            @Override
            public void onError(Result result) {
                // code 1 is answered with the cached races
                if (result.getCode() == 1) {
                    // The code stays 1 and the message becomes "OK"; App.races is passed as it is,
                    // whatever it holds.
                    listener.onResult(new Result(1, "OK", App.races));
                } else {
                    listener.onError(result);
                }
            }
        }, Races.class, false);
        task.execute();
    }

    /**
     * Scores share one cache and one time stamp across all race ids, so after scores for race 3
     * are stored, a request for race 5 sends that same time.
     */
    public static void getScores(long raceId, Context context, ResultListener listener) {
        getScores(raceId, context, listener, App.lastUpdateScores);
    }

    public static void getScores(long raceId, final Context context, final ResultListener listener, long lastUpdate) {
        ScoreRequest request = new ScoreRequest(raceId, lastUpdate);

        PostJsonTask task = new PostJsonTask(context, Constants.API_BASE_URL + "getScores", request, new ResultListener() {
            @Override
            public void onResult(Result result) {
                Scores scores = (Scores) result.getData();
                if (scores != null && scores.getScores() != null) {
                    App.scores = scores;
                    App.lastUpdateScores = System.currentTimeMillis();
                    listener.onResult(result);
                } else {
                    listener.onError(new Result(88, context.getString(R.string.server_error)));
                }
            }

            @Override
            public void onError(Result result) {
                // code 1 is answered with the cached scores
                if (result.getCode() == 1) {
                    listener.onResult(new Result(1, "OK", App.scores));
                } else {
                    listener.onError(result);
                }
            }
        }, Scores.class, false);
        task.execute();
    }

}
