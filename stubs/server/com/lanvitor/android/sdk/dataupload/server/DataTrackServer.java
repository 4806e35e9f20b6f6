/*
 * Stand-in, on this machine, for the data track server that dataupload and mobstat send their
 * records to (data-track.example, reached through LocalProxy), and for the time server that
 * ClockSync asks (its URL is handed to ClockSync.init). It hands out the upload strategies set on it, takes the uploaded CSV files apart
 * into rows by code, keeps the device information sent with them, and tells its own clock (the
 * machine's, moved by an offset).
 */
package com.lanvitor.android.sdk.dataupload.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanvitor.localproxy.LocalProxy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DataTrackServer {
    public static final String HOST = "data-track.example";
    private static DataTrackServer instance;

    /** Uploaded rows by code, each as field name to value. */
    public final Map<String, List<Map<String, String>>> rows = new LinkedHashMap<>();
    /** The device information sent with each upload taken. */
    public final List<String> devices = new ArrayList<>();
    /** Uploads refused while the server was down. */
    public int refused;
    /** While false the server answers 503, as when it is down. */
    public volatile boolean accepting = true;
    /** How far the server's clock is ahead of this machine's. */
    public volatile long clockOffsetMillis;
    private final JsonArray strategies = new JsonArray();
    private final HttpServer server;

    public static synchronized DataTrackServer get() {
        if (instance == null) {
            try {
                instance = new DataTrackServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        LocalProxy.route(HOST, instance.server.getAddress().getPort());
        return instance;
    }

    private DataTrackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server's own address, for the time API. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public synchronized void clear() {
        rows.clear();
        devices.clear();
        while (strategies.size() > 0) {
            strategies.remove(0);
        }
        refused = 0;
        accepting = true;
        clockOffsetMillis = 0;
    }

    /** Sets the upload strategy given out for a code. */
    public synchronized void strategy(String code, int barrier, int barrierTimeout, int qos) {
        JsonObject upload = new JsonObject();
        upload.addProperty("barrier", barrier);
        upload.addProperty("barrierTimeout", barrierTimeout);
        upload.addProperty("Qos", qos);
        upload.addProperty("wifiOnly", false);
        JsonObject one = new JsonObject();
        one.addProperty("code", code);
        one.add("upload", upload);
        strategies.add(one);
    }

    public synchronized List<Map<String, String>> rows(String code) {
        List<Map<String, String>> list = rows.get(code);
        return list == null ? Collections.<Map<String, String>>emptyList() : new ArrayList<>(list);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JsonObject answer = new JsonObject();
        synchronized (this) {
            if (path.equals("/v1/time")) {
                JsonObject data = new JsonObject();
                data.addProperty("time", String.valueOf(System.currentTimeMillis() + clockOffsetMillis));
                answer.addProperty("success", "true");
                answer.add("data", data);
            } else if (path.equals("/v1/strategy") && method.equals("GET")) {
                answer.addProperty("success", true);
                answer.add("data", strategies.deepCopy());
            } else if (path.equals("/v1/common") && method.equals("POST")) {
                if (!accepting) {
                    refused++;
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                    return;
                }
                Map<String, String> form = form(body);
                String code = form.get("l");
                if (code == null || code.isEmpty() || !"1".equals(form.get("v")) || form.get("data") == null) {
                    answer.addProperty("success", false);
                    answer.addProperty("msg", "l, v=1 and data are needed");
                } else {
                    int received = take(code, form.get("data"));
                    devices.add(form.get("device"));
                    answer.addProperty("success", true);
                    answer.addProperty("data", received);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Takes a CSV file apart: rows end with \u0002, fields are split by \u0001, the first row names them. */
    private int take(String code, String csv) {
        String[] lines = csv.split("\u0002");
        String[] names = lines[0].split("\u0001", -1);
        List<Map<String, String>> list = rows.computeIfAbsent(code, k -> new ArrayList<>());
        for (int i = 1; i < lines.length; i++) {
            String[] values = lines[i].split("\u0001", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int f = 0; f < names.length && f < values.length; f++) {
                row.put(names[f], values[f]);
            }
            list.add(row);
        }
        return lines.length - 1;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
