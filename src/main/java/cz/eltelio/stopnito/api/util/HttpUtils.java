/*
 * Blocking HTTP helpers built on HttpURLConnection: a GET with a query string, a form-encoded
 * POST, a POST that carries JSON as one form field, and fixed replies when Constants.MOCK is set.
 * The GET and POST methods return the body text only for status 200 and null otherwise. Exceptions
 * are printed or logged rather than thrown, and the connection is disconnected in a finally block
 * on every path. Since they wait on the network, PostJsonTask calls httpPostJSON from
 * doInBackground.
 */
package cz.eltelio.stopnito.api.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import cz.eltelio.stopnito.Constants;

public class HttpUtils {

    /**
     * Milliseconds, applied only through setConnectTimeout; no read timeout is set here.
     */
    private static final int CONN_TIMEOUT = 10000;

    public static String httpGet(String baseUrl, Map<String, String> params) {
        String paramString = getParams(params);

        String data = null;
        HttpURLConnection urlConnection = null;
        try {
            // The string from getParams brings its own leading "?", so baseUrl is expected to end
            // before any query.
            URL url = new URL(baseUrl + paramString);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(CONN_TIMEOUT);
            // getResponseCode sends the request and waits for the status; any status other than
            // 200 leaves data null.
            int status = urlConnection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                data = readStream(urlConnection.getInputStream());
                Log.d(Constants.TAG, data);
            } else {
                Log.d(Constants.TAG, "Response code:" + status);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Builds the query in the map's iteration order. For example, {q: "a b"} gives "?q=a+b&" and
     * the last "&" is cut to "?q=a+b", and a null value is encoded as the text "null". An empty
     * map leaves just "?", which the cut turns into "", and a null map gives "" directly.
     */
    private static String getParams(Map<String, String> params) {
        String paramString = "";
        if (params != null) {
            StringBuilder paramStringBuilder = new StringBuilder("?");
            try {
                // keys and values are encoded one by one so the separators stay readable
                for (String key : params.keySet()) {
                    paramStringBuilder.append(URLEncoder.encode(key, "UTF-8")).append("=")
                            .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8")).append("&");
                }
                paramString = paramStringBuilder.substring(0, paramStringBuilder.length() - 1);
            } catch (UnsupportedEncodingException e) {
                Log.d(Constants.TAG, "Impossible exception! \n", e);
                paramString = null;
            }
        }
        return paramString;
    }

    /**
     * Reads line by line and joins the lines with no separator, so line breaks in the body are
     * dropped; the reader uses the default charset. On an IOException the text read so far is
     * returned, and closing the reader also closes in.
     */
    public static String readStream(InputStream in) {
        StringBuffer response = new StringBuffer();
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response.toString();
    }

    public static String httpPost(String url, Map<String, String> params) {

        String data = null;
        HttpURLConnection urlConnection = null;
        try {

            StringBuilder postData = new StringBuilder();
            // params must not be null: entrySet would throw, the catch prints it and null is
            // returned. Pairs are joined with '&' only between entries, so {json: "{}"} gives
            // json=%7B%7D.
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (postData.length() != 0) postData.append('&');
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");

            URL urlObject = new URL(url);
            urlConnection = (HttpURLConnection) urlObject.openConnection();
            urlConnection.setConnectTimeout(CONN_TIMEOUT);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The length is the UTF-8 byte count of the encoded body, which is plain ASCII after
            // URL encoding.
            urlConnection.setRequestProperty("Content-Length", Integer.toString(postDataBytes.length));

            OutputStream os = urlConnection.getOutputStream();
            os.write(postDataBytes);
            // The body is written and the stream closed before getResponseCode, which then reads
            // the server's status.
            os.close();

            int status = urlConnection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                data = readStream(urlConnection.getInputStream());
                // The whole response body is logged.
                Log.d(Constants.TAG, data);
            } else {
                Log.d(Constants.TAG, "Response code:" + status);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return data;
    }

    /**
     * Wraps the JSON text in one form field named "json", so {"raceId":5} goes out as
     * json=%7B%22raceId%22%3A5%7D, and a null object as an empty body. The full body is logged.
     */
    public static String httpPostJSON(String url, JSONObject jsonObject) {
        Log.d(Constants.TAG, "httpPostJSON: " + url + " json: " + jsonObject);
        // With MOCK set, the request is only logged and the reply comes from mock without touching
        // the network.
        if (Constants.MOCK) return mock(url, jsonObject);
        Map<String, String> params = new HashMap<>();
        if (jsonObject != null) params.put("json", jsonObject.toString());
        return httpPost(url, params);
    }

    /**
     * Picks a fixed reply by a substring of url, checking getRaces first. Both known urls get code
     * 0 with the same data object. Any other url gets code 741 with data null, which PostJsonTask
     * passes to onError.
     */
    private static String mock(String url, JSONObject jsonObject) {
        if (url.contains("getRaces")){
            return "{ " +
                    "\"code\": 0 , " +
                    "\"message\": \"OK\" , " +
                    "\"data\": {" +
                    "      \"id\": 1," +
                    "     \"nickname\":\"FortuneTester\"," +
                    "     \"title\":\"Dr.\", \"name\":\"John\", \"surname\": \"Tester\"," +
                    "   \"email\":\"tester@mail.example\", \"gsm\": \"+420000000000\"," +
                    "   \"balance\": 7050.0, \"street\":\"Lucky street 7\",  \"city\":\"Fortune town\"," +
                    " \"zip\":\"100 77\"," +
                    "      \"currency\": \"UGX\"" +
                    "     } " +
                    "} ";
        } else if (url.contains("getScores")) {
            return "{ " +
                    "\"code\": 0 , " +
                    "\"message\": \"OK\" , " +
                    "\"data\": {" +
                    "      \"id\": 1," +
                    "     \"nickname\":\"FortuneTester\"," +
                    "     \"title\":\"Dr.\", \"name\":\"John\", \"surname\": \"Tester\"," +
                    "   \"email\":\"tester@mail.example\", \"gsm\": \"+420000000000\"," +
                    "   \"balance\": 7050.0, \"street\":\"Lucky street 7\",  \"city\":\"Fortune town\"," +
                    " \"zip\":\"100 77\"," +
                    "      \"currency\": \"UGX\"" +
                    "     } " +
                    "} ";
        }
        return "{ \"code\": 741, \"message\": \"Unexpected error!\" , \"data\": null }";
    }
}
