/*
 * Tests the API layer against a local HTTP server: how HttpUtils encodes requests and handles
 * status codes, how PostJsonTask maps the code/message/data reply into ResultListener callbacks,
 * how Api.getRaces caches races in App.races, and how RaceUtils formats times. setUp gives each
 * test a fresh echo server on a free loopback port, and tearDown stops it. The post helpers run a
 * PostJsonTask with a Reply listener and hand that Reply back for the assertions.
 */
package cz.eltelio.stopnito.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cz.eltelio.stopnito.App;
import cz.eltelio.stopnito.Constants;
import cz.eltelio.stopnito.R;
import cz.eltelio.stopnito.RaceUtils;
import cz.eltelio.stopnito.StandIn;
import cz.eltelio.stopnito.api.json.Race;
import cz.eltelio.stopnito.api.json.RaceRequest;
import cz.eltelio.stopnito.api.json.Races;
import cz.eltelio.stopnito.api.json.ScoreRequest;
import cz.eltelio.stopnito.api.json.Scores;
import cz.eltelio.stopnito.api.listener.Result;
import cz.eltelio.stopnito.api.listener.ResultListener;
import cz.eltelio.stopnito.api.task.PostJsonTask;
import cz.eltelio.stopnito.api.util.HttpUtils;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * The Robolectric application context is passed to tasks and used to look up the expected
     * error strings.
     */
    Context context = RuntimeEnvironment.getApplication();
    /** Answers with 200 and "METHOD URI BODY", which is not the reply envelope; /list with a list of one race. */
    HttpServer echo;
    /**
     * The handler is registered on "/", so every path except /list is echoed; the /list URL is
     * derived from this one by replacing the path.
     */
    String echoUrl;

    /** Keeps what the listener was handed; error tells which callback it was. */
    static class Reply implements ResultListener {
        Result result;
        /**
         * This stays false when onResult fires, so a fresh Reply is needed per request.
         */
        boolean error;

        @Override
        public void onError(Result error) {
            this.result = error;
            this.error = true;
        }

        @Override
        public void onResult(Result result) {
            this.result = result;
        }
    }

    @Before
    public void setUp() throws Exception {
        StandIn.setUp();
        // Port 0 lets the system pick a free port, and backlog 0 takes the system default.
        echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            // For example, GET /echo with no body yields "GET /echo " with a trailing space, which
            // is why several expected strings end in a space.
            byte[] body = (exchange.getRequestURI().getPath().equals("/list") ? "{\"code\": 0, \"data\": [{\"id\": 7, \"name\": \"Sprint\"}]}"
                    : exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        echo.start();
        // The port is read from the started server because it was chosen at bind time.
        echoUrl = "http://127.0.0.1:" + echo.getAddress().getPort() + "/echo";
    }

    @After
    public void tearDown() {
        echo.stop(0);
    }

    private Reply post(String url, Object request, Class<?> clazz) {
        return post(url, request, clazz, false);
    }

    private Reply post(String url, Object request, Class<?> clazz, boolean list) {
        Reply reply = new Reply();
        // The list flag makes the task read data as a list of clazz items, as the /list case
        // needs.
        new PostJsonTask(context, url, request, reply, clazz, list).execute();
        StandIn.load();
        return reply;
    }

    @Test
    public void httpHelpersSendEncodedRequestsAndReturnBodyOnlyOn200() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("name", "Jan Novák");
        params.put("a&b", "1=2");
        // "Jan Novák" becomes Jan+Nov%C3%A1k: the space becomes + and á becomes its two UTF-8
        // bytes. The & and = inside the key and value are escaped so they cannot split pairs.
        // LinkedHashMap keeps the pair order fixed.
        assertEquals("GET /echo?name=Jan+Nov%C3%A1k&a%26b=1%3D2 ", HttpUtils.httpGet(echoUrl, params));
        // Null params send neither a query string nor a "?".
        assertEquals("GET /echo ", HttpUtils.httpGet(echoUrl, null));
        assertEquals("POST /echo name=Jan+Nov%C3%A1k&a%26b=1%3D2", HttpUtils.httpPost(echoUrl, params));
        // The JSON goes as one form field named json, fully URL-encoded: {"raceId":5} becomes
        // %7B%22raceId%22%3A5%7D.
        assertEquals("POST /echo json=%7B%22raceId%22%3A5%7D",
                HttpUtils.httpPostJSON(echoUrl, new JSONObject(Map.of("raceId", 5))));
        assertEquals("POST /echo ", HttpUtils.httpPostJSON(echoUrl, null));
        // Both of these requests are asserted to give null, in line with the rule that only an
        // HTTP 200 returns a body.
        assertNull(HttpUtils.httpPostJSON(Constants.API_BASE_URL + "missing", new JSONObject()));
        assertNull(HttpUtils.httpGet(Constants.API_BASE_URL + "getRaces", null));
        // readStream drops line breaks, so "a\nb" comes back as "ab".
        assertEquals("ab", HttpUtils.readStream(new ByteArrayInputStream("a\nb".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void postJsonTaskMapsTheEnvelope() {
        // Code 0 goes to onResult with data parsed as Races.
        Reply races = post(Constants.API_BASE_URL + "getRaces", new RaceRequest(0L), Races.class);
        assertFalse(races.error);
        assertEquals(0, races.result.getCode());
        assertEquals("Brno", ((Races) races.result.getData()).getRaces().get(1).getPlace());

        // A non-zero code from the server reaches onError and carries the server's own message.
        Reply unknown = post(Constants.API_BASE_URL + "getScores", new ScoreRequest(99L, 0L), Scores.class);
        assertTrue(unknown.error);
        assertEquals(2, unknown.result.getCode());
        assertEquals("Unknown race 99", unknown.result.getMessage());

        // An echoed body that is not a reply envelope and a failed request both end as code 666
        // with the connection_error text, so the two cases look the same to the listener.
        for (String url : new String[]{echoUrl, Constants.API_BASE_URL + "missing"}) {
            Reply failed = post(url, new RaceRequest(0L), Races.class);
            assertTrue(failed.error);
            assertEquals(666, failed.result.getCode());
            assertEquals(context.getString(R.string.connection_error), failed.result.getMessage());
        }

        Reply list = post(echoUrl.replace("/echo", "/list"), new RaceRequest(0L), Race.class, true);
        assertFalse(list.error);
        // With list set, the data array is parsed into Race objects.
        assertEquals("Sprint", ((Race) ((List<?>) list.result.getData()).get(0)).getName());
    }

    @Test
    public void apiAnswersCodeOneFromCacheAndCodeZeroWithoutListAs88() throws Exception {
        Reply first = new Reply();
        Api.getRaces(context, first);
        StandIn.load();
        Races cached = App.races;
        // The listener receives the same object that was stored in App.races.
        assertSame(cached, first.result.getData());

        Reply again = new Reply();
        Api.getRaces(context, again);
        StandIn.load();
        assertFalse(again.error);
        // The second call reports code 1 yet still hands back the cached races.
        assertEquals(1, again.result.getCode());
        assertSame(cached, again.result.getData());

        StandIn.write("{}");
        Reply empty = new Reply();
        // Passing 0L as the last update asks for a full answer. A code-0 reply whose data has no
        // race list is turned into error 88 with the server_error text, and App.races stays
        // unchanged.
        Api.getRaces(context, empty, 0L);
        StandIn.load();
        assertTrue(empty.error);
        assertEquals(88, empty.result.getCode());
        assertEquals(context.getString(R.string.server_error), empty.result.getMessage());
        assertSame(cached, App.races);
    }

    @Test
    public void timeStringKeepsTenths() {
        // 3723456 ms is 1 h (3600000) + 2 min (120000) + 3 s (3000) + 456 ms. The tenths digit is
        // 4, so the milliseconds are cut off, not rounded, and a comma separates the tenths.
        assertEquals("01:02:03,4", RaceUtils.getTimeString(3723456L));
        assertEquals("00:00:00,0", RaceUtils.getTimeString(0L));
        assertNull(RaceUtils.getTimeString(null));
    }

}
