/*
 * STAND-IN (test/run classpath only, used under Robolectric): a loopback HTTP server that answers
 * the time-zone web API the app calls from ImpostazioniParametriOrologioLatitudineLongitudine and
 * ProgrammiSemplificatoAstro (GET <base>?location=LAT,LON&timestamp=SECONDS&key=KEY). The zone
 * comes from the coordinates (net.iakovlev:timeshape), the offsets from java.time at the given
 * instant. The app's setting (Util.ServiziEsterni) points it here.
 */
package memo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.iakovlev.timeshape.TimeZoneEngine;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.zone.ZoneRules;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;

/**
 * Answers like the real service: {"dstOffset", "rawOffset" (seconds), "status": "OK",
 * "timeZoneId", "timeZoneName"}; status INVALID_REQUEST for a bad location or timestamp,
 * REQUEST_DENIED without a key, ZERO_RESULTS where no zone is found. One server per JVM class
 * loader, started on first use, bound to the loopback interface on a free port.
 */
public final class TimeZoneStandInServer {

    /** Path of the API, the same as in the production address. */
    public static final String PATH = "/maps/api/timezone/json";

    private static TimeZoneStandInServer instance;

    private final HttpServer server;
    private final CompletableFuture<TimeZoneEngine> engine;

    private TimeZoneStandInServer(HttpServer server, CompletableFuture<TimeZoneEngine> engine) {
        this.server = server;
        this.engine = engine;
    }

    /** The running server (started, and its zone data loading in the background, on first call). */
    public static synchronized TimeZoneStandInServer get() {
        if (instance == null) {
            instance = start();
        }
        return instance;
    }

    private static TimeZoneStandInServer start() {
        CompletableFuture<TimeZoneEngine> engine = new CompletableFuture<>();
        Thread loader = new Thread(() -> {
            try {
                engine.complete(TimeZoneEngine.initialize());
            } catch (Throwable t) {
                engine.completeExceptionally(t);
            }
        }, "timezone-standin-data");
        loader.setDaemon(true);
        loader.setPriority(Thread.MIN_PRIORITY);
        loader.start();
        // started from a daemon thread, so that the server's dispatcher thread is a daemon too
        CompletableFuture<TimeZoneStandInServer> started = new CompletableFuture<>();
        Thread starter = new Thread(() -> {
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                TimeZoneStandInServer tz = new TimeZoneStandInServer(s, engine);
                s.createContext(PATH, tz::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "timezone-standin-http");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                started.complete(tz);
            } catch (Throwable t) {
                started.completeExceptionally(t);
            }
        }, "timezone-standin-start");
        starter.setDaemon(true);
        starter.start();
        try {
            return started.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException("time-zone stand-in server did not start", e);
        }
    }

    /** The base address for the app's setting: http://<loopback>:<port>/maps/api/timezone/json */
    public String baseUrl() {
        InetSocketAddress a = server.getAddress();
        String host = a.getAddress().getHostAddress();
        if (host.contains(":")) host = "[" + host + "]";
        return "http://" + host + ":" + a.getPort() + PATH;
    }

    /** The answer for a query string (also what the HTTP handler sends). */
    public String answer(String query) {
        Map<String, String> q = parseQuery(query);
        // Here any non-empty key is accepted. The real service also answers REQUEST_DENIED for a
        // key it does not recognise.
        if (q.get("key") == null || q.get("key").isEmpty()) {
            return error("REQUEST_DENIED", "You must use an API key to authenticate each request.");
        }
        double lat, lon;
        long timestamp;
        try {
            String[] ll = q.getOrDefault("location", "").split(",");
            lat = Double.parseDouble(ll[0].trim());
            lon = Double.parseDouble(ll[1].trim());
            timestamp = Long.parseLong(q.getOrDefault("timestamp", "").trim());
        } catch (RuntimeException e) {
            return error("INVALID_REQUEST", "Invalid request. Invalid 'location' or 'timestamp' parameter.");
        }
        if (Double.isNaN(lat) || Double.isNaN(lon) || lat < -90 || lat > 90 || lon < -180 || lon > 180) {
            return error("INVALID_REQUEST", "Invalid request. Invalid 'location' parameter.");
        }
        Optional<ZoneId> zone = engine.join().query(lat, lon);
        if (!zone.isPresent()) {
            return "{\n   \"status\" : \"ZERO_RESULTS\"\n}\n";
        }
        ZoneId id = zone.get();
        Instant at = Instant.ofEpochSecond(timestamp);
        ZoneRules rules = id.getRules();
        int raw = rules.getStandardOffset(at).getTotalSeconds();
        int dst = (int) rules.getDaylightSavings(at).getSeconds();
        // The name is always in US English, because the language parameter is ignored. The real
        // service localises timeZoneName when that parameter is given.
        String name = TimeZone.getTimeZone(id).getDisplayName(rules.isDaylightSavings(at), TimeZone.LONG, Locale.US);
        return "{\n"
                + "   \"dstOffset\" : " + dst + ",\n"
                + "   \"rawOffset\" : " + raw + ",\n"
                + "   \"status\" : \"OK\",\n"
                + "   \"timeZoneId\" : \"" + id.getId() + "\",\n"
                + "   \"timeZoneName\" : \"" + name + "\"\n"
                + "}\n";
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
            byte[] body;
            int code = 200;
            if (!"GET".equals(exchange.getRequestMethod()) || !PATH.equals(uri.getPath())) {
                code = 404;
                body = "{\"status\" : \"NOT_FOUND\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                body = answer(query).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static String error(String status, String message) {
        return "{\n   \"errorMessage\" : \"" + message + "\",\n   \"status\" : \"" + status + "\"\n}\n";
    }

    private static Map<String, String> parseQuery(String query) {
        Map<String, String> m = new HashMap<>();
        if (query == null) return m;
        for (String part : query.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
