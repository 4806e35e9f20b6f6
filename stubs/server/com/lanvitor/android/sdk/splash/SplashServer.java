package com.lanvitor.android.sdk.splash;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the splash server (SplashHostInterface.getPiebridgeHost() = url()). PUT /media/{name} stores a
 * splash picture or video and GET /media/{name} serves it; POST /api/splashes with a splash as JSON (id, title,
 * splashUrl, splashStart, splashEnd, times, countdown, jumplink, sort, targetCityCode, appCode) publishes it;
 * GET /api/splashScreen (headers appCode and serviceName=splashScreen, query targetCityCode) answers the
 * splashes published for that app, and for that city when a splash names one, in the envelope
 * {"success", "msg", "data": {"configure": {"countdown", "systemSplashes"}, "updateTime"}}.
 */
public class SplashServer {
    private final HttpServer server;
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final List<JsonObject> splashes = new CopyOnWriteArrayList<>();
    private volatile long updateTime;
    private final Gson gson = new Gson();

    public SplashServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/", this::media);
        server.createContext("/api/", this::api);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void media(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("PUT".equals(exchange.getRequestMethod())) {
            media.put(path, readAll(exchange.getRequestBody()));
            send(exchange, 201, new byte[0], null);
            return;
        }
        byte[] body = media.get(path);
        if (body == null) {
            send(exchange, 404, new byte[0], null);
        } else {
            send(exchange, 200, body, path.endsWith(".mp4") ? "video/mp4" : "image/" + path.substring(path.lastIndexOf('.') + 1));
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> envelope = new LinkedHashMap<>();
        if (path.equals("/api/splashes") && "POST".equals(exchange.getRequestMethod())) {
            JsonObject splash = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            splashes.add(splash);
            updateTime = System.currentTimeMillis();
            envelope.put("success", true);
            envelope.put("data", splash.get("id").getAsString());
        } else if (path.equals("/api/splashScreen")) {
            String app = exchange.getRequestHeaders().getFirst("appCode");
            String city = query(exchange.getRequestURI().getRawQuery()).get("targetCityCode");
            if (app == null || app.isEmpty() || !"splashScreen".equals(exchange.getRequestHeaders().getFirst("serviceName"))) {
                envelope.put("success", false);
                envelope.put("msg", "appCode and serviceName are required");
            } else {
                List<JsonObject> shown = new ArrayList<>();
                int countdown = 0;
                for (JsonObject splash : splashes) {
                    boolean forApp = app.equals(splash.get("appCode").getAsString());
                    boolean forCity = !splash.has("targetCityCode") || splash.get("targetCityCode").getAsString().equals(city);
                    if (forApp && forCity) {
                        shown.add(splash);
                        countdown = Math.max(countdown, splash.get("countdown").getAsInt());
                    }
                }
                Map<String, Object> configure = new LinkedHashMap<>();
                configure.put("countdown", countdown);
                configure.put("systemSplashes", shown);
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("configure", configure);
                data.put("updateTime", updateTime);
                envelope.put("success", true);
                envelope.put("data", data);
            }
        } else {
            send(exchange, 404, new byte[0], null);
            return;
        }
        send(exchange, 200, gson.toJson(envelope).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) out.write(buffer, 0, len);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
