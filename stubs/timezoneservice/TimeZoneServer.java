// Stand-in for Google's Time Zone API (GET maps/api/timezone/json?location=lat,lng&timestamp=s&key=...),
// which is not reachable here: timeshape finds the point's zone, java.time its offset at that instant.
package timezoneservice;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import net.iakovlev.timeshape.TimeZoneEngine;

public class TimeZoneServer {
    private static TimeZoneEngine engine;
    private final HttpServer server;

    public TimeZoneServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/maps/api/timezone/json", this::handle);
    }

    public static void main(String[] args) throws IOException {
        TimeZoneServer timeZoneServer = new TimeZoneServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        timeZoneServer.start();
        System.out.println(timeZoneServer.getBaseUrl());
    }

    // Loads the zones first, so that the first request does not outlast the client's read timeout.
    public void start() {
        getEngine();
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // The whole world takes seconds and a few hundred MB: loaded once, then shared.
    private static synchronized TimeZoneEngine getEngine() {
        if (engine == null) {
            engine = TimeZoneEngine.initialize();
        }
        return engine;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = new Gson().toJson(answer(exchange.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The standard offset (seconds, without daylight saving) of the zone at the point and time
    // asked, which is what the app reads; nothing where the request is bad or no zone is found.
    static Map<String, Object> answer(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : String.valueOf(query).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        Map<String, Object> answer = new HashMap<>();
        try {
            String[] location = params.get("location").split(",");
            Instant at = Instant.ofEpochSecond(Long.parseLong(params.get("timestamp")));
            getEngine().query(Double.parseDouble(location[0]), Double.parseDouble(location[1]))
                    .ifPresent(zone -> answer.put("rawOffset", zone.getRules().getStandardOffset(at).getTotalSeconds()));
        } catch (RuntimeException e) {
            // a bad request: no offset
        }
        return answer;
    }
}
