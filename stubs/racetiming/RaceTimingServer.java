// Stand-in for the race-timing server, which cannot be had here. It answers POST /api/getRaces and
// /api/getScores from a JSON data file (races.json beside this file), read anew on each request,
// in the code/message/data envelope that the app reads. Any other request gets HTTP 404.
package racetiming;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class RaceTimingServer {

    /**
     * Serves the data file on 127.0.0.1 at the given port (0 takes a free one) until stopped.
     */
    public static HttpServer start(int port, final File dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                int status = 200;
                String body;
                try {
                    if (!"POST".equals(exchange.getRequestMethod())
                            || !(path.equals("/api/getRaces") || path.equals("/api/getScores"))) {
                        status = 404;
                        body = "Not found";
                    } else {
                        body = answer(path.endsWith("getRaces"), readJsonField(exchange), dataFile).toString();
                    }
                } catch (Exception ex) {
                    status = 500;
                    body = "Server error: " + ex;
                }
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(bytes);
                }
            }
        });
        server.start();
        return server;
    }

    /**
     * The request's form field "json", parsed.
     */
    private static JsonObject readJsonField(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            if (pair.startsWith("json=")) {
                return JsonParser.parseString(URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no json field");
    }

    private static JsonObject answer(boolean races, JsonObject request, File dataFile) throws IOException {
        JsonObject data = JsonParser.parseString(
                new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement payload;
        if (races) {
            JsonObject list = new JsonObject();
            list.add("races", data.get("races"));
            payload = list;
        } else {
            long raceId = request.get("raceId").getAsLong();
            payload = data.getAsJsonObject("scores").get(String.valueOf(raceId));
            if (payload == null) {
                return envelope(2, "Unknown race " + raceId, null);
            }
        }
        JsonElement lastUpdate = request.get("lastUpdate");
        if (lastUpdate != null && !lastUpdate.isJsonNull() && lastUpdate.getAsLong() >= dataFile.lastModified()) {
            return envelope(1, "No change", null);
        }
        return envelope(0, "OK", payload);
    }

    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

}
