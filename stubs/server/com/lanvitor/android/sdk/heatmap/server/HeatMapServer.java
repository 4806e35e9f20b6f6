/*
 * Stand-in, on this machine, for the heat-map servers in their debug setting: the track server
 * that takes the recorded touches (test-data-track.example/v1/common, a GET whose "a" parameter
 * holds the touches as JSON) and the report API that answers the heat map of a page
 * (report-test.example/api/heatmapapi/query.json). Those hosts reach it through LocalProxy. It
 * keeps the touches it is sent, and answers a query by counting the touches of that page (and user
 * and time span, when asked) that fell on the same point. It reads HTTP/1.1 itself, one request
 * per connection, because the touches come as raw JSON in the query, which java.net.URI (and so
 * com.sun.net.httpserver) refuses.
 */
package com.lanvitor.android.sdk.heatmap.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvitor.localproxy.LocalProxy;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HeatMapServer {
    public static final List<String> HOSTS = Arrays.asList("test-data-track.example", "report-test.example");
    private static HeatMapServer instance;

    /** Each touch taken, with the user ("u") and log code ("l") it came with. */
    public final List<JsonObject> touches = new ArrayList<>();
    private final ServerSocket server;

    public static synchronized HeatMapServer get() {
        if (instance == null) {
            try {
                instance = new HeatMapServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        for (String host : HOSTS) {
            LocalProxy.route(host, instance.server.getLocalPort());
        }
        return instance;
    }

    private HeatMapServer() throws IOException {
        server = new ServerSocket(0, 50, java.net.InetAddress.getByName("localhost"));
        Thread accept = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    handle(socket);
                } catch (IOException e) {
                    // the next connection is served
                }
            }
        }, "HeatMapServer");
        accept.setDaemon(true);
        accept.start();
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    public synchronized void clear() {
        touches.clear();
    }

    public synchronized List<JsonObject> touches() {
        return new ArrayList<>(touches);
    }

    private void handle(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String[] request = line(in).split(" ");
        if (request.length < 2) {
            return;
        }
        String host = "";
        int length = 0;
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            int colon = header.indexOf(':');
            String name = colon < 0 ? header : header.substring(0, colon).trim();
            String value = colon < 0 ? "" : header.substring(colon + 1).trim();
            if (name.equalsIgnoreCase("Host")) {
                host = value.replaceAll(":\\d+$", "");
            } else if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(value);
            }
        }
        byte[] raw = new byte[length];
        for (int read = 0; read < length; ) {
            int n = in.read(raw, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String body = new String(raw, StandardCharsets.UTF_8);
        String method = request[0];
        String target = request[1].replaceFirst("^http://[^/]*", "");
        int mark = target.indexOf('?');
        String path = mark < 0 ? target : target.substring(0, mark);
        String rawQuery = mark < 0 ? null : target.substring(mark + 1);
        JsonObject answer = new JsonObject();
        int status = 200;
        synchronized (this) {
            if (host.equals("test-data-track.example") && path.equals("/v1/common") && method.equals("GET")) {
                Map<String, String> query = form(rawQuery);
                JsonElement list;
                try {
                    list = JsonParser.parseString(query.getOrDefault("a", ""));
                } catch (RuntimeException e) {
                    list = null;
                }
                if (!"1".equals(query.get("v")) || list == null || !list.isJsonArray()) {
                    status = 400;
                    answer.addProperty("success", false);
                    answer.addProperty("code", 400);
                    answer.addProperty("msg", "v=1 and a JSON list in a are needed");
                } else {
                    for (JsonElement each : list.getAsJsonArray()) {
                        JsonObject touch = each.getAsJsonObject().deepCopy();
                        touch.addProperty("u", query.get("u"));
                        touch.addProperty("l", query.get("l"));
                        touches.add(touch);
                    }
                    answer.addProperty("success", true);
                    answer.addProperty("code", 200);
                }
            } else if (host.equals("report-test.example") && path.equals("/api/heatmapapi/query.json") && method.equals("POST")) {
                answer = query(form(body));
            } else {
                status = 404;
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    /** The page's touches that pass the filters, one entry per point with its count (cn). */
    private JsonObject query(Map<String, String> filter) {
        String page = filter.getOrDefault("pageId", "");
        String phone = filter.getOrDefault("phone", "");
        long start = filter.getOrDefault("start", "").isEmpty() ? Long.MIN_VALUE : Long.parseLong(filter.get("start"));
        long end = filter.getOrDefault("end", "").isEmpty() ? Long.MAX_VALUE : Long.parseLong(filter.get("end"));
        Map<String, JsonObject> points = new LinkedHashMap<>();
        for (JsonObject touch : touches) {
            long time = touch.get("timestamp").getAsLong();
            if (!page.equals(text(touch, "pageId")) || time < start || time > end
                    || (!phone.isEmpty() && !phone.equals(text(touch, "u")))) {
                continue;
            }
            String key = text(touch, "elementId") + "|" + text(touch, "elementPId") + "|" + touch.get("x") + "|" + touch.get("y");
            JsonObject point = points.get(key);
            if (point == null) {
                point = new JsonObject();
                point.addProperty("pageId", page);
                point.addProperty("elementId", text(touch, "elementId"));
                point.addProperty("elementPId", text(touch, "elementPId"));
                point.add("x", touch.get("x"));
                point.add("y", touch.get("y"));
                point.addProperty("cn", 0);
                points.put(key, point);
            }
            point.addProperty("cn", point.get("cn").getAsInt() + 1);
        }
        JsonArray data = new JsonArray();
        points.values().forEach(data::add);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("code", 200);
        answer.add("data", data);
        return answer;
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null) {
            return map;
        }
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
