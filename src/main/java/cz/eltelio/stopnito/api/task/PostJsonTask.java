/*
 * Runs one JSON POST off the main thread and reports it to a ResultListener. The background step
 * turns the request into a JSONObject, using a JSONObject as given and sending anything else
 * through Gson. It then posts it with HttpUtils.httpPostJSON and reads the reply envelope of code,
 * message and data, converting data to clazz or to a List of clazz. The main-thread step calls
 * onResult for code 0, onError for every other code, and onError with code 666 when the background
 * step produced no Result. All fields are set once in the constructor and read only by these two
 * steps.
 */
package cz.eltelio.stopnito.api.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cz.eltelio.stopnito.App;
import cz.eltelio.stopnito.Constants;
import cz.eltelio.stopnito.R;
import cz.eltelio.stopnito.api.listener.Result;
import cz.eltelio.stopnito.api.listener.ResultListener;
import cz.eltelio.stopnito.api.util.HttpUtils;

import org.json.JSONObject;

import java.util.List;

public class PostJsonTask extends AsyncTask<Void, Void, Result> {

    Object object;
    String url;
    ResultListener listener;
    Class clazz;
    boolean list;
    Context context;

    public PostJsonTask(Context context, String url, Object object, ResultListener listener, Class clazz, boolean list) {
        this.listener = listener;
        this.object = object;
        this.url = url;
        this.clazz = clazz;
        this.context = context;
        this.list = list;
    }

    @Override
    protected Result doInBackground(Void... params) {
        // The same date pattern is used to write Date fields into the request and to read them
        // from the reply.
        Gson gson = new GsonBuilder().setDateFormat(App.DATE_FORMAT).create();

        try {
            JSONObject jsonObject = null;
            if (object != null) {
                if (object instanceof JSONObject) {
                    jsonObject = (JSONObject) object;
                } else {
                    jsonObject = new JSONObject(gson.toJson(object));
                }
            }

            String json = HttpUtils.httpPostJSON(url, jsonObject);
            JSONObject obj = new JSONObject(json);
            // getInt throws when code is missing or can't be read as an int, and a null or
            // malformed body already fails at the line above; both end in the catch and a null
            // Result.
            Integer code = obj.getInt("code");
            String message = obj.optString("message");
            String data = obj.optString("data");
            Object entity = null;
            // optString gives "" for a missing key and "null" for a JSON null, so both leave
            // entity null. An object value arrives as its JSON text for Gson; with the list flag
            // an array becomes a List of clazz.
            if (data != null && !data.isEmpty() && !data.equals("null")) {
                if (clazz != null) {
                    entity = list ? gson.fromJson(data, TypeToken.getParameterized(List.class, clazz).getType()) : gson.fromJson(data, clazz);
                }
            }
            return new Result(code, message, entity);
        } catch (Exception e) {
            Log.d(Constants.TAG, "POST request to the server failed!", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // A cancelled task calls neither method of the listener.
        if (!isCancelled()) {
            if (result != null) {
                if (result.getCode() == 0) {
                    listener.onResult(result);
                } else {
                    if (result.getMessage() != null) {
                        // A new Result with only code and message is built, so any parsed data is
                        // not handed to onError.
                        listener.onError(new Result(result.getCode(), result.getMessage()));
                    } else {
                        listener.onError(new Result(result.getCode(), context.getString(R.string.connection_error)));
                    }
                }
            } else {
                listener.onError(new Result(666, context.getString(R.string.connection_error)));
            }
        }
    }
}
